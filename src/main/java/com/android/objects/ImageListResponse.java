package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Flickr's photosets.getPhotos answer (Gson model): one page of the photoset's photos and its total.
 */
public class ImageListResponse {
    public PhotoSet photoset;

    public static class PhotoSet {
        /**
         * The JSON key is "photo"; the annotation maps it to this differently named field.
         */
        @SerializedName("photo")
        public ArrayList<Photo> photoList;
        public int total;
    }

    public static class Photo {
        /**
         * Either URL is null when the answer leaves it out.
         */
        public String url_o;
        public String url_m;
    }
}
