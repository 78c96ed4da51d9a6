/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not served here.
 * Called members only; no ad ever fills: every load reports an error to its listener.
 */
package com.facebook.ads;

/**
 * The colours are stored here but never applied to a view.
 */
public class NativeAdViewAttributes {
    private int backgroundColor;
    private int titleTextColor;
    private int buttonColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }
}
