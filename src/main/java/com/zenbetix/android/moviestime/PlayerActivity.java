/*
 * Plays the movie passed in the launching intent's "movie" extra in a video view and shows an
 * interstitial ad around playback. onCreate hides the system bars, finds the player, starts
 * loading the ad and calls setUpPlayer only when the extra exists. setUpPlayer wires the
 * fullscreen, back, lock and playback callbacks. The fullscreen flag lives on the player and is
 * flipped only by toggleFullscreen, both from the button and from orientation changes, so the flag
 * and its icon stay paired. The ad reloads each time it is closed, and videos are released on back
 * and on destroy.
 */
package com.zenbetix.android.moviestime;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zenbetix.android.moviestime.callback.VideoCallback;
import com.zenbetix.android.moviestime.model.Movie;
import com.zenbetix.android.moviestime.player.BaseVideoPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.smartpcsoft.android.videoplayer.GSYVideoManager;
import com.smartpcsoft.android.videoplayer.GSYVideoPlayer;
import com.smartpcsoft.android.videoplayer.listener.LockClickListener;
import com.smartpcsoft.android.videoplayer.utils.CommonUtil;
import com.smartpcsoft.android.videoplayer.utils.OrientationUtils;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Created only in setUpPlayer, so it stays null when no movie extra arrived; the lock
     * listener, onConfigurationChanged and onDestroy all check for null.
     */
    OrientationUtils orientationUtils;
    Movie movie;
    BaseVideoPlayer videoPlayer;
    /**
     * Created in onCreate before setUpPlayer can run, so the callbacks registered there can read
     * it without a null check.
     */
    InterstitialAd interstitialAd;

    private void setUpPlayer()
    {
        // Needs movie to be set; onCreate assigns it just before calling this method.
        videoPlayer.setUp(movie);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(movie.getTitle());
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag here is consistent with onConfigurationChanged, because that
                // handler toggles only when the flag disagrees with the new orientation.
                toggleFullscreen();
                orientationUtils.resolveByClick();
            }
        });
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoPlayer.setStandardVideoAllCallBack(new VideoCallback() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                // Playback completion closes the activity; the ad is shown only if one has
                // finished loading, otherwise nothing is shown.
                finish();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onClickBlank(String url, Object... objects) {
                // A tap on an empty area hides the system bars again.
                hideSystemUi();
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking turns the orientation helper off and unlocking turns it back on, so the
                // screen does not rotate while the controls are locked.
                if (orientationUtils != null) orientationUtils.setEnable(!lock);
            }
        });
        // Player behaviour flags, set once per setup: touch gestures in normal and fullscreen
        // mode, automatic rotation, no fullscreen animation, and the lock control in fullscreen.
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setIsTouchWigetFull(true);
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);
        // Ad loading is asynchronous and was started only moments earlier in onCreate, so this
        // check can find nothing ready; later chances come from the stop and completion callbacks.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadAd()
    {
        // A fresh default request is built on each call; this runs at startup and after every
        // close, so the next show can find a loaded ad.
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    private void toggleFullscreen()
    {
        // Keeps the fullscreen flag and the button icon in step: the shrink icon while fullscreen,
        // the enlarge icon otherwise.
        if (!videoPlayer.isIfCurrentIsFullscreen()) {
            videoPlayer.setIfCurrentIsFullscreen(true);
            videoPlayer.getFullscreenButton().setImageResource(R.drawable.video_shrink);
        } else {
            videoPlayer.setIfCurrentIsFullscreen(false);
            videoPlayer.getFullscreenButton().setImageResource(R.drawable.video_enlarge);
        }
    }

    private void hideSystemUi() {
        // Failures are only logged, so hiding the bars can never stop setup or input handling;
        // this is called from onCreate, key presses, blank taps and every configuration change.
        try {
            CommonUtil.hideSupportActionBar(this, true, true);
            CommonUtil.hideNavKey(this);
        }
        catch(Exception ex)
        {
            Log.e("PlayerActivity", ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try {

            // The callback is cleared before release, so any callback the release triggers no
            // longer reaches this activity's finish and ad logic.
            videoPlayer.setStandardVideoAllCallBack(null);

            GSYVideoPlayer.releaseAllVideos();
        }
        catch(Exception ex)
        {
            Log.e("PlayerActivity", ex.toString());
        }
        // Runs even if the release threw, so the back key always leaves the screen.
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape forces fullscreen on and any other orientation forces it off; each branch
        // toggles only when the flag disagrees, so repeated events leave the state unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!videoPlayer.isIfCurrentIsFullscreen()) {
                toggleFullscreen();
            }
        } else {
            if (videoPlayer.isIfCurrentIsFullscreen()) {
                toggleFullscreen();
            }
            // Null when no movie was set up; in portrait it is re-enabled even if the lock
            // listener had turned it off.
            if (orientationUtils != null) {
                orientationUtils.setEnable(true);
            }
        }
        hideSystemUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        hideSystemUi();

        videoPlayer = findViewById(R.id.video_player);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();

        // Without a movie extra the layout still shows, but the player is never set up and
        // orientationUtils stays null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("movie"))
        {
            movie = (Movie)getIntent().getSerializableExtra("movie");
            setUpPlayer();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        // super runs first, and then errors from releasing the listener, clearing the cache or
        // releasing videos are only logged.
        super.onDestroy();
        try {
            if (orientationUtils != null)
                orientationUtils.releaseListener();

            GSYVideoManager.clearAllDefaultCache(this);
            GSYVideoPlayer.releaseAllVideos();
        }
        catch(Exception ex)
        {
            Log.e("PlayerActivity", ex.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, so holding a D-pad key does not repeat the
        // work; the key is always passed on to super.
        if (event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {

                hideSystemUi();
                videoPlayer.showUI();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses playback whenever the activity leaves the foreground; a failure is only
            // logged.
            videoPlayer.onVideoPause();
        }
        catch(Exception ex)
        {
            Log.e("PlayerActivity", ex.toString());
        }
    }

}
