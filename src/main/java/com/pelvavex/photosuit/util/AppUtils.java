/*
 * Gathers static Android helpers that the rest of the app calls for preferences, storage, bitmap
 * saving, ad pacing, alarms and small formatting tasks. Every preference read and write goes
 * through one private SharedPreferences file named after the package. The ad helpers keep their
 * counters and targets in that file, so their init, increment and check methods work together only
 * through those keys. Saved pictures go to a named folder under external storage or the public
 * Pictures directory, while scratch bitmaps go under AppConstants.APP_DATA_PATH, whose Temp
 * subtree clearTempDir removes. Many helpers catch their own exceptions and return a fallback such
 * as null, an empty string, 0 or false rather than throwing.
 */
package com.pelvavex.photosuit.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.objects.FrameData;
import com.android.objects.ImageData;
import com.pelvavex.Object.FontModel;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Has only static members and keeps no instance state; all lasting state lives in the preferences
 * file and on disk.
 */
public class AppUtils {


    /**
     * Log tag used by the debug calls below; it is public and not final, so any code can replace
     * it.
     */
    public static String TAG = "Utils";

    /**
     * This function is used to increase common_counter value
     */

    public static void incrementCommonCounter(Activity activity) {
        // Read, increment and save are separate steps with no lock, so two calls running at once
        // can both read the same value and store the same count. The broadcast re-reads the key
        // instead of using counter; apply() updates the in-memory preferences at once, so that
        // re-read already sees the new value.
        int counter = AppUtils.getPrefInt(activity, "Common_Counter", 0);
        counter++;
        savePrefInt(activity, "Common_Counter", counter);
        try {
            // A failure to send the broadcast is printed and swallowed, and the stored counter
            // stays incremented.
            activity.sendBroadcast(new Intent("android.intent.action.SETCOMMONPREF").putExtra("some_msg", AppUtils.getPrefInt(activity, "Common_Counter", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function is used to save different string values to Shared Preferences
     */
    public static void savePrefString(Context context, String key, String value){
        try {
            // Each save and get helper opens this same private file named after the package.
            // apply() updates memory at once and writes to disk in the background, and a failure
            // here is printed and ignored, so the caller is never told.
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method create an empty file on memory for image storage
     */

    public static File newPhotoFile() {
        try {
            File file;
            // When external storage is not mounted the folder is placed under the system root
            // directory instead; if it is missing and mkdirs fails, null is returned.
            if (isSdCardMounted()) {

                file = new File(Environment.getExternalStorageDirectory(),
                        "Girls Tattoo Maker");
            } else {
                file = new File(Environment.getRootDirectory(),
                        "Girls Tattoo Maker");
            }
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            // Only a File object is built: nothing is created on disk. The name is the current
            // time in milliseconds, so two calls within the same millisecond yield the same path.
            // Any exception while building it also gives null.
            return new File(file.getPath() + File.separator + new Date().getTime() + ".jpg");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets up the shared ImageLoader singleton once and returns it; if it is already initialised
     * the existing configuration is kept as it is. Any exception is printed and the instance
     * fetched so far, possibly null, is returned.
     */
    public static ImageLoader initImageLoader(Context context) {
        ImageLoader imgLoader = null;
        try {
            imgLoader = ImageLoader.getInstance();
            if (imgLoader != null && !imgLoader.isInited()) {
                // The cache directory is requested with external storage preferred; the disk cache
                // built on it has no size limit and names files by the hash code of the image URI.
                File cacheDir = StorageUtils.getCacheDirectory(context, true);
                Logger.debug(TAG, "cacheDir:" + cacheDir.getAbsolutePath());
                // Defaults for each display request: cache in memory and on disk, honour EXIF
                // orientation, scale to the exact target size, clear the view before loading, and
                // decode at 32-bit ARGB.
                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                // Three loader threads serve the queue newest-first (LIFO), and the memory cache
                // keeps only one size of each image.
                ImageLoaderConfiguration imgConfig = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(imgOptions).tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
                imgLoader = ImageLoader.getInstance();
                imgLoader.init(imgConfig);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        return imgLoader;
    }


    /**
     * This function is used to convert a string wih first letter caps
     */

    public static String toTitleCase(String givenString) {
        // Capitalises the first non-space char after each space and keeps every other char as
        // given: "hELLO  wORLD" becomes "HELLO  WORLD". Character.isSpaceChar does not match tabs
        // or newlines, so those do not start a new word. A null input throws.
        StringBuilder strBuilder = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            strBuilder.append(c);
        }
        return strBuilder.toString();
    }

    /**
     * This function is used get different string values to Shared Preferences
     */
    public static String getPrefString(Context context, String key, String defValue) {
        // The getters catch nothing, unlike the save helpers. A null context throws to the caller,
        // and so does a key that holds a value saved by another type's helper, which raises
        // ClassCastException.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * This function is used to save different values to Shared Preferences
     */
    public static void savePrefInt(Context context, String key, int value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static void savePrefLong(Context context, String key, long value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException.
     * The catch below prints and swallows it, and the stored value stays as it was.
     */
    public static void savePrefBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * defVal is unboxed as well, but outside any try, so a null default throws straight to the
     * caller.
     */
    public static boolean getPrefBoolean(Context context, String key, Boolean defVal) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, defVal);
    }

    /**
     * This function is used to check whether the device has a camera
     */

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA is the flag the platform reports for a camera facing away from the
        // screen; a device with only a front camera answers false.
        if (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        return false;

    }

    /**
     * Prepares an AsyncHttpClient before requests. It sets the user agent from preferences, a
     * fixed timeout, and redirect following.
     */
    public static void applyRequestConfig(Activity activity, AsyncHttpClient client) {
        String userAgent = AppUtils.getPrefString(activity,
                "User_Agent", "");
        client.setUserAgent(userAgent);
        // 60000 is passed to client.setTimeout as an int. The user agent is empty when none has been
        // stored.
        client.setTimeout(60000);
        client.setEnableRedirects(true);

    }

    /**
     * True only when the stored flag is set; with no stored value this returns false.
     */
    public static boolean isInterstitialDisabled(Context context) {
        return getPrefBoolean(context, AppConstants.PREF_INTERSTITIAL_DISABLED, false);
    }

    public static boolean isAdViewDisabled(Context context) {
        // The flag is read once for the log line and again for the result; both reads hit the same
        // in-memory preferences.
        Log.e(TAG, "IsAdViewDisabled:- " + context + " " + getPrefBoolean(context, AppConstants.PREF_AD_VIEW_DISABLED, false));
        return getPrefBoolean(context, AppConstants.PREF_AD_VIEW_DISABLED, false);
    }

    public static boolean shouldLoadAd(Context context) {
        // The stored string uses day-month-year. When none has been saved, a fixed default date
        // stands in for it.
        String last_update_date = AppUtils.getPrefString(context, "last_user_ad_update_date", "01-01-2016");
        String now = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both strings are rewritten to year-month-day because daysBetween parses only that
        // layout. If either conversion fails, reformatDate yields an empty string, daysBetween
        // cannot parse it and the gap counts as 0.
        int day_different = AppUtils.daysBetween(AppUtils.reformatDate(last_update_date, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.reformatDate(now, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.debug("checkForAdLoad", "last_update:" + last_update_date);
        Logger.debug("checkForAdLoad", "current_update:" + now);
        Logger.debug("checkForAdLoad", "day_different:" + day_different);

        int SHOW_AD_AFTER_DAYS = AppUtils.getPrefInt(context, "show_ad_after_days", 0);

        if (SHOW_AD_AFTER_DAYS == 0) // Load ad if days not set any by server
            return true;

        // The gap must be strictly greater than the setting: with show_ad_after_days 3, a gap of 3
        // days returns false and 4 returns true.
        return ((day_different > SHOW_AD_AFTER_DAYS) ? true : false);
    }

    public static int pickRandomAd(Context context) {

        // The two stored weights default to 100 and 0. A draw from 1 to their sum returns 2 only
        // when it is above the first weight: with weights 70 and 30, draws 71 to 100 give 2. With
        // the defaults the draw is clamped to at most 100, so 1 is always returned.
        int google_ad_ratio = AppUtils.getPrefInt(context, "google_ad_ratio", 100);
        int facebook_ad_ratio = AppUtils.getPrefInt(context, "facebook_ad_ratio", 0);

        int totalRatio = google_ad_ratio + facebook_ad_ratio;
        int randomNumber = AppUtils.randomInRange(1, totalRatio);

        Logger.debug("GetRandomAd", "Google Ratio: " + google_ad_ratio);
        Logger.debug("GetRandomAd", "Facebook Ratio: " + facebook_ad_ratio);
        Logger.debug("GetRandomAd", "Random Number: " + randomNumber);

        if (randomNumber > google_ad_ratio) {
            return 2; // To show Facebook Ad
        } else {
            return 1; // To show Google Ad
        }
    }

    /**
     * Returns null when the font asset cannot be loaded, so callers must cope with a missing
     * typeface.
     */
    public static Typeface loadMediumFont(Context context) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return tf;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // Only the mobile and Wi-Fi entries are checked, and a network that is still
            // connecting counts as available. Any other transport, a missing ConnectivityManager
            // or an exception leads to false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (netInfoMobile != null && netInfoMobile.isConnectedOrConnecting()) {
                    return true;
                } else if (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting()) {
                    return true;
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Same steps as loadMediumFont, for the regular-weight asset.
     */
    public static Typeface loadRegularFont(Context context) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return tf;
    }

    public static String getDeviceId(Context context) {
        String result = "No DeviceId";
        try {
            // When ANDROID_ID is null or empty, or reading it throws, the fixed "No DeviceId" text
            // is returned instead.
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null && android_id.length() > 0) {
                result = android_id;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * This method return application current version code from manifest
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Flags 0 asks for basic package data, which includes versionCode; 0 is returned if
            // the lookup throws.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        try {
            // Sizes are pixels from the resources' display metrics; 480 is the fallback for either
            // dimension when reading fails.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 480;
    }

    public static int getScreenHeight(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.heightPixels;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 480;
    }

    public static void incrementNotificationCount(Context context) {
        // Counts generated notifications in preferences; the read, increment and save are not
        // atomic.
        int current_count = AppUtils.getPrefInt(context, "notification_generate_count", 0);
        current_count = current_count + 1;
        AppUtils.savePrefInt(context, "notification_generate_count", current_count);
    }

    /**
     * Resets both progress counters and draws the target that canShowProgressAd compares them
     * against. The base position defaults to 7 when none is stored.
     */
    public static void initProgressAdCounters(Context context) {
        int req_position = AppUtils.getPrefInt(context, "interstitial_position", 7);
        int rnd_position = 0;
        savePrefInt(context, "progress_ad_counter", 0);
        savePrefInt(context, "ad_counter_progress", 0);

        // Calculating random position if req_position is larger than 3
        if (req_position > 3) {
            // For a base above 3 the target is drawn from base minus 2 up to the base, so base 7
            // gives 5, 6 or 7. For a base of 3 or less it is drawn from 1 up to the base.
            int min = req_position - 2;
            int max = req_position;
            rnd_position = randomInRange(min, max);
            AppUtils.savePrefInt(context, "progress_ad_count", rnd_position);
        } else {
            rnd_position = randomInRange(1, req_position);
            AppUtils.savePrefInt(context, "progress_ad_count", rnd_position);
        }
        // Re-read only to log what was stored.
        int check_progress_ad_count = AppUtils.getPrefInt(context, "progress_ad_count", 0);

        Logger.debug(TAG, "canShowAd set after progress_ad_count:" + check_progress_ad_count);
    }

    public static void incrementProgressAdCounters(Context context) {
        // Both progress counters move together. They drift apart only because canShowProgressAd
        // resets progress_ad_counter alone, while initProgressAdCounters resets both.
        int current_count = AppUtils.getPrefInt(context, "progress_ad_counter", 0);
        current_count = current_count + 1;
        AppUtils.savePrefInt(context, "progress_ad_counter", current_count);

        int current_count_ad = AppUtils.getPrefInt(context, "ad_counter_progress", 0);
        current_count_ad = current_count_ad + 1;
        AppUtils.savePrefInt(context, "ad_counter_progress", current_count_ad);
    }




    public static boolean canShowProgressAd(Context context) {
        try {
            // The target falls back to interstitial_position when initProgressAdCounters has not
            // stored one yet.
            int progress_ad_counter = AppUtils.getPrefInt(context, "progress_ad_counter", 0);
            int rotate_position = AppUtils.getPrefInt(context, "interstitial_position", 7);

            int ad_counter = AppUtils.getPrefInt(context, "ad_counter_progress", 0);
            int progress_ad_count = AppUtils
                    .getPrefInt(context, "progress_ad_count", rotate_position);

            Logger.debug(TAG, "#### progress_ad_counter:" + progress_ad_counter);
            Logger.debug(TAG, "#### ad_counter_progress:" + ad_counter);
            Logger.debug(TAG, "#### progress_ad_count:" + progress_ad_count);

            // The ad-counter match is tested first. With target 6, after six increments both
            // counters read 6, so true is returned and only progress_ad_counter goes back to 0.
            // Among these helpers, ad_counter_progress is cleared only by initProgressAdCounters,
            // so until that runs it climbs past 6 and this branch cannot match again.
            if (ad_counter == progress_ad_count) {
                AppUtils.savePrefInt(context, "progress_ad_counter", 0);
                // Allow ad to show this time
                return true;
            } else if (progress_ad_counter >= progress_ad_count) {
                // Reached when progress_ad_counter meets the target without the ad counter
                // matching it; the counter restarts from 0 and no ad is allowed.
                AppUtils.savePrefInt(context, "progress_ad_counter", 0);
                // Do not allow ad to show this time
                return false;
            } else {
                // Below the target: only logs, then falls through to false.
                int check_ad_counter = AppUtils.getPrefInt(context,
                        "ad_counter_progress", 0);
                Logger.debug(TAG, "canShowAd check ad_counter_progress:"
                        + check_ad_counter);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * This function is used to increment counters for rotate ad
     *
     * @param context context of the calling activity
     */

    public static void incrementRotateAdCounters(Context context) {
        // Both rotate counters move together. canShowRotateAd clears both in its first two
        // branches and only ad_counter_rotate in its third, so rotate_ad_counter is never below
        // ad_counter_rotate.
        int current_count = AppUtils.getPrefInt(context, "rotate_ad_counter", 0);
        current_count = current_count + 1;
        AppUtils.savePrefInt(context, "rotate_ad_counter", current_count);

        int current_count_ad = AppUtils.getPrefInt(context, "ad_counter_rotate", 0);
        current_count_ad = current_count_ad + 1;
        AppUtils.savePrefInt(context, "ad_counter_rotate", current_count_ad);
    }

    /**
     * This function is used to check whether the rotate ad can be shown this time
     * and resets the rotate counters when needed
     *
     * @param context context of the calling activity
     */

    public static boolean canShowRotateAd(Context context) {
        try {
            // The target falls back to rotate_position, which defaults to 7, until a target has
            // been stored.
            int rotate_ad_counter = AppUtils.getPrefInt(context, "rotate_ad_counter", 0);
            int rotate_position = AppUtils.getPrefInt(context, "rotate_position", 7);

            int ad_counter = AppUtils.getPrefInt(context, "ad_counter_rotate", 0);
            int rotate_ad_count = AppUtils
                    .getPrefInt(context, "rotate_ad_count", rotate_position);

            Logger.debug(TAG, "canShowRotateAd #######################################");
            Logger.debug(TAG, "canShowRotateAd rotate_ad_counter:" + rotate_ad_counter);
            Logger.debug(TAG, "canShowRotateAd rotate_position:" + rotate_position);
            Logger.debug(TAG, "canShowRotateAd ad_counter:" + ad_counter);
            Logger.debug(TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);

            // This test compares the ad counter with rotate_position itself, not with the drawn
            // target, and it runs before the overflow test, so when both hold the ad is allowed.
            // Both counters reset and a new target is drawn the same way initProgressAdCounters
            // draws one.
            if (ad_counter == rotate_position) {
                AppUtils.savePrefInt(context, "rotate_ad_counter", 0);
                AppUtils.savePrefInt(context, "ad_counter_rotate", 0);
                if (rotate_position > 3) {
                    AppUtils.savePrefInt(context, "rotate_ad_count", randomInRange(rotate_position - 2, rotate_position));
                } else {
                    AppUtils.savePrefInt(context, "rotate_ad_count", randomInRange(1, rotate_position));
                }
                int check_rotate_ad_count = AppUtils.getPrefInt(context, "rotate_ad_count", 0);
                Logger.debug(TAG, "canShowRotateAd set after rotate_ad_count:" + check_rotate_ad_count);
                // Allow ad to show this time
                return true;
            } else if (rotate_ad_counter >= rotate_position) {
                // The third branch never clears rotate_ad_counter, so it reaches rotate_position
                // after that many increments since the last full reset. At that point both
                // counters reset, a new target is drawn, and no ad is shown.
                AppUtils.savePrefInt(context, "rotate_ad_counter", 0);
                AppUtils.savePrefInt(context, "ad_counter_rotate", 0);
                if (rotate_position > 3) {
                    AppUtils.savePrefInt(context, "rotate_ad_count", randomInRange(rotate_position - 2, rotate_position));
                } else {
                    AppUtils.savePrefInt(context, "rotate_ad_count", randomInRange(1, rotate_position));
                }
                int check_rotate_ad_count = AppUtils.getPrefInt(context, "rotate_ad_count", 0);
                Logger.debug(TAG, "canShowRotateAd set without rotate_ad_count:" + check_rotate_ad_count);
                // Do not allow ad to show this time
                return false;
            } else {
                int check_ad_counter = AppUtils.getPrefInt(context,
                        "ad_counter_rotate", 0);
                Logger.debug(TAG, "canShowRotateAd check ad_counter:"
                        + check_ad_counter);
                // Trace with position 7 and a drawn target of 5. After five increments both
                // counters are 5, so the first two tests fail and this one passes: true is
                // returned, the ad counter restarts and the target becomes 8. Two increments later
                // rotate_ad_counter is 7, so the second test resets everything and returns false.
                if (check_ad_counter >= rotate_ad_count) {
                    AppUtils.savePrefInt(context, "ad_counter_rotate", 0);
                    // rotate_ad_counter is never below the ad counter, and the second test runs
                    // before this one. A target of position + 1 therefore keeps this branch from
                    // firing again before the next full reset.
                    AppUtils.savePrefInt(context, "rotate_ad_count", rotate_position + 1);
                    int check_rotate_ad_count = AppUtils.getPrefInt(context, "rotate_ad_count", 0);
                    Logger.debug(TAG, "canShowRotateAd set rotate rotate_ad_count:" + check_rotate_ad_count);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public static void removeFromDownloads(Context context, File deleteFile) {
        try {
            // The gallery is told about the deletion every time this runs, even when the file was
            // missing or delete() failed.
            if (deleteFile.exists()) {
                Logger.debug("removeFromDownload", "exists");
                if (deleteFile.delete()) {
                    Logger.debug("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.debug("removeFromDownload", " file not exist to delete from download folder");
            }

            notifyGalleryDeleted(context, deleteFile);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void notifyGalleryDeleted(Context context, File file) {
        try {
            // The application object must be this app's MyApplication. Any other type throws
            // ClassCastException, which is logged and ignored, as are errors inside the refresh.
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.refreshdeleteGallery(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void notifyGalleryAdded(Context context, File file) {
        try {
            // Same cast and error handling as notifyGalleryDeleted, for a newly added file.
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.refreshGallery(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static ContextThemeWrapper createDialogThemeWrapper(Activity activity) {
        // Uses the Holo light dialog theme from API 11 on, and the plain light no-title theme
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            return new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a card mounted read-only reports false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasFileContaining(Context context, String filename) {
        // Looks in the named folder at the external storage root, not in the Pictures location
        // that saveBitmap tries first. The test is a substring match on each absolute path, so
        // folder names in the path take part too, and the first hit in listing order wins.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Girls Tattoo Maker");

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (path.contains(filename)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String findFileContaining(Context context, String filename) {
        // Same search as hasFileContaining, but it returns the matching path, or null when nothing
        // matches or the folder is absent.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Girls Tattoo Maker");

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (path.contains(filename)) {
                    return path;
                }
            }
        }
        return null;
    }

    public static int countUnderscores(String name) {
        // loadSavedImages uses this count to accept only names with exactly two underscores.
        int count = 0;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '_')
                count++;
        }
        return count;
    }

    public static ArrayList<ImageData> loadSavedImages() {
        ArrayList<ImageData> list = new ArrayList<ImageData>();

        if (isSdCardMounted()) {
            // Lists the folder under AppConstants.ROOT_PATH, the same one prepareSdCardDirectory
            // creates. An empty list comes back when storage is not mounted or the folder is
            // absent.
            File file = new File(AppConstants.ROOT_PATH,
                    "Girls Tattoo Maker");

            if (file.isDirectory()) {
                File[] files = file.listFiles();

                for (int j = 0; j < files.length; j++) {
                    ImageData data = new ImageData();
                    String path = files[j].getAbsolutePath();
                    if (path.contains("Girls Tattoo Maker")) {

                        String name = "" + files[j].getName();

                        int val = countUnderscores(name);

                        // Only names of the form prefix_id_name.jpg are taken. For example,
                        // "img_42_rose.jpg" splits into "img", "42" and "rose.jpg", which gives id
                        // "42" and file "rose". Names with more or fewer underscores are skipped.
                        if (val == 2) {
                            String[] split = name.split("_", 3);
                            String id = split[1];
                            String fileName = split[2].replace(".jpg", "");
                            if (id != null && fileName != null) {
                                data.id = id;
                                data.file = fileName;
                                data.sdcardPath = files[j].getAbsolutePath();
                                data.lastModified = files[j].lastModified();
                                list.add(data);
                            }
                        }
                    }

                }

                // Orders by lastModified descending so the newest file comes first. Equal times
                // keep their listing order because Collections.sort is stable.
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByModified((ImageData) o1, (ImageData) o2);
                    }

                    public int compareByModified(ImageData o1, ImageData o2) {
                        if (o1.lastModified < o2.lastModified) {
                            return 1;
                        } else if (o1.lastModified == o2.lastModified) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
            }
        }

        return list;
    }

    /**
     * This function is used to get the list of images saved by the app, newest first
     *
     * @return list of saved images from the app's picture folder
     */
    public static ArrayList<FrameData> loadSavedFrames() {

        ArrayList<FrameData> list = new ArrayList<FrameData>();

        // Used as the fallback root if the folder in the public Pictures directory cannot be
        // created.
        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girls Tattoo Maker");

        // result ends true when a folder exists or was made. If creating it under Pictures fails,
        // the folder at the storage root is used, and its mkdirs result decides.
        boolean result = true;
        if (!file.exists()) {
            result = file.mkdirs();
            if (!result) {
                Logger.debug("savePicture", file + " not success");
                result = true;
                file = new File(storageRoot, "Girls Tattoo Maker");
                if (!file.exists()) {
                    result = file.mkdirs();
                }
            }
        }

        if (result && file.isDirectory()) {

            File[] files = file.listFiles();

            for (int j = 0; j < files.length; j++) {
                FrameData data = new FrameData();
                String path = files[j].getAbsolutePath();

                Logger.debug(TAG, "path:" + path);

                // Only files whose own name starts with the folder's name are treated as saved
                // frames.
                if (path.contains("Girls Tattoo Maker") && files[j].getName().startsWith("Girls Tattoo Maker")) {
                    data.sdcardPath = files[j].getAbsolutePath();
                    data.lastModified = files[j].lastModified();
                    list.add(data);
                }
            }


            // Newest first by lastModified, the same ordering loadSavedImages uses.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((FrameData) o1, (FrameData) o2);
                }

                public int compareByModified(FrameData o1, FrameData o2) {
                    if (o1.lastModified < o2.lastModified) {
                        return 1;
                    } else if (o1.lastModified == o2.lastModified) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });
        }
        return list;
    }


    /**
     * This function is used to return a random number in given range.
     *
     * @param min               minimum number in range.
     * @param max               maximum number in range.
     */
    public static int randomInRange(int min, int max) {
        // A value in [min, max + 1) is rounded to the nearest int and clamped to max. For min 5
        // and max 7, values below 5.5 give 5, values from 5.5 to 6.5 give 6, and values from 6.5
        // up to 8 give 7.
        int rnd = Math.round((float) (min + Math.random() * ((max - min) + 1)));
        if (rnd >= max) {
            rnd = max;
        }
        return rnd;
    }

    /**
     * This function is used to join image ids.
     *
     * @param list the array list with image ids to be joined in comma seperated string.
     */
    public static String joinImageIds(ArrayList<ImageData> list) {
        // Each id is trimmed and the ids are joined with commas, then every remaining space is
        // removed: ids " 12" and "3 4" give "12,34". An empty list yields an empty string, and a
        // null id throws.
        StringBuilder builder = new StringBuilder();
        for (ImageData image : list) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(image.id.trim());
        }
        String mergeds = builder.toString().replace(" ", "");
        Logger.debug("A", "" + mergeds);
        return mergeds;
    }

    /**
     * This function is used to join image ids.
     *
     * @param list the array list with image ids to be joined in comma seperated string.
     */
    public static String joinImageIdsCopy(ArrayList<ImageData> list) {
        // Same join as joinImageIds; only the log tag differs.
        StringBuilder builder = new StringBuilder();
        for (ImageData image : list) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(image.id.trim());
        }
        String mergeds = builder.toString().replace(" ", "");
        Logger.debug("B", "" + mergeds);
        return mergeds;
    }

    /**
     * This method is used to compute the next notification time for AlarmManager based on repeated time settings
     */
    public static long computeNextAlarmTime(int freq) {
        // The value from AppConstants.DEFAULT_ALARM_TIME is returned if any step below throws.
        long time = AppConstants.DEFAULT_ALARM_TIME;
        try {

            Logger.debug(TAG, "freq:" + freq);
            Calendar endCal = Calendar.getInstance();
            Date tday = endCal.getTime();
            // Moves freq days ahead of now, then sets a random hour from 6 to 18 and a random
            // minute from 1 to 59. For example, freq 2 gives a moment two days on between 06:01
            // and 18:59. With freq 0 the chosen time of day may already have passed.
            endCal.add(Calendar.DAY_OF_YEAR, freq);
            int hour = AppUtils.randomInRange(6, 18);
            int minute = AppUtils.randomInRange(1, 59);
            endCal.set(Calendar.HOUR_OF_DAY, hour);
            endCal.set(Calendar.MINUTE, minute);
            endCal.set(Calendar.SECOND, 0);       // TO reflect minutes change in datetime
            endCal.set(Calendar.MILLISECOND, 0);  // TO reflect minutes change in datetime

            Date endTime = null;
            endTime = endCal.getTime();
            // The 12-hour pattern is used only for the log lines; the result is the calendar's
            // epoch milliseconds.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
            String todayText = df.format(tday);
            String endTimeText = df.format(endTime);

            Logger.debug(TAG, todayText);
            Logger.debug(TAG, endTimeText);

            time = endTime.getTime();

        } catch (Exception e) {
            Logger.logException(e);
        }

        return time;
    }

    public static void updateAlarmState(boolean isStartAlarm, Context context) {
        // The stored repeat setting is read only for logging and has no effect on which branch
        // runs.
        String secs = AppUtils.getPrefString(context, "REPEAT_TIME", "N/A");

        Logger.debug(TAG, "notification service previous repeated " + secs);
        if (isStartAlarm) {
            restartAlarm(context);
        } else {
            stopAlarm(context);
        }
    }

    public static void restartAlarm(Context context) {
        stopAlarm(context);// stop any previous one is running
        startAlarm(context);
    }

    public static void startAlarm(Context context) {
        try {
            // A fresh AlarmReceiver is built just to call setAlarm; any failure is logged at debug
            // level and ignored.
            com.android.alarmservice.AlarmReceiver alarmReceiver = new com.android.alarmservice.AlarmReceiver();
            alarmReceiver.setAlarm(context);
        } catch (Exception e) {
            Logger.debug(TAG, "In Stop Profile " + e.toString());
        }
    }

    public static void stopAlarm(Context context) {
        try {
            // A fresh receiver is also built for cancelling; a failure is logged and ignored.
            com.android.alarmservice.AlarmReceiver alarmReceiver = new com.android.alarmservice.AlarmReceiver();
            alarmReceiver.cancelAlarm(context);
            Logger.debug(TAG, "after stoping : Alarm is not active");
        } catch (Exception e) {
            Logger.debug(TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * This method is used to find the date different in days between two given date in format YYYY-MM-DD
     */

    public static int daysBetween(String startDate, String endDate) {
        // Both dates are parsed as local midnight, and the millisecond gap is divided by
        // 86,400,000 with truncation toward zero. If the start is two days before the end,
        // 172,800,000 / 86,400,000 = 2, and an end before the start gives a negative count.
        // Unparseable input is logged and counts as 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);
            if (date1 != null && date2 != null) {
                return (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
            } else {
                return 0;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return 0;
    }

    public static String reformatDate(String dateString, String srcFormat, String dstFormat) {

        // Parses with srcFormat and prints with dstFormat, both in the default locale.
        // SimpleDateFormat parses leniently by default, so an out-of-range field rolls over
        // instead of failing. Any failure yields an empty string.
        SimpleDateFormat srcFormatter = new SimpleDateFormat(srcFormat, Locale.getDefault());
        Date date;

        String rtnDate;
        try {
            date = srcFormatter.parse(dateString);

            SimpleDateFormat dstFormatter = new SimpleDateFormat(dstFormat, Locale.getDefault());
            rtnDate = dstFormatter.format(date);
        } catch (Exception e) {
            Logger.logException(e);
            rtnDate = "";
        }
        return rtnDate;

    }

    public static String formatDate(long milliseconds, String pattern) {

        // Formats epoch milliseconds in the default locale and time zone. An invalid pattern
        // throws from the constructor above the try, so that error reaches the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            Date resultdate = new Date(milliseconds);
            return sdf.format(resultdate);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static int countNonSystemApps(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Counts installed packages that do not have FLAG_SYSTEM set, and returns 0 on any
            // failure.
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            int count = 0;
            for (ApplicationInfo app : apps) {
                if (isSystemApp(app) == false) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    private static boolean isSystemApp(ApplicationInfo app) {
        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        // Same test as isSdCardMounted.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getDataFreeSpace() {
        String result = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Block size and count are widened to long before they are multiplied, so large
            // volumes do not overflow int. Available blocks are the space usable by apps.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long total = availableBlocks * blockSize;
            result = formatSize(total);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String getDataTotalSpace() {
        String result = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // getBlockCount gives all blocks, so this is the volume's total size rather than its
            // free space.
            long availableBlocks = stat.getBlockCount();
            long total = availableBlocks * blockSize;
            result = formatSize(total);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String getExternalFreeSpace() {
        String result = "";
        try {
            // Returns an empty string when external storage is not mounted, the same value used
            // for errors.
            if (isExternalStorageMounted() == false) {
                return "";
            }
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long total = availableBlocks * blockSize;
            result = formatSize(total);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String getExternalTotalSpace() {
        String result = "";
        try {
            if (isExternalStorageMounted() == false) {
                return "";
            }
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getBlockCount();
            long total = availableBlocks * blockSize;
            result = formatSize(total);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String formatSize(long size) {
        String result = "";
        try {
            String suffix = null;

            // Scales bytes to KB and then MB by whole divisions of 1024, truncating, with no GB
            // step. For example, 5,368,709,120 bytes becomes 5,242,880 KB and then 5120 MB,
            // printed as "5,120MB". A value under 1024 gets no suffix, so 512 prints "512".
            if (size >= 1024) {
                suffix = "KB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "MB";
                    size /= 1024;
                }
            }

            StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

            // Inserts a comma every three digits counted from the right, so "5242880" becomes
            // "5,242,880".
            int commaOffset = resultBuffer.length() - 3;
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',');
                commaOffset -= 3;
            }

            if (suffix != null) resultBuffer.append(suffix);

            result = resultBuffer.toString();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return result;
    }


    /**
     * This function is used to check whether the app has permission to write on sdcard
     * @param context current activity context
     * @return true if permission granted
     */

    public static boolean hasWriteStoragePermission(Context context) {
        // The platform check is compared with PERMISSION_GRANTED; any other result means false.
        int result = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This function is used to define the directory for saving images.
     * @param activity_this the current context of this activity
     * @param forceDir true to force check again
     * @return The app working directory path string.
     */
    public static String prepareSdCardDirectory(final Activity activity_this, final boolean forceDir) {
        // dirPath stays empty unless storage is mounted, write permission is granted and the
        // folder exists by the end. An empty return tells the caller that no folder is usable.
        String dirPath = "";
        File file;
        File base;

        Logger.debug(TAG, "canReadWritePermission");

        if (isSdCardMounted() && AppUtils.hasWriteStoragePermission(activity_this)) {
            Logger.debug(TAG, "isSDcardMounted && hasExternalStoragePermission");

            file = new File(AppConstants.ROOT_PATH,
                    "Girls Tattoo Maker");

            Logger.debug(TAG, "External Storage: " + file.getAbsolutePath());
            // Creation is tried twice on fresh File objects for the same path. Failures are only
            // logged, and the existence test that follows decides the result.
            if (!file.exists()) {
                Logger.debug(TAG, "!file.exists() try 1");
                if (!file.mkdirs()) {
                    Logger.debug(TAG, "Problem creating wallpaper folder");
                }
            }

            base = new File(AppConstants.ROOT_PATH,
                    "Girls Tattoo Maker");
            if (!base.exists()) {
                Logger.debug(TAG, "!file.exists() try 2");
                if (!base.mkdirs()) {
                    Logger.debug(TAG, "Problem creating wallpaper folder");
                }
            }

            base = new File(AppConstants.ROOT_PATH,
                    "Girls Tattoo Maker");
            if (base.exists()) {
                dirPath = base.getAbsolutePath();
                Logger.debug(TAG, "External Storage dirPath: " + dirPath);
            }

            // The prompt appears only when the storage root exists but the folder still does not,
            // and only if forceDir is set. dirPath is already fixed by then, so the method returns
            // empty before the user answers.
            File rootDir = new File(AppConstants.ROOT_PATH);
            if (rootDir.exists()) {
                if (!base.exists()) {
                    if (forceDir) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createDialogThemeWrapper(activity_this));
                            builder.setMessage(R.string.sdcard_scan_message);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.btn_sdcard_scan,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                if (dialog != null)
                                                    dialog.dismiss();
                                                // Opens the storage settings screen; the result
                                                // comes back to activity_this under
                                                // AppConstants.REQUEST_CODE_SDCARD_SCAN.
                                                Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                activity_this.startActivityForResult(intent, AppConstants.REQUEST_CODE_SDCARD_SCAN);
                                            } catch (Exception e) {
                                                Logger.reportException(activity_this, "CreateDir", e);
                                            }
                                        }
                                    });
                            builder.setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (dialog != null)
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    Logger.logException(e);
                                                }
                                        }
                                    });
                            AlertDialog dlg = builder.create();
                            dlg.show();
                            // The buttons are tinted after show() because AlertDialog creates them
                            // only then. A colour string that Color.parseColor rejects throws, and
                            // the catch below logs it.
                            String color = AppUtils.getPrefString(activity_this,
                                    "APP_COLOR_THEME",
                                    "#212121");
                            int clr = Color.parseColor(color);
                            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(clr);
                            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(clr);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        }
        return dirPath;
    }


    /**
     * This function is used to save image after crop and auto erase for temporary saving
     *
     * @param context context is current activity context
     * @param cropped_bitmap bitmap to be saved
     * @param flag index appended to the saved file name
     * @return the absolute path of saved file, or null when it could not be written
     */


    public static String saveAutoEraseCrop(Context context, Bitmap cropped_bitmap, int flag) {
        // APP_DATA_PATH is joined here without a separator, so it must end with one.
        File mediaStorageDir = new File(AppConstants.APP_DATA_PATH + "Temp/AutoErase");

        if (!mediaStorageDir.exists()) {
            // The mkdirs result is not checked. If the folder is still missing, the
            // FileOutputStream below throws FileNotFoundException and null is returned.
            mediaStorageDir.mkdirs();
        }

        // Each flag value maps to one file, so saving with the same flag overwrites the earlier
        // image. PNG is lossless, and the quality value is ignored for it.
        String file_path = mediaStorageDir.getPath() + "/cropped_" + flag + ".png";

        Logger.debug(TAG, "file_path: " + file_path);

        try {
            FileOutputStream fos = new FileOutputStream(file_path);
            boolean written = cropped_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The stream is closed before the result is checked. compress returns false when it
            // could not encode the bitmap.
            if (!written) {
                return null;
            }
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            Logger.debug(TAG, "FileNotFoundException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger.logException(e);
            Logger.debug(TAG, "IOException " + e.getMessage());
            return null;
        }
        return file_path;
    }

    /**
     * This function is used to save image after crop for temporary saving
     *
     * @param context context is current activity context
     * @param cropped_bitmap bitmap to be saved
     * @return the absolute path of saved file
     */

    public static String saveMyWork(Context context, Bitmap cropped_bitmap) {
        File mediaStorageDir = new File(AppConstants.APP_DATA_PATH + "stickers/00_my Work");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // The name uses whole seconds since the epoch, so two saves within one second write to the
        // same file. The extension is .data but the contents are PNG.
        String file_path = mediaStorageDir.getPath() + "/cropped_" + System.currentTimeMillis() / 1000 + ".data";

        Logger.debug(TAG, "file_path: " + file_path);

        try {
            FileOutputStream fos = new FileOutputStream(file_path);
            cropped_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The sticker picker shows each category by its file ending in thumb.data: here the latest work.
            fos = new FileOutputStream(mediaStorageDir.getPath() + "/thumb.data");
            cropped_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            Logger.debug(TAG, "FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            Logger.logException(e);
            Logger.debug(TAG, "IOException " + e.getMessage());
        }
        // The path is returned whatever the writes did, including when one of them threw.
        return file_path;
    }

    /**
     * This function is used to save image after crop for temporary saving
     *
     * @param context context is current activity context
     * @param cropped_bitmap bitmap to be saved
     * @return the absolute path of saved file
     */

    public static String saveCroppedCache(Context context, Bitmap cropped_bitmap) {
        File mediaStorageDir = new File(AppConstants.APP_DATA_PATH);

        // null when the app data folder can't be made
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String file_path = mediaStorageDir.getPath() + "/cropped.data";
            File file = new File(file_path);
            // Any earlier cropped.data is removed first, so this fixed name only ever holds the
            // latest crop.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file_path);
                cropped_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Logger.logException(e);
                Logger.debug(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                Logger.logException(e);
                Logger.debug(TAG, "IOException " + e.getMessage());
            }
            return file_path;
        }
        return null;
    }

    /**
     * This function is used to capture framelayout as bitmap
     *
     * @param layout
     * @return Bitmap
     */

    public static Bitmap captureLayout(FrameLayout layout) {
        try {
            // Builds the drawing cache, passes it to Bitmap.createBitmap, then destroys the cache
            // and turns caching off again. If no cache can be built, the copy throws and null is
            // returned.
            layout.setDrawingCacheEnabled(true);
            layout.buildDrawingCache();
            Bitmap bmp = Bitmap.createBitmap(layout.getDrawingCache());
            layout.destroyDrawingCache();
            layout.setDrawingCacheEnabled(false);
            return bmp;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;

    }


    /**
     * This function is used to capture an ImageView as bitmap
     *
     * @param view the view to be captured
     */

    public static Bitmap captureView(ImageView view) {
        try {
            // Same steps as captureLayout, for an ImageView.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
            return bmp;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public static String saveBitmap(Context context, Bitmap bitmap,
                                    String fileWithoutExt, int compression, String ext) {
        String storageRoot = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Tries the folder in the public Pictures directory first. If it is missing and cannot be
        // made, the folder at the storage root is used, and only a failed mkdirs there stops the
        // save.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girls Tattoo Maker");

        boolean result = true;
        if (!file.exists()) {
            result = file.mkdirs();
            if (!result) {
                Logger.debug("savePicture", file + " not success");
                result = true;
                file = new File(storageRoot, "Girls Tattoo Maker");
                if (!file.exists()) {
                    result = file.mkdirs();
                }
            }
        }

        if (result) {
            Logger.debug("savePicture", file + " is success");
            // An existing file with this name is written over.
            File imageFile = new File(file, fileWithoutExt + "." + ext);
            try {
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }

                FileOutputStream fout = new FileOutputStream(imageFile);
                try {

                    // ext chooses the encoder regardless of case: "jpg" gives JPEG, while "png"
                    // and every other value give PNG. The file name still uses ext as given.
                    // compression is the 0 to 100 quality, which PNG ignores.
                    if (ext.equalsIgnoreCase("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, compression, fout);
                    } else if (ext.equalsIgnoreCase("jpg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, compression, fout);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, compression, fout);
                    }

                    fout.close();
                    // The gallery is refreshed only after a successful close, and the returned
                    // string is the File's path as built.
                    AppUtils.notifyGalleryAdded(context, imageFile);

                    return imageFile.toString();
                } catch (Exception e) {
                    Logger.debug("savePicture", "cannot save picture");
                    Logger.reportException(context, "savePicture", e);
                    return null;
                }

            } catch (IOException e) {
                Logger.debug("savePicture", "cannot save picture");
                Logger.reportException(context, "savePicture", e);
                return null;
            }
        }

        Logger.debug("savePicture", file + " not success");
        return null;
    }


    public static void showToastViaApp(Activity activity, String message) {
        try {
            // Shows the toast through MyApplication.showToast. A wrong application type or any
            // other failure is logged, and no toast appears.
            MyApplication app = (MyApplication) activity.getApplicationContext();
            app.showToast(activity, message);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static ContextThemeWrapper createContextThemeWrapper(Context context) {
        // Same theme choice as createDialogThemeWrapper, for any Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            return new ContextThemeWrapper(context,
                    android.R.style.Theme_Light_NoTitleBar);
        }
    }

    public static void showToastMessage(Context context, String message) {
        ContextThemeWrapper wrapper = AppUtils
                .createContextThemeWrapper(context);

        // Toast.makeText needs a thread with a Looper, so callers must be on such a thread,
        // usually the main one.
        Toast.makeText(wrapper, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Function saves the temp image uri.
     * @param context Current activity context.
     * @param fileName Name of the file to be saved
     * @return Absolute url of the saved file, or null when it could not be saved
     */

    public static String saveTempImageUri(Context context, Bitmap tempBitmap, String fileName) {
        // Without write permission nothing is written and null is returned. APP_DATA_PATH is
        // joined directly, so it must end with a separator.
        if (AppUtils.hasWriteStoragePermission(context)) {
            String rootpath = AppConstants.APP_DATA_PATH;
            File dir = new File(rootpath + "Temp/TempImage/");
            // The mkdirs result is ignored; a folder that is still missing shows up as an
            // exception in the try, which returns null.
            dir.mkdirs();
            String imagename = "Image_" + fileName + ".png";
            File file = new File(dir, imagename);
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                boolean written = tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                if (!written) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return "file://" + file.getAbsolutePath();
        }
        Logger.debug(TAG, "Storage Permission Denied");
        return null;
    }


    public static void clearTempDir() {
        String rootpath = AppConstants.APP_DATA_PATH;
        // Deletes the whole Temp tree, including the AutoErase and TempImage folders the save
        // helpers write to. The result of deleteRecursive is discarded.
        File file = new File(rootpath + "Temp/");
        deleteRecursive(file);
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        // Null gives false, and a missing path counts as already deleted and gives true. A plain
        // file passed at the top gives false and is not deleted. Inside a directory, files are
        // deleted and subfolders are recursed, and the first failure stops the walk, leaving later
        // entries in place.
        if (fileOrDirectory == null) {
            return false;
        }
        if (!fileOrDirectory.exists()) {
            return true;
        }
        if (!fileOrDirectory.isDirectory()) {
            return false;
        }
        String[] list = fileOrDirectory.list();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File entry = new File(fileOrDirectory, list[i]);
                if (entry.isDirectory()) {
                    if (!deleteRecursive(entry))
                        return false;
                } else {
                    if (!entry.delete())
                        return false;
                }
            }
        }
        // Reached only once every entry is gone; this delete decides the method's result.
        boolean deleted = fileOrDirectory.delete();
        Logger.info(TAG, "Temp Image Dir Deleted :- " + deleted);
        return deleted;
    }

    /**
     * This function is used to initialise the ImageLoader with a disk cache in the app folder,
     * falling back to a configuration without that disk cache if the first try fails.
     * @param context current activity context
     * @return the imageloader instance if initialised
     */

    public static ImageLoader initImageLoaderSafe(Context context) {
        ImageLoader imageLoader = null;
        try {
            // No isInited check is made here. The disk cache lives in a folder named after the app
            // at the storage root, RGB_565 uses 2 bytes per pixel instead of 4, and views are not
            // cleared before loading.
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Girls Tattoo Maker");
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
            // If the first setup throws, a second configuration without the custom disk cache is
            // tried, which leaves the library's default disk cache in use. A failure there is
            // ignored, and the loader obtained so far, possibly null, is returned.
            try {
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
            } catch (Exception ex) {

            }
        }
        return imageLoader;
    }


    /**
     * Shuffles the given FontModel list in place and returns it.
     */
    public static ArrayList<FontModel> shuffleFonts(ArrayList<FontModel> fonts) {
        // Fisher-Yates shuffle in place: position i swaps with a random index from i to n-1, so
        // each ordering is equally likely for a uniform nextInt. An empty list comes back
        // unchanged. The first nextInt() result is discarded.
        int n = fonts.size();
        Random random = new Random();
        random.nextInt();
        for (int i = 0; i < n; i++) {
            int change = i + random.nextInt(n - i);
            swapItems(fonts, i, change);
        }
        return fonts;
    }

    /**
     * Swap A FontModel from input array on position i whit A FontModel from the same array on position j
     *
     * @param fonts - array of FontModel objects
     * @param i     - index of the first of the two items to be swapped
     * @param j     - index of the second of the two items to be swapped
     */

    private static void swapItems(ArrayList<FontModel> fonts, int i, int j) {
        // When i equals j both sets write the same item back, so the list is unchanged.
        FontModel temp = fonts.get(i);
        fonts.set(i, fonts.get(j));
        fonts.set(j, temp);
    }
}
