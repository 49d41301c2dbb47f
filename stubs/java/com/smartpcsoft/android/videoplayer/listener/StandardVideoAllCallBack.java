package com.smartpcsoft.android.videoplayer.listener;

/**
 * Stand-in for the video player library's callback: completion, a tap on the picture and
 * pausing, each with the address played.
 */
public interface StandardVideoAllCallBack {

    /**
     * Only these three callbacks exist here. The player library's callback also declares others,
     * such as onPrepared.
     */
    void onAutoComplete(String url, Object... objects);

    void onClickBlank(String url, Object... objects);

    void onClickStop(String url, Object... objects);
}
