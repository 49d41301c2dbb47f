package com.smartpcsoft.android.videoplayer;

import android.content.Context;

/**
 * Stand-in for the video player library's manager. The stand-in player streams through
 * MediaPlayer and caches nothing, so there is no cache to clear.
 */
public class GSYVideoManager {

    public static void clearAllDefaultCache(Context context) {
    }
}
