package com.pelvavex.photosuit.dialog;

/**
 * Told when the user cancels a DownloadDialog (true).
 */
public interface DialogCancelListener {
    /**
     * DownloadDialog passes only true, after it has closed itself and cancelled its task.
     */
    void responce(Boolean cancelled);
}
