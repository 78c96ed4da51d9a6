/*
 * Downloads the sticker archive chosen by position into local storage and then unpacks it in a
 * second background task. The constructor can build a non-cancelable DownloadDialog whose positive
 * response cancels this task. onPreExecute must set the paths before doInBackground writes to
 * Ziproot. The failed flag is shared by the download, the extraction and the inner task's
 * onPostExecute, which picks onTaskFail or onTaskCompleted from it. The same dialog is dismissed
 * after the download and shown again for the extraction.
 */
package com.pelvavex.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.pelvavex.photosuit.dialog.DownloadDialog;
import com.pelvavex.photosuit.dialog.DialogCancelListener;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadStickerFromServerAsync extends AsyncTask<Void, String, Void> {

    private static final String TAG = "DownloadFramesFromServerAsync";
    private final Context context;
    private final int position;
    private OnTaskStateListner onTaskStateListner;
    private boolean dialogShow = false;
    /**
     * Built only when dialogShow is true, and every use of it is guarded by dialogShow, so it
     * stays null otherwise.
     */
    private DownloadDialog dialog;
    private File frameRootDir;
    private String frameRootFolder;
    private String filename = "stickers";
    private String Ziproot;
    private String UnZiproot;
    private ArrayList<File> fileList = new ArrayList<File>();
    private int TotalFileCount = -1;
    private int TotalFileCountFromPref = 0;
    /**
     * Set by a failed download or extraction and read by both onPostExecute methods to choose the
     * listener callback.
     */
    private boolean failed = false;


    public DownloadStickerFromServerAsync(Context context, boolean dialog, int position, OnTaskStateListner onTaskStateListner) {
        this.context = context;
        this.dialogShow = dialog;
        this.onTaskStateListner = onTaskStateListner;
        this.position = position;

        // The dialog ignores back presses and outside touches, so its own response is the only way
        // for the user to cancel the task.
        if (dialog) {
            this.dialog = new DownloadDialog(context, "Downloading...", new DialogCancelListener() {

                @Override
                public void responce(Boolean bool) {
                    Logger.log(TAG, "dialogCancelListener::" + bool);
                    // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask gets
                    // onCancelled instead of onPostExecute, so neither extraction nor onTaskFail
                    // or onTaskCompleted follow.
                    if (bool)
                        DownloadStickerFromServerAsync.this.cancel(true);
                }
            });
            this.dialog.attachTask(this);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; without it Ziproot would still be null when
        // the output stream is opened.
        initPathForFrames();
        if (dialogShow) {
            dialog.show();
        }
        onTaskStateListner.onTaskStarted();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Called on the worker thread, so the listener must not touch views here.
        onTaskStateListner.onTaskRunning();
        try {
            URL url = new URL(ShareHelper.getStickerUrl(context, position));

            URLConnection conexion = url.openConnection();
            conexion.connect();

            // getContentLength returns -1 when the server sends no length, which the progress
            // check below handles.
            int lenghtOfFile = conexion.getContentLength();
            Logger.debug("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            // openStream opens a second connection; the first one is used only to read the length.
            InputStream in = new BufferedInputStream(url.openStream());
            // Overwrites any archive already stored at Ziproot.
            OutputStream out = new FileOutputStream(Ziproot);

            try {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = in.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow for large files. For
                    // example, 51200 of 102400 bytes gives "50". Without a known length no
                    // percentage is shown.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    out.write(data, 0, count);
                }

                out.flush();
            } finally {
                // Closing in finally releases both streams even when a read or write throws,
                // before the outer catch marks the task failed.
                out.close();
                in.close();
            }


        } catch (Exception e) {
            // A failed download is reported through onTaskFail instead of being unpacked.
            Logger.logException(e);
            failed = true;
        }


        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        Logger.debug("Download File Async", values[0]);
        if (dialogShow) {
            // Values are integer strings made by publishProgress in the range 0 to 100.
            dialog.setProgress(Integer.parseInt(values[0]));
        }


    }


    @Override
    protected void onPostExecute(Void unused) {

        onTaskStateListner.onTaskRunning();

        if (dialogShow) {
            dialog.dismiss();
        }

        if (failed) {
            onTaskStateListner.onTaskFail();
        } else {
            // Extraction starts only after a successful download; a failed one goes straight to
            // onTaskFail.
            extractZIP();
        }

    }


    /**
     * Creates and runs a fresh AsyncTask on each call. onTaskCompleted fires when the archive was
     * unpacked, onTaskFail when it could not be.
     */
    public void extractZIP() {

        // The inner task reads the outer fields Ziproot, UnZiproot, failed and dialog, so both
        // tasks share one state.
        AsyncTask<Void, String, Void> extractTask = new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onTaskStateListner.onTaskRunning();
                if (dialogShow) {
                    // Shows again the dialog that the download task dismissed just before.
                    dialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... unused) {
                onTaskStateListner.onTaskRunning();
                try {
                    // extractFolder catches its own exceptions and sets failed, so this catch only
                    // covers errors thrown outside it.
                    extractFolder(Ziproot, UnZiproot);


                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {

                Logger.debug("Extract File Async", values[0]);
                if (dialogShow) {
                    dialog.setProgress(Integer.parseInt(values[0]));
                }
            }

            @Override
            protected void onPostExecute(Void unused) {

                super.onPostExecute(unused);
                // At this point failed can only come from extraction, since a failed download
                // never starts this task.
                if (failed) {
                    onTaskStateListner.onTaskFail();
                } else {
                    onTaskStateListner.onTaskCompleted();
                }

                if (dialogShow) {
                    dialog.dismiss();
                }
            }


        };

        extractTask.execute();
    }


    /**
     * Writes every entry of zipFile under extractFolder. The first exception stops the loop, its
     * message is logged and the task is marked failed; the archive is closed either way.
     */
    public void extractFolder(String zipFile, String extractFolder) {
        File archiveFile = new File(zipFile);
        try (ZipFile zip = new ZipFile(archiveFile)) {

            File newPath = new File(extractFolder);
            // mkdir makes only the last level; here the folder already exists because
            // initPathForFrames created it and UnZiproot is the same path.
            newPath.mkdir();
            // The trailing separator stops a sibling such as a folder named stickers2 from passing
            // the prefix check; an entry named ../x.png resolves outside the folder and is
            // skipped.
            String extractRoot = newPath.getCanonicalPath() + File.separator;
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();

                File destFile = new File(newPath, currentEntry);
                // skip entries whose path escapes the extraction folder
                if (destFile.getCanonicalPath().startsWith(extractRoot)) {
                    File destinationParent = destFile.getParentFile();
                    // create the parent directory structure if needed
                    destinationParent.mkdirs();

                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(
                                zip.getInputStream(entry));
                        int currentByte;
                        // establish buffer for writing file
                        byte data[] = new byte[2048];

                        // write the current file to disk
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                2048);

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                        dest.close();
                        is.close();
                    }

                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "ERROR: " + e.getMessage());
            failed = true;
        }
    }


    @SuppressLint("LongLogTag")
    private void initPathForFrames() {
        // storageRoot is joined with no separator added, so the folder is storageRoot followed
        // directly by the word stickers.
        frameRootFolder = AppConstants.storageRoot + filename;
        UnZiproot = frameRootFolder;
        // The archive is stored inside the same folder it is unpacked into; position indexes
        // STICKER_FILE_NAMES, matching the URL chosen in doInBackground.
        Ziproot = frameRootFolder + "/" + ShareHelper.STICKER_FILE_NAMES[position];
        frameRootDir = new File(frameRootFolder);
        if (!frameRootDir.exists()) {
            frameRootDir.mkdirs();
        }
    }


    /**
     * Callbacks for the download and extract steps. onTaskFail comes instead of onTaskCompleted
     * when the download or the unpacking failed.
     */
    public interface OnTaskStateListner {
        void onTaskStarted();

        void onTaskRunning();

        void onTaskCompleted();

        void onTaskFail();
    }
}
