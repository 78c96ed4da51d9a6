/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not served here.
 * Called members only; no ad ever fills: every load reports an error to its listener.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Always reports no fill, where the SDK requests an ad.
        NoFill.report(this, adListener);
    }

    /** Never loaded: no ad fills. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing, as the SDK does for an ad that is not loaded. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
