/*
 * Runs in three phases. On the main thread, onPreExecute builds the image URL and resolves the
 * folder; the worker thread then fetches that URL into a file, making up to tries attempts; back
 * on the main thread the result goes to both listeners. Each received chunk only pings the task
 * listener, so it learns that data is flowing but not how much.
 */
package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.objects.MyQueue;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queue's photo, at the screen's height, into the app folder
 * (AppUtils.prepareSdCardDirectory) as "<folder>_<id>_<file>", the name AppUtils.loadSavedImages
 * splits and AppUtils.findFileContaining finds by id. The listener is then told whether it was
 * saved, and the task listener that the task has completed.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    public interface TaskListener {
        void onTaskStarted();

        void onTaskRunning();

        void onTaskCompleted();
    }

    private final Activity activity;
    private final MyQueue queue;
    private final int tries;
    private final DownloadListener downloadListener;
    private final TaskListener taskListener;
    private String url;
    private String folder;

    /**
     * tries: how many times the download is tried before it is reported failed.
     */
    public DownloadTask(Activity activity, MyQueue queue, int tries, DownloadListener downloadListener, TaskListener taskListener) {
        this.activity = activity;
        this.queue = queue;
        this.tries = tries;
        this.downloadListener = downloadListener;
        this.taskListener = taskListener;
    }

    /**
     * Runs on the main thread before doInBackground, so url and folder are set before the worker
     * reads them.
     */
    @Override
    protected void onPreExecute() {
        url = ImageUrlBuilder.buildImageUrl(activity, queue.photo, AppUtils.getScreenHeight(activity), false);
        folder = AppUtils.prepareSdCardDirectory(activity, false);
        taskListener.onTaskStarted();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without a usable folder the task fails at once, without any network attempt.
        if (folder == null || folder.length() == 0) {
            return false;
        }
        File dir = new File(folder);
        // Example: a folder ending in Photos, photo id 7 and file a.jpg give Photos_7_a.jpg.
        File file = new File(dir, dir.getName() + "_" + queue.photo.id + "_" + queue.photo.file);
        // With tries at 0 or less the loop never runs and failure is reported.
        for (int i = 0; i < tries; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A non-200 answer uses up one try, and the next try starts at once with no pause.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    continue;
                }
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    publishProgress(count);
                }
                output.close();
                input.close();
                connection.disconnect();
                return true;
            } catch (Exception e) {
                Logger.logException(e);
                // Removes whatever a failed try had written, so no partial picture stays behind;
                // the next try rewrites the file from the start.
                file.delete();
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        taskListener.onTaskRunning();
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // The download listener hears the result before the task listener hears of completion.
        downloadListener.responcedata(saved, queue);
        taskListener.onTaskCompleted();
    }
}
