package com.pelvavex.photosuit.util;

import android.app.Activity;
import android.view.View;

import com.pelvavex.photosuit.MyApplication;

/**
 * The screens' way to the one banner that the application keeps for all of them.
 */
public class AdManager {

    private static MyApplication app(Activity activity) {
        // The cast throws ClassCastException if the application class is not MyApplication.
        return (MyApplication) activity.getApplication();
    }

    /** Ads may show: the server has not turned them off and the first days without ads are over. */
    public static boolean isAdAllowed(Activity activity) {
        // Both conditions must hold, so either one alone is enough to keep ads off.
        return !AppUtils.isAdViewDisabled(activity) && AppUtils.shouldLoadAd(activity);
    }

    /** The shared banner has loaded or is loading. */
    public static boolean isAdAvailable(Activity activity) {
        // This is the application's state, so a load started by one screen counts for all of them.
        return app(activity).isAdloading();
    }

    public static void prepareAd(Activity activity) {
        app(activity).loadAdd(activity);
    }

    public static View createBannerView(Activity activity) {
        return app(activity).getAdView(activity);
    }

    public static void resumeAd(Activity activity) {
        app(activity).resumeAdd();
    }

    public static void pauseAd(Activity activity) {
        app(activity).pauseAdd();
    }

    public static void releaseAd(Activity activity) {
        // Handled by the application, because every screen shares the same banner.
        app(activity).addDestory(activity);
    }
}
