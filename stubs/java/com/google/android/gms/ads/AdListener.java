package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener. No ad ever shows here, so it is never called.
 */
public abstract class AdListener {

    /**
     * This is the only callback here. The ad library's AdListener also has others, such as
     * onAdLoaded and onAdOpened.
     */
    public void onAdClosed() {
    }
}
