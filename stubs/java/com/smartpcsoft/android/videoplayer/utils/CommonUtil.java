/*
 * Hides bars only when the context itself is the needed activity type; hideNavKey casts without a
 * check, so other contexts throw ClassCastException.
 */
package com.smartpcsoft.android.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the video player library's helpers that hide the bars around the picture.
 */
public class CommonUtil {

    public static void hideSupportActionBar(Context context, boolean actionBar, boolean statusBar) {
        if (actionBar && context instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) context).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        if (statusBar && context instanceof Activity) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideNavKey(Context context) {
        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
