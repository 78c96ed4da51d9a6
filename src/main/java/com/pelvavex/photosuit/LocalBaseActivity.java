/*
 * Provides a base activity whose subclasses get banner ads, interstitial ads, progress dialogs,
 * storage-permission handling and a shared undo/redo list of image paths. Banner flow: onResume
 * calls startLoadAdd(int), which posts the startLoadAdd runnable; that calls loadAdd, then
 * loadBannerAd, then loadGoogleBannerAdd or loadFacebookBannerAdd. A failing banner listener may
 * switch once to the other network. Interstitials are held in two static fields, so every instance
 * shares them. LoadInterstitialAd picks a network, HandleGoogleInters and HandleFbInters attach
 * listeners, and processDirectAd or onDownloadInterstitalAD decide whether to show one. All
 * delayed work goes through the single handler, and onDestroy and clearAdView cancel it.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.android.progressview.MaterialProgressDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Debugger;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public class LocalBaseActivity extends AppCompatActivity {

	/**
	 * Built from the runtime class, so each subclass logs under its own class name.
	 */
	public String TAG = this.getClass().getName();
	/**
	 * Static, so every activity instance and screen shares this one list of image path strings.
	 * addImageArray appends to it.
	 */
	public static ArrayList<String> imageArray = new ArrayList<>();
	/**
	 * Holds entries that can be redone. addImageArray empties it on every new addition.
	 */
	public static ArrayList<String> imageArrayRedo = new ArrayList<>();
	public AlertHelper alert = new AlertHelper();

	public ImageLoader imageLoader;
	private AdView mAdmobAdView;
	private com.facebook.ads.AdView mFbAdView;
	protected LinearLayout addLayout;

	/**
	 * Created on the thread that builds the activity. Every ad runnable in this class is posted
	 * here, and clearAdView, removeAd and onDestroy remove them again.
	 */
	public Handler handler = new Handler();
	/**
	 * True between onResume and onPause. The delayed interstitial runnables read it so that an ad
	 * is not shown while the activity is in the background.
	 */
	public boolean showAd_isinfore = true;
	/**
	 * Set by each banner loader. When true, a failure of that banner loads the other network once
	 * with false, which turns fallback off. If the second network also fails, its listener sees
	 * false and stops.
	 */
	private boolean isRetry;
	/**
	 * Created lazily by setProgress(true) and reused on later calls.
	 */
	MaterialProgressDialog materialProgressDialog;

	/**
	 * Clears the loader's memory cache and resumes it. If initImageLoaderSafe throws, the
	 * exception is logged and imageLoader keeps its previous value, null on the first call.
	 */
	public void initImageLoader() {
		try {
			imageLoader = AppUtils.initImageLoaderSafe(getActivity());
			imageLoader.clearMemoryCache();
			imageLoader.resume();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/** ADD CODE **/

	private AdListener adGoogleListener = new AdListener() {

		// Marks the banner as loaded. rotateAd only counts and rotates when this flag is set, and
		// loadBannerAd skips reloading while it is set.
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			try {
				isAdloaded = true;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Destroys the failed view and clears the reference, so the next loadBannerAd sees
			// null and builds a new one. Example: random pick 1 runs loadGoogleBannerAdd(true); a
			// failure here runs loadFacebookBannerAdd(false); a Facebook error then finds isRetry
			// false and stops.
			super.onAdFailedToLoad(errorCode);
			try {
				isAdloaded = false;
				if (mAdmobAdView != null) {
					mAdmobAdView.destroy();
					mAdmobAdView = null;
				}
				Logger.log("LocalBaseActivity",
						"isRetry:|| " + isRetry);
				if (isRetry) {
					isRetry = false;
					loadFacebookBannerAdd(false);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

	};

	/**
	 * Mirrors the Google banner listener: success sets isAdloaded, and an error destroys the
	 * Facebook view and may fall back once to Google.
	 */
	com.facebook.ads.AdListener adFacebookListener = new com.facebook.ads.AdListener() {

		@Override
		public void onError(Ad ad, AdError adError) {
			try {
				isAdloaded = false;
				if (mFbAdView != null) {
					mFbAdView.destroy();
					mFbAdView = null;
				}Log.e(TAG, "onError: "+adError.getErrorMessage() );

				// The Google fallback is loaded with isRetry false, so it uses SMART_BANNER and
				// will not switch back to Facebook.
				if (isRetry) {
					isRetry = false;
					loadGoogleBannerAdd(false);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			try {
				isAdloaded = true;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onLoggingImpression(Ad ad) {

		}
	};

	/**
	 * Rechecks the network when it runs, because it runs 1500 ms after startLoadAdd(int) schedules
	 * it and the connection may have dropped.
	 */
	protected Runnable startLoadAdd = new Runnable() {
		public void run() {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				loadAdd();
			}

		}
	};

	/**
	 * Used by loadAdd to poll until AdManager has an ad. It does no network check itself because
	 * loadAdd does.
	 */
	protected Runnable waitforloadAD = new Runnable() {
		public void run() {
			loadAdd();

		}
	};
	/**
	 * Shared by both network banners and the AdManager banner. rotateAd and loadBannerAd read it.
	 */
	protected boolean isAdloaded = false;
	/**
	 * Current phase of the hideUnhideAd toggle. True means the last run hid the container or no
	 * run has happened yet.
	 */
	protected boolean isHide = true;
	/**
	 * When true, the next hideUnhideAd run just makes the container visible and schedules nothing
	 * further.
	 */
	protected boolean isHideUnhideStop = false;

	/**
	 * Set when a Google interstitial failed while a Facebook one was ready. It is cleared when a
	 * Facebook interstitial is displayed.
	 */
	private boolean isFromGoogle = false;
	/**
	 * Set when a Facebook interstitial errored while a Google one was ready. It is cleared when a
	 * Google interstitial opens.
	 */
	private boolean isFromFB = false;
	// Set once one interstitial network has been tried after the other failed, so the two do not
	// retry each other endlessly; each LoadInterstitialAd starts afresh.
	private boolean isInterstitialFallbackDone = false;

	/**
	 * The "reload_ad_view" pref chooses the mode. When it is true, loadBannerAd builds a Google or
	 * Facebook banner itself. When it is false, the banner comes from AdManager. While that banner
	 * is not yet available, the container is hidden, AdManager is asked to prepare one, and
	 * waitforloadAD polls again every 1500 ms.
	 */
	protected void loadAdd() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			// Removes any pending poll first, so at most one waitforloadAD is queued at a time.
			handler.removeCallbacks(waitforloadAD);
			if (AppUtils.getPrefBoolean(getActivity(), "reload_ad_view", false)) {
				loadBannerAd();
			} else {
				if (AdManager.isAdAvailable(getActivity())) {
					loadBannerAd();

					isAdloaded = true;
					handler.removeCallbacks(hideUnhideAd);
					// Starts the hide/unhide cycle 3 seconds after the AdManager banner is added.
					handler.postDelayed(hideUnhideAd, 3000L);
				} else {
					isAdloaded = false;
					if (addLayout != null) {
						if (addLayout.getVisibility() == View.VISIBLE) {
							addLayout.setVisibility(View.GONE);
						}
					}
					AdManager.prepareAd(getActivity());
					handler.postDelayed(waitforloadAD, 1500);
				}
			}
		}
	}

	/**
	 * Toggles the container's visibility. Example: rotateAd sets isHide false and posts this
	 * runnable. The first run hides the container, sets isHide true and reposts after 3000 ms. The
	 * second run shows the container, sets isHide false and stops. The result is a 3-second gap.
	 */
	protected Runnable hideUnhideAd = new Runnable() {
		public void run() {
			if (isHideUnhideStop) {
				isHide = false;
				if (addLayout != null) {
					if (addLayout.getVisibility() == View.GONE) {
						addLayout.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Only the hiding branch reposts, so each cycle ends with the container visible.
				if (!isHide) {
					isHide = true;
					if (addLayout != null) {
						if (addLayout.getVisibility() == View.VISIBLE) {
							addLayout.setVisibility(View.GONE);
						}
					}
					handler.postDelayed(hideUnhideAd, 3000L);
				} else {
					isHide = false;
					if (addLayout != null) {
						if (addLayout.getVisibility() == View.GONE) {
							addLayout.setVisibility(View.VISIBLE);
						}
					}

				}

			}
		}
	};

	protected void isHideUnhideStop(boolean enable) {
		isHideUnhideStop = enable;
	}

	/**
	 * Does nothing unless a container exists and a banner has loaded. The rotate counters are
	 * incremented on each such call, and the cycle starts only when canShowRotateAd agrees. The
	 * stop flag is refreshed from the "rotate_data" pref first; when it is true, the posted run
	 * only shows the ad.
	 */
	public void rotateAd() {
		try {
			Logger.log(TAG, "rotateAd Call");
			if (addLayout != null) {
				if (isAdloaded) {
					Logger.log(TAG, "rotateAd Call with add loaded");
					AppUtils.incrementRotateAdCounters(getActivity());
					if (AppUtils.canShowRotateAd(getActivity())) {
						isHideUnhideStop(AppUtils.getPrefBoolean(
								getActivity(), "rotate_data",
								false));
						Logger.log(TAG, "canShowRotateAd Now");
						isHide = false;
						// Removes any pending run before posting, so two toggle chains never
						// interleave.
						handler.removeCallbacks(hideUnhideAd);
						handler.post(hideUnhideAd);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Cancels all three ad runnables. The container is only touched in AdManager mode
	 * ("reload_ad_view" false). There its views are removed and it is made GONE, or INVISIBLE when
	 * isGone is false; INVISIBLE keeps the layout space the banner took.
	 */
	public void clearAdView(boolean isGone) {
		try {
			handler.removeCallbacks(startLoadAdd);
			handler.removeCallbacks(waitforloadAD);
			handler.removeCallbacks(hideUnhideAd);
		} catch (Exception e) {
			Logger.logException(e);
		}

		try {
			if (!AppUtils.getPrefBoolean(getActivity(), "reload_ad_view", false)) {
				if (addLayout != null) {
					addLayout.removeAllViews();

					if (isGone) {
						if (addLayout.getVisibility() == View.VISIBLE) {
							addLayout.setVisibility(View.GONE);
						}
					} else {
						if (addLayout.getVisibility() == View.VISIBLE) {
							addLayout.setVisibility(View.INVISIBLE);
						}
					}

				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Cancels pending ad work, empties and hides the container, releases the AdManager ad when it
	 * is allowed and available, and destroys the Google banner. isAdloaded is reset so rotateAd
	 * stops acting.
	 */
	public void removeAd() {
		try {
			handler.removeCallbacks(startLoadAdd);
			handler.removeCallbacks(waitforloadAD);
			handler.removeCallbacks(hideUnhideAd);
			if (addLayout != null) {
				addLayout.removeAllViews();
				if (addLayout.getVisibility() == View.VISIBLE) {
					addLayout.setVisibility(View.GONE);
				}
			}

			try {
				if (AdManager.isAdAllowed(getActivity())) {
					if (AdManager.isAdAvailable(getActivity())) {
						AdManager.releaseAd(getActivity());
					}
				}
				isAdloaded = false;
				if (mAdmobAdView != null) {
					mAdmobAdView.destroy();
					mAdmobAdView = null;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/*********** AD ON Resume PAUSE CODE ********/

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// showAd_isinfore is set before LoadInterstitialAd, so delayed shows started in this
		// resume see the activity as in the foreground.
		super.onResume();
		Logger.log(TAG, "LocalBaseActivity :: onResume");
		showAd_isinfore = true;
		LoadInterstitialAd();
		Log.e(TAG, "0");
		try {
			// Banner loading restarts here only when AdManager both allows and holds an ad.
			// R.id.adLayout is used as the container.
			if (AdManager.isAdAllowed(getActivity())) {
				if (AdManager.isAdAvailable(getActivity())) {
					AdManager.resumeAd(getActivity());
					Log.e(TAG, "1");
					startLoadAdd(R.id.adLayout);
				}
			}
			// The Google banner view is resumed directly because it is not managed through
			// AdManager.
			if (mAdmobAdView != null) {
				Log.e(TAG, "2");
				mAdmobAdView.resume();
			}

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending ShowGoogleAdAfterDelay and ShowFBAdAfterDelay runnables now dismiss their dialog
		// instead of showing the ad.
		showAd_isinfore = false;
		try {
			if (AdManager.isAdAllowed(getActivity())) {
				if (AdManager.isAdAvailable(getActivity())) {
					AdManager.pauseAd(getActivity());
				}
			}

			if (mAdmobAdView != null) {
				mAdmobAdView.pause();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	@Override
	protected void onDestroy() {
		// Runnables are removed before the views are destroyed, so none of them runs against this
		// destroyed activity.
		try {
			handler.removeCallbacks(startLoadAdd);
			handler.removeCallbacks(waitforloadAD);
			handler.removeCallbacks(hideUnhideAd);
			Log.e(TAG, "Desttoy");
			if (mAdmobAdView != null) {
				mAdmobAdView.destroy();
				mAdmobAdView = null;
			}
			if (mFbAdView != null) {
				mFbAdView.destroy();
				mFbAdView = null;
			}


		} catch (Exception e) {
			Logger.logException(e);
		}
		// fbInterstitialAd is static, so destroying and nulling it here clears it for every
		// instance of this class.
		if (fbInterstitialAd != null) {
			fbInterstitialAd.destroy();
			fbInterstitialAd = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns without a network or a container. In "reload_ad_view" mode, a new network banner is
	 * built only when there is no Google view or nothing has loaded. pickRandomAd maps 1 to
	 * Google, 2 to Facebook and any other value to Google. Otherwise, AdManager's banner view
	 * replaces whatever the container held.
	 */
	protected void loadBannerAd() {

		Logger.log(TAG, "loadBannerAd ||");

		if (!AppUtils.isNetworkAvailable(getActivity()) || addLayout == null ) {
return;
		}

			try {
				if (AppUtils.getPrefBoolean(getActivity(), "reload_ad_view", false)) {

					if (mAdmobAdView == null || !isAdloaded) {
						Logger.log(TAG, "loadBannerAd  IN ||");

						int randomAd = AppUtils.pickRandomAd(getApplicationContext());
						Logger.log(TAG, "*** getRandomAd **" + randomAd);

						if (randomAd == 1) {
							// The first attempt passes true, so a failure may fall back once to
							// the other network.
							loadGoogleBannerAdd(true);
						} else if (randomAd == 2) {
							loadFacebookBannerAdd(true);
						} else {
							loadGoogleBannerAdd(true);
						}
					}
				} else {
					Logger.log(TAG,"AddUtils.getAdView Call");
					addLayout.removeAllViews();
					addLayout.setVisibility(View.VISIBLE);
					addLayout.addView(AdManager.createBannerView(getActivity()));
				}

			} catch (Exception e) {
				Logger.logException(e);
			}

	}

	/**
	 * Resets isAdloaded and records whether a failure should fall back to Facebook. The container
	 * is looked up if it was not set yet. Software layering is applied on API 21 exactly or on
	 * models whose name contains "nexus".
	 */
	private void loadGoogleBannerAdd(boolean isRetry) {
		Logger.log(TAG, "loadGoogleBannerAdd Call||");
		isAdloaded = false;
		this.isRetry = isRetry;
		if (addLayout == null) {
			addLayout = (LinearLayout) findViewById(R.id.adLayout);
			try {
				boolean needsHardwareaccelerated = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
				boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
				if (needsHardwareaccelerated || nexus) {
					addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		mAdmobAdView = new AdView(getActivity());
		// The ad unit id comes from a pref, with the Debugger value as the default.
		mAdmobAdView.setAdUnitId(AppUtils.getPrefString(getActivity(), AppConstants.Banner_id, Debugger.BANNER_ADD));

			Logger.log(TAG,"********* Google Banner Ad loaded **********");
			// A first attempt (isRetry true) uses the fixed BANNER size. A fallback from Facebook
			// uses SMART_BANNER.
			if (isRetry) {
				mAdmobAdView.setAdSize(AdSize.BANNER);
			} else {
				mAdmobAdView.setAdSize(AdSize.SMART_BANNER);
			}

			mAdmobAdView.setAdListener(adGoogleListener);
			AdRequest.Builder adreq = new AdRequest.Builder();
			// Registers three test devices, so requests from those devices receive test ads.
			adreq.addTestDevice(Debugger.TEST_DEV_ID)
					.addTestDevice(Debugger.TEST_DEV_ID_)
					.addTestDevice(Debugger.TEST_DEV_ID_3);

			AdRequest  adRequest = adreq.build();
			mAdmobAdView.loadAd(adRequest);

			// The view is added right after loadAd, so it sits in the visible container while
			// loading. The listener reports success or failure later.
			if (addLayout != null) {
				addLayout.removeAllViews();
				addLayout.addView(mAdmobAdView);
				if (addLayout.getVisibility() == View.GONE) {
					addLayout.setVisibility(View.VISIBLE);
				}
			}

	}

	 /**
	  * Same shape as loadGoogleBannerAdd. Only Resources.NotFoundException, which the is_tablet
	  * lookup can raise, is caught here; any other exception reaches the caller.
	  */
	 public void loadFacebookBannerAdd(boolean isRetry) {
		try {


			Logger.log(TAG, "loadFacebookBannerAdd Call ||");
			isAdloaded = false;
			this.isRetry = isRetry;
			if (addLayout == null) {
				addLayout = (LinearLayout) findViewById(R.id.adLayout);
				try {
					boolean needsHardwareaccelerated = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
					boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
					if (needsHardwareaccelerated || nexus) {
						addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}


			final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
			Logger.log("LocalBaseActivity",
					"isRetry:|| " + isRetry);

				Logger.log(TAG, "********* Facebook Banner Ad loaded **********");
			// A first attempt uses a 250-high rectangle. A fallback uses a 90-high banner when
			// R.bool.is_tablet is true and a 50-high one otherwise.
			if (isRetry) {
				mFbAdView = new com.facebook.ads.AdView(getActivity(),
						AppUtils.getPrefString(getActivity(),
								AppConstants.FB_Banner_id,
								Debugger.FACE_BANNER_ADD
						), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

			} else {
				mFbAdView = new com.facebook.ads.AdView(getActivity(),
						AppUtils.getPrefString(getActivity(),
								AppConstants.FB_Banner_id,
								Debugger.FACE_BANNER_ADD
						), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

			}

			mFbAdView.setAdListener(adFacebookListener);

			mFbAdView.loadAd();

				if (addLayout != null) {
				addLayout.removeAllViews();
				addLayout.addView(mFbAdView);
				if (addLayout.getVisibility() == View.GONE) {
					addLayout.setVisibility(View.VISIBLE);
				}
			}

		} catch (Resources.NotFoundException e) {
			Logger.logException(e);
		}

	}



	/**
	 * Refreshes the rotate stop flag from "rotate_data" and finds the container by the given id if
	 * none is set. Unlike the banner loaders, software layering applies on Lollipop and later.
	 */
	public void startLoadAdd(int layoutID) {
		isHideUnhideStop(AppUtils.getPrefBoolean(getActivity(),
				"rotate_data", false));
		if (addLayout == null) {
			addLayout = (LinearLayout) findViewById(layoutID);
			try {
				boolean needsHardwareaccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				boolean nexus = Build.MODEL.toLowerCase().contains("nexus");
				if (needsHardwareaccelerated || nexus) {
					addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		try {
			// Four gates must all pass: shouldLoadAd, interstitial not disabled, ad view not
			// disabled, and network available. Any failing gate calls removeAd. On success, a
			// pending startLoadAdd is removed before reposting, so repeated calls within 1500 ms
			// collapse into one load.
			if (AppUtils.shouldLoadAd(getActivity())) {
				if (!AppUtils.isInterstitialDisabled(getActivity())) {
					if (!AppUtils.isAdViewDisabled(getActivity())) {
						if (AppUtils.isNetworkAvailable(getActivity())) {
							handler.removeCallbacks(startLoadAdd);
							handler.postDelayed(startLoadAdd, 1500L);
						} else {
							removeAd();
						}
					} else {
						removeAd();
					}

				} else {
					removeAd();
				}
			} else {
				removeAd();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/******* Process Dir *******/

	public interface OnAdsListner {
		/**
		 * Called when the caller may continue, either after an interstitial closes or right away
		 * when no ad is shown.
		 */
		public void onAdsDismissed();
	}





	/**
	 * Static, so every instance shares one Facebook interstitial. onDestroy of any instance
	 * destroys it.
	 */
	static InterstitialAd fbInterstitialAd;

	/**
	 * Resets the fallback flag so this round allows one cross-network retry. The network is chosen
	 * the same way as banners: 2 is Facebook, anything else is Google.
	 */
	public void LoadInterstitialAd() {
		isInterstitialFallbackDone = false;
		int randomAd = AppUtils.pickRandomAd(getApplicationContext());
		Logger.log(TAG, "*** getRandomAd **" + randomAd);
		if (randomAd == 1) {
			LoadGoogleInterstital();

		} else if (randomAd == 2) {
			LoadAdFbInterstitial();
		} else {
			LoadGoogleInterstital();

		}
	}

	/**
	 * Uses progressDialog, which callers set through initProgressDialog first. The dialog shows
	 * for "PROGRESS_DELAY" ms (default 1000). Then the ad is shown if it is loaded and the
	 * activity is in the foreground; the dialog is dismissed if the activity is in the background;
	 * a new load starts if the ad is not loaded.
	 */
	public void ShowGoogleAdAfterDelay() {
		try {
			if (googleInterstitialAd != null) {
				progressDialog.show();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (googleInterstitialAd != null
								&& googleInterstitialAd.isLoaded()) {
							if (showAd_isinfore) {
								googleInterstitialAd.show();
							} else {
								progressDialog.dismiss();

							}
						} else {
							LoadGoogleInterstital();
						}

					}
				}, AppUtils.getPrefInt(getActivity(),
						"PROGRESS_DELAY", 1000));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Facebook counterpart of ShowGoogleAdAfterDelay, with the same delay pref and foreground
	 * check.
	 */
	public void ShowFBAdAfterDelay() {
		try {
			if (fbInterstitialAd != null) {
				progressDialog.show();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (fbInterstitialAd != null
								&& fbInterstitialAd.isAdLoaded()) {
							if (showAd_isinfore) {
								fbInterstitialAd.show();
							} else {
								progressDialog.dismiss();
							}
						} else {
							LoadAdFbInterstitial();
						}



					}
				}, AppUtils.getPrefInt(getActivity(),
						"PROGRESS_DELAY", 1000));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * Shared by both delayed-show methods and by the interstitial listeners, which dismiss it when
	 * an ad opens or is displayed.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Without a network, or with ad views disabled, the listener is called at once. When neither
	 * interstitial exists, the listener is called with a fade transition.
	 */
	public void processDirectAd(final Activity activity,
								final OnAdsListner ads_listner) {
		try {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				if (!AppUtils.isAdViewDisabled(activity)) {
					Logger.log(TAG, "ProcessDir");
					if (googleInterstitialAd == null
							&& fbInterstitialAd == null) {
						ads_listner.onAdsDismissed();
						this.overridePendingTransition(R.anim.fadein,
								R.anim.fadeout);
					} else {

						// A Google interstitial, when present, takes precedence. Its listener is
						// replaced with one holding ads_listner, so closing it continues the
						// caller's flow. The Facebook listener does not receive ads_listner, so
						// dismissing a Facebook ad only resets the counters.
						if (googleInterstitialAd != null) {
							if ( googleInterstitialAd != null) {
								Logger.log(TAG, "processDirectAd: googleInterstial is not null....");

								HandleGoogleInters(activity, ads_listner);
							} else {
								Logger.log(TAG, "processDirectAd: googleInterstial is null....");

								LoadGoogleInterstital();
							}

						} else {
							if (fbInterstitialAd != null) {
								Logger.log(TAG, "processDirectAd: FaceboookInterstial is not null....");

								HandleFbInters(activity);
							} else {
								Logger.log(TAG, "processDirectAd: FaceboookInterstial is null....");

								LoadAdFbInterstitial();
							}

						}

						// When the "not_showing_progress_only" pref is true, no interstitial is
						// shown and the caller continues right away.
						if (!AppUtils.getPrefBoolean(activity,
								AppConstants.not_showing_progress_only, false)) {
							boolean isGoogleAdLoaded = false;
							boolean isFacebookAdLoaded = false;
							if (googleInterstitialAd != null) {
								isGoogleAdLoaded = googleInterstitialAd
										.isLoaded();
							}
							if (fbInterstitialAd != null) {

								isFacebookAdLoaded = fbInterstitialAd
										.isAdLoaded();
							}

							boolean isAdLoaded, isShowGoogle = false;
							// A loaded Google ad wins over Facebook. Example: Google not loaded
							// and Facebook loaded gives isShowGoogle false and isAdLoaded true.
							if (isGoogleAdLoaded) {
								isShowGoogle = isAdLoaded = true;
							} else if (isFacebookAdLoaded) {
								isShowGoogle = false;
								isAdLoaded = true;
							} else {
								isShowGoogle = isAdLoaded = false;

							}
							Logger.log(TAG, "*******************************************************");
							Logger.log(TAG, "*** isAdLoaded : " + isAdLoaded);
							Logger.log(TAG, "*** isGoogleAdLoaded : "+ isGoogleAdLoaded);
							Logger.log(TAG, "*** isFacebookAdLoaded : "+ isFacebookAdLoaded);
							Logger.log(TAG, "*** isShowGoogle: " + isShowGoogle);
							Logger.log(TAG, "*******************************************************");
							if (isAdLoaded) {
								Logger.log("LocalBaseActivity","counter: " + AppUtils.getPrefInt(activity,
										"ad_counter_progress", 0));
								Logger.log("LocalBaseActivity",
										"PROGRESS_AD_COUNT: " + AppUtils.getPrefInt(
												activity, "progress_ad_count", 1));
								// An ad shows only when "ad_counter_progress" has reached
								// "progress_ad_count" (defaults 0 and 1). Example: with count 3, a
								// counter of 2 skips the ad and continues, and a counter of 3
								// shows it. Closing the ad resets the counters through
								// initProgressAdCounters.
								if (AppUtils.getPrefInt(activity,
										"progress_ad_count", 1) <= AppUtils.getPrefInt(
										activity,
										"ad_counter_progress", 0)) {
									// The "show_progress" pref chooses between a dialog followed
									// by a delayed show and an immediate show.
									if (AppUtils.getPrefBoolean(activity,
											"show_progress", false)) {
										progressDialog = initProgressDialog();
										if (isShowGoogle) {
											if (isGoogleAdLoaded) {
												ShowGoogleAdAfterDelay();
											}
										} else {
											if (isFacebookAdLoaded) {
												ShowFBAdAfterDelay();
											}
										}
									} else {
										if (isShowGoogle) {
											if (isGoogleAdLoaded) {
												Logger.log(TAG,"isGoogleAdLoaded");

												googleInterstitialAd.show();
											}
										} else {
											if (isFacebookAdLoaded) {
												fbInterstitialAd.show();
											}
										}
									}
								} else {
									ads_listner.onAdsDismissed();
									this.overridePendingTransition(
											R.anim.fadein, R.anim.fadeout);
								}
							} else {
								ads_listner.onAdsDismissed();
								this.overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							}
						} else {
							ads_listner.onAdsDismissed();
							this.overridePendingTransition(R.anim.fadein,
									R.anim.fadeout);
						}

					}

				} else {
					ads_listner.onAdsDismissed();

				}
			} else {
				ads_listner.onAdsDismissed();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * OnDownload Interstital AD
	 *
	 * @param activity
	 */
	public void onDownloadInterstitalAD(final Activity activity) {
		// Replaces the listeners on both interstitials. Closing either ad resets the counters and
		// starts a new LoadInterstitialAd round. A Google failure shows a ready Facebook ad, and a
		// Facebook error shows a ready Google ad.
		try {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				if (!AppUtils.isAdViewDisabled(activity)) {

					if (googleInterstitialAd != null) {
						googleInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								super.onAdClosed();
								Logger.log(TAG, "onAdClosed");
								AppUtils.initProgressAdCounters(activity);
								LoadInterstitialAd();
							}

							@Override
							public void onAdOpened() {




								super.onAdOpened();
								if (progressDialog != null) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
								if (isFromFB) {
									isFromFB = false;
								}
								Logger.log(TAG, "onAdOpened");
							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								Logger.log(TAG, "onAdLoaded");
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
								// The listener checks isLoaded again, so an ad that is loaded
								// despite this callback is still shown.
								if (!googleInterstitialAd.isLoaded()) {
									if (fbInterstitialAd != null
											&& fbInterstitialAd.isAdLoaded()) {
										isFromGoogle = true;
										fbInterstitialAd.show();
									}
								} else {
									googleInterstitialAd.show();
								}
							}
						});

						fbInterstitialAd
								.setAdListener(new InterstitialAdListener() {

									@Override
									public void onInterstitialDismissed(Ad ad) {
										AppUtils.initProgressAdCounters(activity);
										LoadInterstitialAd();
									}

									@Override
									public void onInterstitialDisplayed(Ad ad) {
										if (progressDialog != null) {
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
										}
										if (isFromGoogle) {
											isFromGoogle = false;
										}

									}

									@Override
									public void onError(Ad ad, AdError adError) {
										if (googleInterstitialAd != null
												&& googleInterstitialAd.isLoaded()) {
											isFromFB = true;
											googleInterstitialAd.show();
										}

									}

									@Override
									public void onAdLoaded(Ad ad) {

									}

									@Override
									public void onAdClicked(Ad ad) {

									}

									@Override
									public void onLoggingImpression(Ad ad) {

									}
								});

						if (!AppUtils.getPrefBoolean(activity,
								AppConstants.not_showing_progress_only, false)) {
							// A fresh random pick decides which network is tried first for
							// showing. There is no counter threshold here, unlike processDirectAd.
							int randomAd = AppUtils.pickRandomAd(getApplicationContext());
							Logger.log(TAG, "*** getRandomAd **" + randomAd);

							boolean isGoogleAdLoaded = false;
							boolean isFacebookAdLoaded = false;
							if (googleInterstitialAd != null) {
								isGoogleAdLoaded = googleInterstitialAd
										.isLoaded();
							}
							if (fbInterstitialAd != null) {
								isFacebookAdLoaded = fbInterstitialAd
										.isAdLoaded();
							}

							// The randomly picked network goes first, the other one is the fallback
							boolean isAdLoaded, isShowGoogle = true;
							// Example: pick 2 with Facebook not loaded and Google loaded leaves
							// isShowGoogle true, so Google is shown. Pick 1 with Google not loaded
							// checks Facebook and sets isShowGoogle false.
							if (randomAd == 1) {
								isAdLoaded = googleInterstitialAd.isLoaded();
								if (!isAdLoaded) {
									isAdLoaded = fbInterstitialAd.isAdLoaded();
									isShowGoogle = false;
								}
							} else if (randomAd == 2) {
								isAdLoaded = fbInterstitialAd.isAdLoaded();
								if (!isAdLoaded) {
									isAdLoaded = googleInterstitialAd.isLoaded();
								} else {
									isShowGoogle = false;
								}
							} else {
								isAdLoaded = googleInterstitialAd.isLoaded();
								if (!isAdLoaded) {
									isAdLoaded = fbInterstitialAd.isAdLoaded();
									isShowGoogle = false;
								}
							}

							Logger.log(TAG, "*******************************************************");
							Logger.log(TAG, "*** isAdLoaded : " + isAdLoaded);
							Logger.log(TAG, "*** isGoogleAdLoaded : "+ isGoogleAdLoaded);
							Logger.log(TAG, "*** isFacebookAdLoaded : "+ isFacebookAdLoaded);
							Logger.log(TAG, "*** isShowGoogle: " + isShowGoogle);
							Logger.log(TAG, "*******************************************************");

							if (isAdLoaded) {
								if (AppUtils.getPrefBoolean(activity,
										"show_progress", false)) {
									progressDialog = initProgressDialog();
									if (isShowGoogle) {
										if (isGoogleAdLoaded) {
											ShowGoogleAdAfterDelay();
										}
									} else {
										if (isFacebookAdLoaded) {
											ShowFBAdAfterDelay();
										}
									}
								} else {
									if (isShowGoogle) {
										if (isGoogleAdLoaded) {
											Logger.log(TAG,"isGoogleAdLoaded");

											googleInterstitialAd.show();
										}
									} else {
										if (isFacebookAdLoaded) {
											fbInterstitialAd.show();
										}
									}
								}
							} else {
								// Nothing is ready, so a new round is loaded for the next call.
								LoadInterstitialAd();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/*******************************************************************************
	 * Add VIEW code
	 ***/
	public void processAd() {
		// Runs behind the same four gates as startLoadAdd(int). It advances both the rotate and
		// progress counters that rotateAd and processDirectAd compare against. onBackPressed calls
		// it before rotateAd.
		try {
			if (AppUtils.shouldLoadAd(getActivity())) {
				if (!AppUtils.isInterstitialDisabled(getActivity())) {
					if (!AppUtils.isAdViewDisabled(getActivity())) {
						if (AppUtils.isNetworkAvailable(getActivity())) {
							AppUtils.incrementRotateAdCounters(getActivity());
							AppUtils.incrementProgressAdCounters(getActivity());
							AppUtils.canShowProgressAd(getActivity());
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/****
	 * Loadvideo Intersitial ADD
	 *****/
	 static com.google.android.gms.ads.InterstitialAd googleInterstitialAd;

	/**
	 * An already loaded ad is kept. Otherwise a new one is built with the application context,
	 * since the field is static. The new ad gets the default listener with no caller callback;
	 * processDirectAd replaces it with one that carries a callback.
	 */
	public void LoadGoogleInterstital() {
		try {

			if (googleInterstitialAd != null
					&& googleInterstitialAd.isLoaded()) {
				Logger.log(TAG, "LoadGoogleInterstital: loaded ");
			} else {
				Logger.log(TAG, "LoadGoogleInterstital: not loaded ");
				googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
				googleInterstitialAd.setAdUnitId(AppUtils.getPrefString(
						getActivity(), AppConstants.VIDEO_Intersil,
						 Debugger.VIDEO_INTER_ADD));
				AdRequest adreq = new AdRequest.Builder().build();
				googleInterstitialAd.loadAd(adreq);

				HandleGoogleInters(getActivity(), null);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/****
	 * GET Meta ADD
	 *****/
	public void LoadAdFbInterstitial() {
		try {
			if (fbInterstitialAd != null  && fbInterstitialAd.isAdLoaded()) {
				Logger.log(TAG, "LoadAdFbInterstitial: loaded ");
			} else {
				Logger.log(TAG, "LoadAdFbInterstitial: not loaded ");
				fbInterstitialAd = new InterstitialAd(getApplicationContext(),
						AppUtils.getPrefString(getActivity(),
								AppConstants.Inters_id,
								Debugger.FACE_INTER_ADD));
				fbInterstitialAd.loadAd();
				HandleFbInters(getActivity());
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/********************* COMMON PRGRESS DIALOG *************************************/
	public ProgressDialog initProgressDialog() {
		// A showing dialog is dismissed before the field is replaced, so it is not left on screen
		// without a reference.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		progressDialog = new ProgressDialog(
				AppUtils.createDialogThemeWrapper(getActivity()));
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setTitle("");
		progressDialog
				.setIndeterminate(true);

		// When the "rotate_data" pref is true the dialog cannot be cancelled, so it stays until an
		// ad opens or the delayed runnable dismisses it.
		if (AppUtils.getPrefBoolean(getActivity(), "rotate_data",
				false)) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
		}

		return progressDialog;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void openReadWritePermissionDialog(int requestCode) {
		// The order is: write rationale, then read rationale, then a first-time request for both.
		// Once the first request has been made and neither rationale applies, the app's permission
		// alert is shown instead of a new request.
		boolean firsttimePermission = AppUtils.getPrefBoolean(getActivity(),
				"firstTimePermission", true);
		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						requestCode);
			} else {
				if (firsttimePermission) {
					AppUtils.savePrefBoolean(getActivity(),
							"firstTimePermission", false);
					ActivityCompat.requestPermissions(getActivity(), new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
				} else {
					alert.showPermissionAlert(getActivity());
				}
			}
		}
	}

	/**
	 * Below API 23 this returns true, because permissions are granted at install. From API 23 both
	 * storage permissions must be granted.
	 */
	public boolean canReadWritePermission() {
		boolean isPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				isPermission = false;
			} else if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				isPermission = false;
			}
		}
		return isPermission;
	}

	/**
	 * The loader colour comes from the "APP_COLOR_THEME" pref. An unparsable value makes
	 * parseColor throw, and that is reported rather than rethrown.
	 */
	public void setProgress(boolean show) {
		try {
			if (show) {
				try {
					if (materialProgressDialog == null) {
						materialProgressDialog = new MaterialProgressDialog(
								getActivity());
					}

					int themeColor = Color.parseColor(AppUtils.getPrefString(getActivity(),
							"APP_COLOR_THEME", "#212121"));
					materialProgressDialog.setLoaderColor(themeColor);

					materialProgressDialog.run();
				} catch (Exception e) {
					Logger.reportException(getActivity(), TAG, e);
				}
			} else {
				try {
					if (materialProgressDialog != null) {
						materialProgressDialog.ClosePD();
					}
				} catch (Exception e) {
					Logger.reportException(getActivity(), TAG, e);
				}
			}
		} catch (Exception e) {
			Logger.reportException(getActivity(), TAG, e);
		}

	}

	@Override
	public void onBackPressed() {
		processAd();
		rotateAd();
		getActivity().finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	public void addImageArray(String image) {
		imageArray.add(image);
		// A new edit replaces whatever was undone: nothing is left to redo.
		imageArrayRedo.clear();
		Logger.log(TAG, "imageArray: " + imageArray.size() + " " + image);
	}

	public int getScreenOrientation() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int orientation;
		// Equal sides give ORIENTATION_SQUARE, and the return maps every value except landscape to
		// portrait. Example: 1080x1080 returns ORIENTATION_PORTRAIT.
		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		return orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Returns this activity, typed as FragmentActivity, for the many getActivity() calls in this
	 * class.
	 */
	public FragmentActivity getActivity() {
		return this;
	}

	/**
	 * Closing resets the progress counters and notifies ads_listner. Opening dismisses the
	 * progress dialog.
	 */
	private void HandleGoogleInters(final Activity activity, final OnAdsListner ads_listner){

	if (googleInterstitialAd != null) {

		googleInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Logger.log(TAG, "process ******* onAdClosed");
				AppUtils.initProgressAdCounters(activity);

				ads_listner.onAdsDismissed();
			}

				@Override
				public void onAdOpened() {
			super.	onAdOpened();

					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					if (isFromFB) {
						isFromFB = false;
					}
					Logger.log(TAG, "process---Localbase onAdOpened");
				}

					@Override
					public void onAdLoaded() {
					super.	onAdLoaded();

						Logger.log(TAG, "process ------ onAdLoaded");
					}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// If Facebook is ready, the failure only records isFromGoogle. Otherwise
					// Facebook is loaded once, and only when "google_ad_ratio" is exactly 100.
					// Example: with ratio 100, the first failure sets isInterstitialFallbackDone
					// and loads Facebook; a later Facebook error finds the flag set and does not
					// reload Google.
					if (!googleInterstitialAd.isLoaded()) {
						if (fbInterstitialAd != null
								&& fbInterstitialAd.isAdLoaded()) {
							isFromGoogle = true;
						}else {
							Logger.log(TAG, "onAdFailedToLoad: --- ratio of google :"+AppUtils.getPrefInt(getActivity(),"google_ad_ratio",0));


							if (!isInterstitialFallbackDone && AppUtils.getPrefInt(getActivity(),"google_ad_ratio",0)==100) {
								isInterstitialFallbackDone = true;
								LoadAdFbInterstitial();
							}
						}
					} else {

						googleInterstitialAd.show();
					}




				}
			});
		}
	}

	/**
	 * Dismissal only resets the progress counters, because no caller callback is passed in.
	 * Display dismisses the progress dialog.
	 */
	private void HandleFbInters(final Activity activity) {

		if (fbInterstitialAd != null) {
			fbInterstitialAd.setAdListener(new InterstitialAdListener() {

									@Override
									public void onInterstitialDismissed(Ad ad) {
										AppUtils.initProgressAdCounters(activity);


									}

									@Override
									public void onInterstitialDisplayed(Ad ad) {
										if (progressDialog != null) {
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
										}
										if (isFromGoogle) {
											isFromGoogle = false;
										}

									}

									@Override
									public void onError(Ad ad, AdError adError) {
										Logger.log(TAG, "FacebookInterstial processdir onError: ");
										// Mirrors the Google failure path. A ready Google ad only
										// sets isFromFB. Otherwise Google is loaded once, when
										// "facebook_ad_ratio" is exactly 100 and no fallback has
										// happened yet this round.
										if (googleInterstitialAd != null
												&& googleInterstitialAd.isLoaded()) {
											isFromFB = true;

										} else {
											if (!isInterstitialFallbackDone && AppUtils.getPrefInt(getActivity(),"facebook_ad_ratio",0)==100) {
												isInterstitialFallbackDone = true;
												LoadGoogleInterstital();
											}
										}

									}

									@Override
									public void onAdLoaded(Ad ad) {
										Logger.log(TAG, "ProcessDir fb");

									}

									@Override
									public void onAdClicked(Ad ad) {

									}

									@Override
									public void onLoggingImpression(Ad ad) {

									}
								});
		}
	}
}
