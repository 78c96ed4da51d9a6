/*
 * Launches one entry activity with native graphics, answers its runtime permission request as
 * granted, then advances the main looper in steps. It then renders the window to a PNG and prints
 * the visible texts of the screen and of any dialog on top. Control runs in one pass: the launcher
 * class comes from a system property, the server address from StandIn.use is printed, and
 * printTexts walks the view tree depth first.
 */
package com.pelvavex.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does (not a test; the plain test run leaves it out):
 * mvn test -Dstart.exclude=none -Dtest=AppStart [-Dlauncher=com.pelvavex.howtodraw.MainActivity]
 * It runs the stand-in server, starts MyApplication and the launcher entry (SplashActivity unless
 * -Dlauncher names another), grants the storage permission as the user would, lets the screen
 * settle, saves a picture of it to target/app-start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Stand-in server: " + StandIn.use(app));
        // The launcher property must name an Activity subclass: Class.forName throws for an
        // unknown name and asSubclass throws ClassCastException for any other class.
        Class<? extends Activity> entry = Class.forName(System.getProperty("launcher",
                SplashActivity.class.getName())).asSubclass(Activity.class);
        // Granting before launch lets permission checks the activity makes during setup pass at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, entry);
        Activity activity = Robolectric.buildActivity(entry, launch).setup().get();
        // An activity that still asked for permissions is answered here; a new int array is all
        // zeros and 0 is PackageManager.PERMISSION_GRANTED, so every requested permission reads as
        // granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // Sixty rounds of 100 ms looper time give delayed tasks 6 s of clock, while the 50 ms
        // sleeps leave at least 3 s of real time for background threads to post their results.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; in native graphics mode draw paints real pixels
        // into the bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/app-start.png");
        // Creates the target directory if absent so the stream can open the file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(entry.getSimpleName() + " shown, picture in " + file.getAbsolutePath() + "; texts:");
        printTexts(root);
        // A dialog has its own window outside the activity's decor view, so its texts are printed
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // Returning on a view that is not VISIBLE also skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, two spaces in, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
