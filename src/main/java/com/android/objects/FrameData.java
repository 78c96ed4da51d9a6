package com.android.objects;

/**
 * One saved work on the sd card (AppUtils.loadSavedFrames).
 */
public class FrameData {
    /**
     * Where the work is stored; lastModified is the time the loader read for it.
     */
    public String sdcardPath;
    public long lastModified;
}
