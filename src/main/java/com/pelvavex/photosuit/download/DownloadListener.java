package com.pelvavex.photosuit.download;

import com.android.objects.MyQueue;

/**
 * Told, on the main thread, whether a DownloadTask saved its picture.
 */
public interface DownloadListener {
    /**
     * success is the task's result, and info is the same queue object the task was created with.
     */
    void responcedata(Boolean success, MyQueue info);
}
