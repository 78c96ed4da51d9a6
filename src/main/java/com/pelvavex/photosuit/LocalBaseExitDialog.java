/*
 * Fills a dialog's layout with one ad, choosing a Google medium-rectangle banner or a Facebook
 * native ad through AppUtils.pickRandomAd. loadAdonExit must run first, since it stores the layout
 * and context that the other methods read. When the chosen network fails, its listener may load
 * the other network once, guarded by the shared isFallbackDone flag and a stored ratio preference.
 * A true PREF_HIDE_AD_ON_EXIT preference keeps the layout at its current visibility after an ad is
 * placed.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

public class LocalBaseExitDialog {
    /**
     * The current Google banner; each Google load replaces it with a new AdView, and a failure
     * destroys and nulls it.
     */
    public AdView mAdmobAdView;
    LinearLayout addLayoutdialog;
    Context context;
    public Handler handler = new Handler();
    String TAG = "LocalBaseExitDialog";
    boolean isAdloaded;
    // Set once one network has been tried after the other failed, so the two do not retry each
    // other endlessly.
    boolean isFallbackDone;
    private NativeAd nativeAd;

    /**
     * The layout and context are stored even without a network, so later calls can still use them.
     */
    public void loadAdonExit(LinearLayout adLayoutdailog, Context context) {
        addLayoutdialog = adLayoutdailog;
        this.context = context;
        if (AppUtils.isNetworkAvailable(context))
            loadAdd();
    }

    protected void loadAdd() {
        if (AppUtils.isNetworkAvailable(context))
            loadBannerAd();
    }

    private AdListener adGoogleListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int error) {
            super.onAdFailedToLoad(error);
            // The layout is hidden on failure; a Facebook fallback that loads shows it again
            // unless the hide preference is true.
            addLayoutdialog.setVisibility(View.GONE);
            try {
                if (mAdmobAdView != null) {
                    mAdmobAdView.destroy();
                    mAdmobAdView = null;
                }
                // The Facebook native ad is tried after a Google failure only when the stored
                // google_ad_ratio is exactly 100, and only if no fallback was made yet.
                if (!isFallbackDone && AppUtils.getPrefInt(context, "google_ad_ratio", 0) == 100) {
                    isFallbackDone = true;
                    loadFacebooknative(true);
                }
                Logger.log(TAG, "onAdFailedToLoad: error: " + error);
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                isAdloaded = true;
                Logger.log(TAG, "onAdLoaded: google");

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    protected void loadBannerAd() {
        Logger.log(TAG, "loadBannerAd ||");

        // Both a network and a stored layout are required; otherwise no ad is requested.
        if (AppUtils.isNetworkAvailable(context) && addLayoutdialog != null) {
            try {
                Logger.log(TAG, "loadBannerAd: addlay not null");
                Logger.log(TAG, "loadBannerAd  IN ||");
                int i = AppUtils.pickRandomAd(context);
                Logger.log(TAG, "*** getRandomAd **" + i);
                // 1 picks Google, 2 picks Facebook, and any other value falls back to Google.
                if (i == 1) {
                    loadGoogleBannerAddDialog(true);
                } else if (i == 2) {
                    loadFacebooknative(true);
                } else {
                    loadGoogleBannerAddDialog(true);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Switches the layout to software layers on the listed cases, builds a medium-rectangle banner
     * with the stored unit id or the default one, and places it in the layout while its load is
     * still pending.
     */
    public void loadGoogleBannerAddDialog(final boolean preload) {
        isAdloaded = false;
        if (addLayoutdialog != null) {
            try {
                boolean layerProblem1 = false;
                boolean layerProblem2 = false;
                //Layer problems known devices
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP)
                    layerProblem1 = true;
                String device = android.os.Build.MODEL;
                device = device.toLowerCase();
                if (device.contains("nexus"))
                    layerProblem2 = true;
                // Either condition alone is enough, so a model named with nexus gets software
                // layers on any API level.
                if (layerProblem1 || layerProblem2)
                    addLayoutdialog.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {

            }
        }
        mAdmobAdView = new AdView(context);
        mAdmobAdView.setAdUnitId(AppUtils.getPrefString(context, AppConstants.BANNER_AD_UNIT_KEY, ShareHelper.DEFAULT_BANNER_AD_UNIT));
        mAdmobAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdmobAdView.setAdListener(adGoogleListener);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("25804CCDA8919CFCAD2CCD290EA4DC19")
                .addTestDevice("FC37AE6EC6944657780318DE877F36FC")
                .addTestDevice("5AC7F759E696157E9CF705B195C631D0")
                .build();
        mAdmobAdView.loadAd(adRequest);
        // The banner is added before loading finishes, so a failed load later hides the layout it
        // was shown in.
        showAd();
    }

    /**
     * Clears whatever the layout held, including an earlier native ad, before adding the banner.
     */
    private void showAd() {
        if (addLayoutdialog != null) {
            addLayoutdialog.removeAllViews();
            addLayoutdialog.addView(mAdmobAdView);
            if (!AppUtils.getPrefBoolean(context, AppConstants.PREF_HIDE_AD_ON_EXIT, false)) {
                if (addLayoutdialog.getVisibility() == View.GONE) {
                    addLayoutdialog.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each call creates a new NativeAd from the stored placement id or the default one, replacing
     * the field without destroying an earlier ad.
     */
    public void loadFacebooknative(final boolean preload) {
        nativeAd = new NativeAd(context, AppUtils.getPrefString(context, AppConstants.FACEBOOK_NATIVE_AD_KEY, ShareHelper.DEFAULT_FACEBOOK_NATIVE_AD_ID));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed ad is destroyed and the field nulled before any fallback, so
                // onAdLoaded never sees a stale one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                // The fallback to Google runs only when facebook_ad_ratio is exactly 100, and only
                // if no fallback was made yet, so the two networks do not retry each other.
                if (!isFallbackDone && AppUtils.getPrefInt(context, "facebook_ad_ratio", 0) == 100) {
                    isFallbackDone = true;
                    loadGoogleBannerAddDialog(true);
                }
                Logger.log(TAG, "loadAdloadFacebooknative: error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The rendered view uses the 300-high template with fixed gray, white and cyan
                // colours.
                NativeAdViewAttributes customAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.LTGRAY).setTitleTextColor(Color.WHITE)
                        .setButtonColor(Color.CYAN);
                View adView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300, customAttributes);
                // The rendered native view replaces any earlier ad view, and the layout a failed
                // Google banner hid is shown again, as showAd does.
                addLayoutdialog.removeAllViews();
                addLayoutdialog.addView(adView);
                if (!AppUtils.getPrefBoolean(context, AppConstants.PREF_HIDE_AD_ON_EXIT, false)) {
                    addLayoutdialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }
}
