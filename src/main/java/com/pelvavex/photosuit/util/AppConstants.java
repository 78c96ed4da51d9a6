/*
 * Holds only compile-time values, plus paths computed once from the external storage directory
 * when the class is first loaded. Aliases are plain assignments of one base constant, so changing
 * a base value moves every alias with it, whereas a new name given its own literal would split
 * what screens read and write.
 */
package com.pelvavex.photosuit.util;

import android.app.AlarmManager;
import android.os.Environment;

/**
 * Preference keys, folders, extras and request codes shared by the screens. Where screens name one
 * thing differently, the names carry one value, so that what one screen writes the other reads.
 */
public class AppConstants {

    // Server says the service is off
    public static final String NO_SERVICE_KEY = "no_service";
    /**
     * All three aliases read and write the same preference, so a flag stored under one is seen
     * under the others.
     */
    public static final String PREF_SERVICE_UNAVAILABLE = NO_SERVICE_KEY;
    public static final String PREF_NO_SERVICE_FLAG = NO_SERVICE_KEY;
    public static final String KEY_SERVICE_UNAVAILABLE = NO_SERVICE_KEY;

    // Server says ads are off
    public static final String AD_DISABLED_KEY = "ads_disabled";
    /**
     * Six names share one key, so a screen checking interstitials and one checking banners see the
     * same flag.
     */
    public static final String PREF_AD_VIEW_DISABLED = AD_DISABLED_KEY;
    public static final String PREF_INTERSTITIAL_DISABLED = AD_DISABLED_KEY;
    public static final String PREF_AD_DISABLED = AD_DISABLED_KEY;
    public static final String PREF_ADS_DISABLED = AD_DISABLED_KEY;
    public static final String PREF_AD_REMOVED = AD_DISABLED_KEY;
    public static final String KEY_ADS_REMOVED = AD_DISABLED_KEY;
    /**
     * These two have their own keys and are not aliases of the ads flag.
     */
    public static final String PREF_HIDE_AD_ON_EXIT = "hide_ad_on_exit";
    public static final String not_showing_progress_only = "not_showing_progress_only";

    // Ad unit ids from the server
    public static final String ADMOB_BANNER_KEY = "admob_banner_id";
    /**
     * Banner, interstitial and native unit ids each have one key, and every alias under a base
     * selects the same stored id.
     */
    public static final String Banner_id = ADMOB_BANNER_KEY;
    public static final String BANNER_AD_UNIT_KEY = ADMOB_BANNER_KEY;
    public static final String AD_UNIT_KEY = ADMOB_BANNER_KEY;
    public static final String FB_BANNER_KEY = "fb_banner_id";
    public static final String FB_Banner_id = FB_BANNER_KEY;
    public static final String ADMOB_INTERSTITIAL_KEY = "admob_interstitial_id";
    public static final String VIDEO_Intersil = ADMOB_INTERSTITIAL_KEY;
    public static final String FB_INTERSTITIAL_KEY = "fb_interstitial_id";
    public static final String Inters_id = FB_INTERSTITIAL_KEY;
    public static final String FB_NATIVE_KEY = "fb_native_id";
    public static final String FACEBOOK_NATIVE_AD_KEY = FB_NATIVE_KEY;

    // Folders: the sd card root, and the app's data folder under it (practice pictures, stickers, temp files)
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * Ends with a slash, so a file name can be appended directly; each alias below is the same
     * string.
     */
    public static final String STORAGE_ROOT = ROOT_PATH + ".photosuit/";
    public static final String STORAGE_PATH = STORAGE_ROOT;
    public static final String storageRoot = STORAGE_ROOT;
    public static final String basePath = STORAGE_ROOT;
    public static final String APP_DATA_PATH = STORAGE_ROOT;

    // Extras
    public static final String EXTRA_IMAGE_PATH = "image_path";
    /**
     * Extras written under one alias are found under the others; EXTRA_PATH is a different key.
     */
    public static final String imagePathExtra = EXTRA_IMAGE_PATH;
    public static final String image_path = EXTRA_IMAGE_PATH;
    public static final String EXTRA_PATH = "path";

    // Request codes (permission and activity)
    public static final int PRACTICE_REQUEST = 201;
    /**
     * Codes 201 to 208 are distinct, so a result can be told apart whichever alias made the
     * request, but the aliases of one code cannot be told apart from each other.
     */
    public static final int PERMISSION_PRACTICE = PRACTICE_REQUEST;
    public static final int REQUEST_PRACTICE = PRACTICE_REQUEST;
    public static final int CAMERA_REQUEST = 202;
    public static final int PERMISSION_CAMERA = CAMERA_REQUEST;
    public static final int REQUEST_CAMERA_PERMISSION = CAMERA_REQUEST;
    public static final int CAMERA_PERMISSION_REQUEST = CAMERA_REQUEST;
    public static final int GALLERY_REQUEST = 203;
    public static final int PERMISSION_GALLERY = GALLERY_REQUEST;
    public static final int REQUEST_GALLERY_PERMISSION = GALLERY_REQUEST;
    public static final int GALLERY_PERMISSION_REQUEST = GALLERY_REQUEST;
    public static final int READ_WRITE_PERMISSION_REQUEST = 204;
    public static final int READ_WRITE_PERMISSION = READ_WRITE_PERMISSION_REQUEST;
    public static final int READ_WRITE_REQUEST = READ_WRITE_PERMISSION_REQUEST;
    public static final int REQUEST_READ_WRITE_PERMISSION = READ_WRITE_PERMISSION_REQUEST;
    public static final int REQUEST_READ_WRITE = READ_WRITE_PERMISSION_REQUEST;
    public static final int MY_WORKS_REQUEST = 205;
    public static final int IDEAS_REQUEST = 206;
    public static final int PERMISSION_OPEN_IMAGE = 207;
    /**
     * Last of the distinct codes; a new code has to avoid 201 to 208 and the 111 that AlertHelper
     * uses for the update page.
     */
    public static final int REQUEST_CODE_SDCARD_SCAN = 208;

    /** Fallback for the next notification alarm: a day. */
    public static final long DEFAULT_ALARM_TIME = AlarmManager.INTERVAL_DAY;
}
