/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not served here.
 * Called members only; no ad ever fills: every load reports an error to its listener.
 */
package com.facebook.ads;

/**
 * Unlike the SDK's AdError, this one has no getErrorCode.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
