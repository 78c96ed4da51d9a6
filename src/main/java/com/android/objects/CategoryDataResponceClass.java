package com.android.objects;

import java.util.ArrayList;

/**
 * The server's how-to-draw category list (Gson model); statuscode 1 = ok.
 */
public class CategoryDataResponceClass {
    public int statuscode;
    /**
     * Gson leaves this null when the answer lacks it, so check it with statuscode.
     */
    public CategoryMainInfoClass categoryMainInfoClass;

    public static class CategoryMainInfoClass {
        public ArrayList<CategoryInfoClass> categoryInfoClasses;
    }
}
