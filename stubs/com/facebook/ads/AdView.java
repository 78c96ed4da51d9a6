/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not served here.
 * Called members only; no ad ever fills: every load reports an error to its listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Reports no fill instead of requesting an ad as the SDK does.
        NoFill.report(this, adListener);
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
