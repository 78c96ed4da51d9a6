/*
 * Drives the how-to-draw screens under Robolectric against the server address returned by
 * StandIn.use: the category grid of MainActivity, the step pager of DashboardActivity, the update
 * and no-service dialogs set off by a local broadcast, and the offline path. Content arrives
 * asynchronously, so tests poll with waitFor, which idles the main looper and sleeps in turn,
 * until a view shows loaded data. Robolectric only records activities that MainActivity starts, so
 * the tests build DashboardActivity from the recorded Intent. Preferences are read back with
 * AppUtils to check what the screens stored.
 */
package com.pelvavex.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.views.NestingViewPager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StandIn;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HowToDrawTest {

    private Application app;
    /**
     * Base URL from StandIn.use; request paths such as "update" are appended to it directly.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.use(app);
    }

    /**
     * Polls up to 400 times, running due main-looper tasks and sleeping 25 ms between checks, so
     * background loads get about 10 s; the final assertion turns a timeout into a test failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed, so tests can assert that
        // no dialog is up.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private MainActivity loadedMain(ActivityController<MainActivity> controller) throws Exception {
        // setup creates, starts and resumes the activity; the first category name stays empty
        // until the category data arrives, so waiting on it marks the grid as filled.
        final MainActivity main = controller.setup().get();
        waitFor(() -> text(main, R.id.txt_category_name1).length() > 0);
        return main;
    }

    @Test
    public void categoriesShowSixAPageWithStepsLevelAndThumbnail() throws Exception {
        final MainActivity main = loadedMain(Robolectric.buildActivity(MainActivity.class));
        assertEquals("Cat Face", text(main, R.id.txt_category_name1));
        assertEquals("3", text(main, R.id.txt_category_step1));
        assertEquals("steps", text(main, R.id.tv_step));
        assertEquals("Easy", text(main, R.id.txt_category_level1));
        assertEquals("Dog Face", text(main, R.id.txt_category_name4));
        assertEquals("Medium", text(main, R.id.txt_category_level4));
        assertEquals("Rose Flower", text(main, R.id.txt_category_name5));
        assertEquals("4", text(main, R.id.txt_category_step5));
        assertEquals("Hard", text(main, R.id.txt_category_level5));
        assertEquals("Tree", text(main, R.id.txt_category_name6));
        // The fifth item's level is Hard, and its level shape must be filled with this colour.
        assertEquals(0xFFE53935, ((GradientDrawable) ((ImageView) main.findViewById(R.id.txt_category_level_img5)).getDrawable()).getColor().getDefaultColor());

        final ImageView thumb = main.findViewById(R.id.img_category1);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The first category's thumbnail file is decoded from the stubs directory and its pixel
        // (32, 32) is compared with the centre of the shown bitmap, so the drawable must hold the
        // served image.
        Bitmap served = BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/content/drawing/sketches/1-cat_face/thumb.png"))));
        assertEquals(served.getPixel(32, 32), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Previous on the first page does not move; Next shows the seventh entry ("4-sun": an
        // unknown level counts as Easy; "2-old-car" has two hyphens and is skipped).
        main.findViewById(R.id.frm_previous).performClick();
        assertEquals("Cat Face", text(main, R.id.txt_category_name1));
        main.findViewById(R.id.frm_next).performClick();
        assertEquals("Sun", text(main, R.id.txt_category_name1));
        assertEquals("Easy", text(main, R.id.txt_category_level1));
        // The second slot on page two is INVISIBLE, which keeps its space in the layout, unlike
        // GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_category_item2).getVisibility());
        main.findViewById(R.id.frm_previous).performClick();
        assertEquals("Cat Face", text(main, R.id.txt_category_name1));
    }

    @Test
    public void stepsPageThroughAndTheReturnBarReopensTheReachedPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = loadedMain(controller);
        // Tapping the first category starts the steps screen for a result; the test then builds it
        // from the recorded intent.
        main.findViewById(R.id.lay_category_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        final DashboardActivity steps = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertEquals("1/3", text(steps, R.id.tv_pagenumber));
        final NestingViewPager pager = steps.findViewById(R.id.viewPager);
        // A touch-down on the pager returns false, so paging here goes through the arrow buttons.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // The pager fills its first page asynchronously; the test waits until that page's image
        // holds a bitmap.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0).findViewById(R.id.img_category)).getDrawable() instanceof BitmapDrawable);

        steps.findViewById(R.id.iv_next).performClick();
        steps.findViewById(R.id.iv_next).performClick();
        // Cat Face has 3 steps, so two Next taps reach the last page, the only one showing the
        // finish button; going back sets it to GONE again.
        assertEquals("3/3", text(steps, R.id.tv_pagenumber));
        assertEquals(View.VISIBLE, steps.findViewById(R.id.iv_finish_next).getVisibility());
        steps.findViewById(R.id.iv_prev).performClick();
        assertEquals("2/3", text(steps, R.id.tv_pagenumber));
        assertEquals(View.GONE, steps.findViewById(R.id.iv_finish_next).getVisibility());
        steps.findViewById(R.id.iv_next).performClick();
        steps.findViewById(R.id.iv_finish_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(steps.isFinishing());
        // The last page reached is stored zero-based: 3/3 is index 2 under category_page.
        assertEquals(2, AppUtils.getPrefInt(app, "category_page", 0));

        // After MainActivity passes through pause and resume, with a page stored, the return bar
        // is visible.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_return).getVisibility());
        main.findViewById(R.id.rl_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // 200 ms of looper time are run before checking that the reopened pager sits on the stored
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("3/3", text(again, R.id.tv_pagenumber));
        assertEquals(2, ((NestingViewPager) again.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void updateBroadcastShowsTheUpdateOrNoServiceDialog() throws Exception {
        MainActivity main = loadedMain(Robolectric.buildActivity(MainActivity.class));
        // An empty-bodied POST to the "update" path returns the JSON config that the broadcasts
        // below carry.
        HttpURLConnection post = (HttpURLConnection) new URL(server + "update").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().close();
        InputStream in = post.getInputStream();
        // The \A delimiter makes next() return the whole response as one token.
        JsonObject config = new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        in.close();

        // The stand-in's config (update_app 0): no dialog; then a newer version, then no service.
        broadcast(config);
        assertNull(dialogMessage());
        // update_app 1 with current_version_code 2 brings up the update dialog; disabled_ad 1 is
        // saved as the ads-disabled preference.
        config.getAsJsonObject("meta_values").addProperty("update_app", 1);
        config.getAsJsonObject("meta_values").addProperty("current_version_code", 2);
        config.addProperty("disabled_ad", 1);
        broadcast(config);
        assertEquals(app.getString(R.string.update_message), dialogMessage());
        // Each preference is read with the opposite default, so the assertion passes only if the
        // receiver wrote the value.
        assertFalse(AppUtils.getPrefBoolean(app, AppConstants.PREF_SERVICE_UNAVAILABLE, true));
        assertTrue(AppUtils.getPrefBoolean(app, AppConstants.PREF_ADS_DISABLED, false));

        // statuscode 3 shows the no-service dialog even though this config still asks for an
        // update, and the service-unavailable preference becomes true.
        config.addProperty("statuscode", 3);
        broadcast(config);
        assertEquals(app.getString(R.string.no_service_available), dialogMessage());
        assertTrue(AppUtils.getPrefBoolean(app, AppConstants.PREF_SERVICE_UNAVAILABLE, false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the no-service dialog finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    private void broadcast(JsonObject config) {
        Intent intent = new Intent(app.getPackageName() + ".UPDATE_ACTION");
        intent.putExtra(app.getPackageName() + ".SPLASH_DATA", config.toString());
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receivers
        // before the caller checks dialogs or preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsTheConnectionAlertInsteadOfAFetch() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing both mobile and Wi-Fi network info leaves the app with no connection when it
        // starts.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.connection_not_available), dialogMessage());
        // The sleep and idle give any started request time to finish, so the empty preference and
        // blank grid show no category data was stored or shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppUtils.getPrefString(app, "category_json_data", ""));
        assertEquals("", text(main, R.id.txt_category_name1));
    }

    @Test
    public void stepsScreenWithoutACategoryCloses() {
        // Built without an intent, so no category is passed; the screen finishes itself during
        // setup.
        DashboardActivity steps = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(steps.isFinishing());
    }
}
