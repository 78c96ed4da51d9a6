package com.android.objects;

import java.util.ArrayList;

/**
 * One page of a server image list (Gson model): statuscode (0 none, 1 ok, 2 ok with ads off,
 * 3 no service), the list's total as a number string, and the page's items.
 */
public class Category {
    public int statuscode;
    /**
     * A string, not a number; parse it before use, and expect null when missing.
     */
    public String total_count;
    public ArrayList<ImageData> imageData;
}
