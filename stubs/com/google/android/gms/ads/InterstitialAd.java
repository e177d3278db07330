/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here). Loading makes the ad ready at
 * once; showing a ready ad displays nothing, reports it opened and closed, and uses it up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            // The ad closes within show(); a real ad closes on dismissal.
            listener.onAdClosed();
        }
    }
}
