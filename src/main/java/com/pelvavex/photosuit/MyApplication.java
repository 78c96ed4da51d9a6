/*
 * Keeps process-wide state for the app: two image lists with their separate totals, one reusable
 * toast, and one shared banner AdView with its loaded flag. At startup it builds a user-agent
 * string into preferences and configures the global ImageLoader, so every screen shares one cache
 * and thread pool. Screens pass themselves in so toasts run on the UI thread. Screens also call
 * getAdView to move the single banner into their own layout, and addDestory to drop it. Media
 * scanner helpers register written files with the gallery, and the list setters also store one
 * random entry as JSON for later notification use.
 */
package com.pelvavex.photosuit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {

    private String TAG = getClass().getSimpleName();
    private ArrayList<ImageData> imageData = new ArrayList<>();
    private int totalImages = 0;

    private ArrayList<ImageData> tattooImageData = new ArrayList<>();
    private int totalTattooImages = 0;

    Toast toast;

    public boolean isAdloaded = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed package lookup only skips the user-agent step; the image loader and toast are
        // still set up below.
        AppUtils.updateAlarmState(true, (getApplicationContext()));
        try {
            // Builds a suffix from versionCode and versionName. For example, versionCode 12 and
            // versionName 2.0 give "(12;2.0)", which is appended to the system http.agent value
            // and saved under User_Agent.
            String user_agent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            user_agent = System.getProperty("http.agent") + user_agent;
            AppUtils.savePrefString(getApplicationContext(), "User_Agent", user_agent + "");
            Logger.log("onCreate", "http.agent:" + AppUtils.getPrefString(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        initImageLoader();

        // One toast object is created here and reused by both showToast overloads, so a new
        // message replaces the text of the current toast instead of queueing another toast.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);

    }
    /**
     * Posts to the given activity's UI thread because Toast must be touched there. The toast is
     * recreated if it was cleared, and any failure is only logged.
     */
    public void showToast(Activity act, final String str, final int duration) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(str);
                    toast.setDuration(duration);
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    public void showToast(Activity act, final String str) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(str);
                    // The duration follows the text length: a 41-character message shows
                    // LENGTH_LONG, while a 40-character one shows LENGTH_SHORT.
                    toast.setDuration(str.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    public void initImageLoader() {

        try {
            // The true argument asks for external storage when it is available; the resulting
            // folder backs the unlimited disk cache below.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(TAG, "cacheDir:" + cacheDir.getAbsolutePath());

            // These defaults apply to every load that passes no options of its own: memory and
            // disk caching, EXIF-based orientation, full ARGB_8888 colour and exact scaling to the
            // target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // Three loader threads are used, and only one cached size of each image is kept in
            // memory. Disk files are named by URI hash code. If building or init throws, the error
            // is logged and the loader stays uninitialized.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Scans the file, then acts on the MediaStore entry the scanner reports. On KitKat and later
     * it deletes that entry and broadcasts MEDIA_MOUNTED for its URI. On older releases it
     * broadcasts MEDIA_MOUNTED for the whole external storage root. Nothing past logging happens
     * when the scan returns no URI.
     */
    public void refreshdeleteGallery(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(TAG, "Gallery Refreshed Successfully");
                    try {
                        if (null != path) {
                            Logger.log(TAG, "Gallery Refreshed path:" + path);
                        }
                        if (null != uri) {
                            Logger.log(TAG, "Gallery Refreshed uri:" + uri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                                contentResolver.delete(uri, null, null);
                                Intent broadInten = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
                                getApplicationContext().sendBroadcast(broadInten);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only asks the media scanner to index the file so it shows in the gallery; the callback just
     * logs the path and URI it gets back.
     */
    public void refreshGallery(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(TAG, "Gallery Refreshed Successfully");
                            try {
                                if (null != uri) {
                                    Logger.log(TAG, "Gallery Refreshed uri:" + uri);
                                }
                                if (null != path) {
                                    Logger.log(TAG, "Gallery Refreshed path:" + path);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setImageData(ArrayList<ImageData> files) {
        // The contents are cleared and refilled rather than the field being replaced, so a list
        // previously returned by getImageData sees the new items.
        this.imageData.clear();
        this.imageData.addAll(files);

        try {
            // A preference is written only for two or more items; with zero or one item the stored
            // APP_NOTIFY_DATA keeps its old value. setTattooImageData writes the same key, so
            // whichever setter ran last decides the stored entry.
            if (files.size() > 1) {
                ImageData Category = files.get(AppUtils.randomInRange(0, files.size() - 1));
                Gson gson = new Gson();
                String json = gson.toJson(Category);
                Logger.log(TAG, "Category::" + json);
                AppUtils.savePrefString(getApplicationContext(), "APP_NOTIFY_DATA", "" + json);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the live internal list, so changes made by the caller change the application's copy.
     */
    public ArrayList<ImageData> getImageData() {
        return this.imageData;
    }

    /**
     * Works like setImageData but fills the tattoo list; its random pick overwrites the same
     * APP_NOTIFY_DATA preference.
     */
    public void setTattooImageData(ArrayList<ImageData> files) {
        this.tattooImageData.clear();
        this.tattooImageData.addAll(files);
        try {
            if (files.size() > 1) {
                ImageData Category = files.get(AppUtils.randomInRange(0, files.size() - 1));
                Gson gson = new Gson();
                String json = gson.toJson(Category);
                Logger.log(TAG, "Category::" + json);
                AppUtils.savePrefString(getApplicationContext(), "APP_NOTIFY_DATA", "" + json);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ArrayList<ImageData> getTattooImageData() {
        return this.tattooImageData;
    }

    /**
     * This total is stored on its own, as given by the caller; it is not derived from the size of
     * the tattoo list.
     */
    public void settotalTattooImages(int totalTattooImages) {
        this.totalTattooImages = totalTattooImages;
    }

    public int gettotalTattooImages() {
        return this.totalTattooImages;
    }

    public void settotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public int gettotalImages() {
        return this.totalImages;
    }

    /**
     * Reports whether the Play services package is installed by asking the package manager for it;
     * only a NameNotFoundException turns the result false.
     */
    private boolean checkPlayServices() {
        PackageManager pm = getPackageManager();
        boolean status = true;
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            status = false;
        }
        Logger.log("checkPlayServices", "app_installed:" + status);
        return status;
    }

    //ADMOB
    public AdView mAdView;

    /**
     * True even when the view exists but has failed to load, since a failed load destroys the view
     * without clearing this reference.
     */
    public boolean isAdNotNull() {
        return (mAdView != null);
    }

    /**
     * Reports true when a view exists and either its load has finished, per the listener flag, or
     * the AdView says a request is still in flight.
     */
    public boolean isAdloading() {
        if (mAdView != null && isAdloaded) {
            Logger.log(TAG, "isAdloading:true");
            return true;
        } else if (mAdView != null && mAdView.isLoading()) {
            Logger.log(TAG, "isAdloading:true");
            return true;
        }
        Logger.log(TAG, "isAdloading:false");
        return false;
    }

    public boolean isAdloaded() {
        return isAdloaded;
    }

    /**
     * Resume and pause are forwarded only after a successful load; a view that is still loading or
     * has failed is left alone.
     */
    public void resumeAdd() {
        if (mAdView != null && isAdloaded)
            mAdView.resume();
    }

    public void pauseAdd() {
        if (mAdView != null && isAdloaded)
            mAdView.pause();
    }

    /**
     * The context argument is used only to read the ad unit id preference, which falls back to the
     * default id. The flag is reset first, so callers see "not loaded" until onAdLoaded fires for
     * this new view.
     */
    public void loadAdd(final Context activity) {
        try {
            isAdloaded = false;
            // The shared view outlives any one screen, so it is built on the application context.
            mAdView = new AdView(this);
            mAdView.setAdUnitId(AppUtils.getPrefString(activity, AppConstants.AD_UNIT_KEY, ShareHelper.DEFAULT_AD_UNIT_ID));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(ShareHelper.TEST_DEVICE_1)
                    .addTestDevice(ShareHelper.TEST_DEVICE_2)
                    .addTestDevice(ShareHelper.TEST_DEVICE_3).build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        isAdloaded = false;
                        try {
                            if (mAdView != null) {
                                mAdView.destroy();
                            }
                            AppUtils.savePrefBoolean(MyApplication.this, "reload_ad_view", true);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // This flag gates resumeAdd, pauseAdd and the first test in isAdloading.
                    isAdloaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An Android view can have only one parent, so the shared banner is detached from its previous
     * screen before the caller adds it elsewhere. When no view exists, a new load starts and the
     * not-yet-loaded view is returned; if creation throws, the result is null.
     */
    public AdView getAdView(final Context activity) {

        if (mAdView != null) {
            Logger.log(TAG, "getAdView:!null");
            try {
                if (mAdView.getParent() != null)
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log(TAG, "getAdView:null");
            loadAdd(activity);
        }
        return mAdView;
    }

    /**
     * Detaches, destroys and forgets the shared banner and clears the loaded flag, so the next
     * getAdView call builds and loads a new one. The context argument is unused.
     */
    public void addDestory(final Context activity) {
        try {
            Logger.log(TAG, "call:addDestory");
            if (mAdView != null) {
                try {
                    if (mAdView.getParent() != null)
                        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                mAdView.destroy();
            }
            mAdView = null;
            isAdloaded = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Analytics hooks, left as no-ops
    public void closeGoogleAnalyticsTracker() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initGoogleAnalytics() {
    }

    public void sendGoogleAnalyticsEvent(String category, String action, String label) {
    }

    public void sendGoogleAnalyticsView(String view) {
    }

}
