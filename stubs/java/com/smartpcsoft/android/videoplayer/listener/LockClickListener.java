package com.smartpcsoft.android.videoplayer.listener;

import android.view.View;

/**
 * Stand-in for the video player library's listener of its lock control.
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
