package com.android.objects;

/**
 * One picture to download (DownloadTask), with what to do once it is saved: set it as wallpaper,
 * share it, or neither.
 */
public class MyQueue {
    public ImageData photo;
    /**
     * With both flags false the picture is only saved.
     */
    public boolean setAsWallpaper;
    public boolean isShare;
}
