/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served here.
 * Called members only; no ad ever fills: every load reports a failure to its listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
