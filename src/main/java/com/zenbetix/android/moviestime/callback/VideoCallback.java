/*
 * A do-nothing implementation of the player's all-events callback: every handler here ignores its
 * url and its extra arguments, so the class works as a listener as it stands.
 */
package com.zenbetix.android.moviestime.callback;

import com.smartpcsoft.android.videoplayer.listener.StandardVideoAllCallBack;

/**
 * The player's callback with empty bodies, so that a screen overrides only what it needs.
 */
public class VideoCallback implements StandardVideoAllCallBack {

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onClickBlank(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }
}
