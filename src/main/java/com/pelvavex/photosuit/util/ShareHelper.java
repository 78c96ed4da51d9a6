package com.pelvavex.photosuit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.ImageUrlBuilder;

import java.io.File;

/**
 * Sharing and store links, and the ad ids that the server config hands out.
 */
public class ShareHelper {

    /** Request code of the store and share screens; the caller's onActivityResult clears its spinner. */
    public static final int SHARE_REQUEST = 112;

    // Ad ids: the defaults are empty, the server config fills them
    public static final String DEFAULT_AD_UNIT_ID = "";
    public static final String DEFAULT_BANNER_AD_UNIT = DEFAULT_AD_UNIT_ID;
    public static final String DEFAULT_FACEBOOK_NATIVE_AD_ID = "";
    public static final String TEST_DEVICE_1 = "25804CCDA8919CFCAD2CCD290EA4DC19";
    public static final String TEST_DEVICE_2 = "FC37AE6EC6944657780318DE877F36FC";
    public static final String TEST_DEVICE_3 = "5AC7F759E696157E9CF705B195C631D0";
    /**
     * Not final, so the values can be set at run time. Until then they hold the empty defaults
     * above.
     */
    public static String admobBannerId = "";
    public static String fbBannerId = "";
    public static String admobInterstitialId = "";
    public static String fbInterstitialId = "";
    public static String fbNativeId = "";

    // Sticker packs on the content server, index-aligned: zip name, pref key of the folder count
    // after unpacking (int), pref key of the size in MB (string)
    public static final String[] STICKER_FILE_NAMES = {"stickers1.zip", "stickers2.zip"};
    /**
     * A new pack needs an entry at the same index in all three arrays.
     */
    public static final String[] PREF_STICKER_COUNT = {"sticker_count_1", "sticker_count_2"};
    public static final String[] PREF_STICKER_SIZE_MB = {"sticker_size_mb_1", "sticker_size_mb_2"};

    /**
     * Download URL of sticker pack pos.
     */
    public static String getStickerUrl(Context context, int pos) {
        return ImageUrlBuilder.getServerUrl(context) + "stickers/" + STICKER_FILE_NAMES[pos];
    }

    /**
     * Pixel size asked for a grid thumbnail: a cell's width, the grids having two columns.
     */
    public static int getThumbnailSize(Context context) {
        // Integer division: a width of 1080 gives 540, and 1081 also gives 540.
        return AppUtils.getScreenWidth(context) / 2;
    }

    public static void openMoreApps(Activity activity) {
        openStore(activity, activity.getString(R.string.more_apps_url));
    }

    public static void rateApp(Activity activity) {
        openStore(activity, activity.getString(R.string.store_url) + activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is the store url followed by this package's name.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.store_url) + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_via)), SHARE_REQUEST);
    }

    /**
     * Sends a picture file to the app the user picks.
     */
    public static void shareImage(Activity activity, String path, String subject) {
        // The authority must match a FileProvider declared as "<package>.provider". getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Without this grant the receiving app cannot open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_via)), SHARE_REQUEST);
    }

    private static void openStore(Activity activity, String url) {
        try {
            // When no app handles the url, the error is only logged and the user sees nothing.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), SHARE_REQUEST);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
}
