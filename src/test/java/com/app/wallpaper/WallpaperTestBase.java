/*
 * Shared setup and helpers for the wallpaper screen tests. Each test begins with the application,
 * the base URL that StandIn.use gives for the content server, storage permissions granted, and the
 * download folder. waitFor polls a condition while running the main looper, because images arrive
 * from background work. AnsweringScanner replaces MediaScannerConnection.scanFile in tests that
 * name it in their config.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.photosuit.StandIn;
import com.pelvavex.photosuit.util.AppConstants;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the wallpaper tests share: the stand-in server, storage granted, the app's download folder,
 * waiting on the main looper.
 */
abstract class WallpaperTestBase {

    Application app;
    String server;
    File folder;

    @Before
    public void setUpServerAndStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tests build request URLs as this base plus a relative path.
        server = StandIn.use(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app's download folder under AppConstants.ROOT_PATH, where tests read and write
        // files.
        folder = new File(AppConstants.ROOT_PATH, "Girls Tattoo Maker");
    }

    void offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set to none, so the connectivity check finds no connection.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 400 rounds of idling the main looper and sleeping 20 ms, about eight seconds
        // in all; the final check fails the test if the condition still does not hold.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static boolean loaded(ImageView view) {
        // A bitmap shows that a picture came in; any other drawable, or none, counts as not
        // loaded.
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is closed; otherwise returns the
        // text of its message view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The device's media scanner: it answers each scan with the file's Uri.
     */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is answered at once, on the caller's thread, with its file Uri, so code
            // waiting on the scan carries on without delay.
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }
}
