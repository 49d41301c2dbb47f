package com.smartpcsoft.android.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartpcsoft.android.videoplayer.listener.LockClickListener;
import com.smartpcsoft.android.videoplayer.listener.StandardVideoAllCallBack;

/**
 * Stand-in for the video player library, which no registry serves: a plain player view that
 * hands the address to android.media.MediaPlayer. Its controls are built in code: back, title,
 * play/pause, lock and fullscreen. It reports completion, a tap on the picture and pausing to
 * its callback. Touch gestures, rotation by the view itself and animations are not simulated.
 */
public class GSYVideoPlayer extends FrameLayout {

    // The player that plays now; releaseAllVideos() releases it.
    private static GSYVideoPlayer current;

    private final SurfaceView surface;
    private final LinearLayout controls;
    private final Button backButton;
    private final TextView titleText;
    private final Button playButton;
    private final Button lockButton;
    private final ImageView fullscreenButton;
    private String url;
    private MediaPlayer mediaPlayer;
    private StandardVideoAllCallBack callBack;
    private LockClickListener lockClickListener;
    private boolean fullscreen;
    private boolean needLockFull;
    private boolean locked;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
                if (callBack != null) {
                    callBack.onClickBlank(url);
                }
            }
        });

        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0xAA000000);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        backButton = new Button(context);
        backButton.setText("Back");
        controls.addView(backButton);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(16, 0, 16, 0);
        controls.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        playButton = new Button(context);
        playButton.setText("Play");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    if (callBack != null) {
                        callBack.onClickStop(url);
                    }
                }
                else {
                    play();
                }
            }
        });
        controls.addView(playButton);
        lockButton = new Button(context);
        lockButton.setText("Lock");
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking here only flips the label and tells the listener. In the player library,
                // a lock also hides the other controls and ignores touches until it is unlocked.
                locked = !locked;
                lockButton.setText(locked ? "Unlock" : "Lock");
                if (lockClickListener != null) {
                    lockClickListener.onClick(v, locked);
                }
            }
        });
        controls.addView(lockButton);
        fullscreenButton = new ImageView(context);
        controls.addView(fullscreenButton);
    }

    public void setUp(String url, String title) {
        this.url = url;
        titleText.setText(title);
    }

    private void play() {
        if (mediaPlayer == null) {
            releaseAllVideos();
            current = this;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    release();
                    if (callBack != null) {
                        callBack.onAutoComplete(url);
                    }
                }
            });
            try {
                mediaPlayer.setDisplay(surface.getHolder());
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
            catch (Exception ex) {
                Log.e("GSYVideoPlayer", ex.toString());
                release();
                return;
            }
        }
        else {
            mediaPlayer.start();
        }
        playButton.setText("Pause");
    }

    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setText("Play");
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (current == this) {
            current = null;
        }
        playButton.setText("Play");
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    public void onVideoPause() {
        pause();
    }

    protected void showControls() {
        controls.setVisibility(VISIBLE);
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public View getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    /**
     * The lock control shows in fullscreen when setNeedLockFull(true) asked for it.
     */
    public void setIfCurrentIsFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        lockButton.setVisibility(fullscreen && needLockFull ? VISIBLE : GONE);
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    // Gestures, rotation by the view and animations are not simulated: these settings change
    // nothing here.
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }
}
