package com.smartpcsoft.android.videoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.smartpcsoft.android.videoplayer.GSYVideoPlayer;

/**
 * Stand-in for the video player library's rotation helper: while enabled, a click turns the
 * activity between landscape and portrait. The device's sensor is not followed.
 */
public class OrientationUtils {

    private final Activity activity;
    private boolean enable = true;

    /**
     * The player is ignored here, so a click changes only the requested orientation of the
     * activity. The library's helper keeps the player to update it when the screen turns.
     */
    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
    }

    public void resolveByClick() {
        if (enable) {
            activity.setRequestedOrientation(
                    activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void releaseListener() {
        enable = false;
    }
}
