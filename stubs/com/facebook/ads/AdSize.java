/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not served here.
 * Called members only; no ad ever fills: every load reports an error to its listener.
 */
package com.facebook.ads;

/**
 * AdSize is an enum here but a class in the SDK.
 */
public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250
}
