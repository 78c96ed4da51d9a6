package com.android.objects;

import java.util.ArrayList;

/**
 * One how-to-draw category (Gson model). name is the server's "<level>-<words>"; category and type
 * are filled in by the app; steps lists the step pictures and the thumbnail.
 */
public class CategoryInfoClass {
    public String name;
    /**
     * Not sent by the server; null until the app fills them in.
     */
    public String category;
    public String type;
    public Steps steps;

    public static class Steps {
        public ArrayList<String> images;
        public String thumb_image;
    }
}
