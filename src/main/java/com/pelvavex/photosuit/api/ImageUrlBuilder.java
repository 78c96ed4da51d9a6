package com.pelvavex.photosuit.api;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.objects.FrameData;
import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppUtils;

import java.util.Locale;

/**
 * Builds every URL the app asks its content server (and Flickr) for. All of them derive from one
 * setting: the server address stored under PREF_SERVER_URL, whose default is R.string.server_url.
 */
public class ImageUrlBuilder {

    /**
     * Preference key of the content server's address ("http://host:port/", ending in "/").
     */
    public static final String PREF_SERVER_URL = "server_url";

    /**
     * Folder of the how-to-draw pictures under the image base URL.
     */
    private static final String MAIN_CATEGORY_NAME = "sketches";

    public static String getServerUrl(Context context) {
        return AppUtils.getPrefString(context, PREF_SERVER_URL, context.getString(R.string.server_url));
    }

    /**
     * The remote-config endpoint; buildUpdateParams are posted to it.
     */
    public static String getUpdateUrl(Context context) {
        return getServerUrl(context) + "update";
    }

    /**
     * The device's parameters sent with the config request.
     */
    public static RequestParams buildUpdateParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package", context.getPackageName());
        // Request parameters are strings here, so version code 12 is sent as "12".
        params.put("version_code", "" + AppUtils.getAppVersionCode(context));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.put("os_version", "" + Build.VERSION.SDK_INT);
        params.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        // e.g. a 1080 by 1920 screen at 480 dpi is sent as "1080x1920 480dpi".
        params.put("screen", metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.densityDpi + "dpi");
        params.put("language", Locale.getDefault().getLanguage());
        return params;
    }

    /**
     * The how-to-draw category list of the main category.
     */
    public static String getCategoryUrl(Context context) {
        return getServerUrl(context) + "categories/" + getMainCategoryName(context);
    }

    /**
     * Base of the how-to-draw pictures: base + main category + "/" + category + "/" + file.
     */
    public static String getImageBaseUrl(Context context) {
        return getServerUrl(context) + "drawing/";
    }

    public static String getMainCategoryName(Context context) {
        // The context is not used; the result is always "sketches".
        return MAIN_CATEGORY_NAME;
    }

    /**
     * Paging parameters of the image lists: items offset to offset + count - 1.
     */
    public static RequestParams buildParams(Context context, String offset, String count) {
        RequestParams params = new RequestParams();
        // Both values are sent as given, with no parsing; offset "20" with count "10" asks for
        // items 20 to 29.
        params.put("offset", offset);
        params.put("count", count);
        return params;
    }

    /**
     * The idea-image list (wallpaper screens), paged with buildParams.
     */
    public static String getImagesUrl(Context context) {
        return getServerUrl(context) + "ideas";
    }

    /**
     * The tattoo list (tattoo screens), paged with buildParams.
     */
    public static String buildPhotosUrl(Context context) {
        return getServerUrl(context) + "tattoos";
    }

    /**
     * The picture of an item at the given height in pixels. A saved item (saved true) is its own
     * file on the sd card.
     */
    public static String buildImageUrl(Context context, ImageData data, int size, boolean saved) {
        // A saved item ignores both size and the server address.
        if (saved) {
            return "file://" + data.sdcardPath;
        }
        // e.g. size 1920 and file "a.jpg" give the server address + "images/1920/a.jpg".
        return getServerUrl(context) + "images/" + size + "/" + data.file;
    }

    /**
     * The image-loader URI of a saved work.
     */
    public static String buildUri(Context context, FrameData data) {
        // Only the saved path is used; there is no server part.
        return "file://" + data.sdcardPath;
    }

    /**
     * Flickr's REST endpoint for photosets.getPhotos; its other parameters are appended by the
     * client.
     */
    public static String getFlickrUrl(Context context) {
        // Built on the same stored server address as every other URL, so this request goes
        // wherever PREF_SERVER_URL points.
        return getServerUrl(context) + "services/rest/?method=flickr.photosets.getPhotos";
    }
}
