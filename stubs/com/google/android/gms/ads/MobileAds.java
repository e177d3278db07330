/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only what the app calls.
 * Initializing does nothing; no ad is ever fetched or displayed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
