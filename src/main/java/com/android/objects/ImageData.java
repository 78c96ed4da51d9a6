package com.android.objects;

/**
 * One picture: an item of the server's image lists (Gson model), or a file saved on the sd card.
 */
public class ImageData {
    public String id;
    /**
     * Server items fill id and file, saved files fill sdcardPath and lastModified.
     */
    public String file;
    public String sdcardPath;
    public long lastModified;
}
