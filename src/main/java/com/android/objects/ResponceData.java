/*
 * The top level carries the status and the ad switch; MetaValues nests the ad ids of both
 * networks, their ratio, delays, positions, update details and the house ad list, each in its own
 * small holder class.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The server's config answer (Gson model): status (1 or 2 ok, 3 no service), ads switch and the
 * meta values.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    /**
     * Gson fills fields by their exact names, so each name here must match its JSON key; a key
     * missing from the answer leaves 0 or null.
     */
    public static class MetaValues {
        public AdmobIds admob_ad_id;
        public FbIds fb_ad_id;
        public AdRatio ad_ratio;
        public int rate_us_count;
        public int flickr_img;
        public int blog_data;
        public int progress_delay;
        public int flip_ads_delay;
        public int rotate_data;
        public int show_progress;
        public int reload_ad_view;
        public int update_app;
        public int current_version_code;
        public String update_url;
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public ArrayList<AddData> addDatas;
    }

    public static class AdmobIds {
        public String banner;
        public String interstitial;
    }

    public static class FbIds {
        public String banner;
        public String interstitial;
        public String nativefb;
    }

    public static class AdRatio {
        public int google_ad_ratio;
        public int facebook_ad_ratio;
    }
}
