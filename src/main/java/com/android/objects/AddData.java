package com.android.objects;

/**
 * One house ad of the server config (ResponceData.meta_values.addDatas): a name and a picture URL.
 */
public class AddData {
    /**
     * Gson leaves either field null when the server omits it.
     */
    public String name;
    public String image;
}
