/*
 * Extends the GSYVideoPlayer view with a setUp that takes a Movie and picks one address and a
 * title. It also adds a public showUI that calls showControls. The constructor with an
 * AttributeSet is the one used when the view is inflated from a layout.
 */
package com.zenbetix.android.moviestime.player;

import android.content.Context;
import android.util.AttributeSet;

import com.smartpcsoft.android.videoplayer.GSYVideoPlayer;
import com.zenbetix.android.moviestime.R;
import com.zenbetix.android.moviestime.model.Movie;

/**
 * The player of PlayerActivity's layout; it starts with the icon that enters fullscreen.
 */
public class BaseVideoPlayer extends GSYVideoPlayer {

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getFullscreenButton().setImageResource(R.drawable.video_enlarge);
    }

    /**
     * Plays the movie's HD address, or its SD address when it has no HD one, under its title.
     */
    public void setUp(Movie movie) {
        String hd = movie.getHdUrl();
        setUp(hd != null && !hd.isEmpty() ? hd : movie.getSdUrl(), movie.getTitle());
    }

    public void showUI() {
        showControls();
    }
}
