/*
 * Robolectric tests of SplashActivity and the screens it opens. setUp points the server pref at
 * StandIn's server before each test, and tests that need other replies overwrite the pref with a
 * local HttpServer. Small helpers build and idle the activity, click and idle, read the newest
 * dialog's message, and wait for and take the next started activity's class name. The tests check
 * the first-start config fetch, the no-service reply, practice asset unpacking, which screen the
 * ideas button opens, permission requests, the menu, the rate-us count, exit-dialog ad loading,
 * camera and gallery results, and the back-press exit dialog.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.DashActivityTest.grantStorage;
import static com.pelvavex.photosuit.DashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.wallpaper.DashboardActivity;
import com.app.wallpaper.FlickerGrid;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The launcher, started as the launcher starts it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.use(app);
    }

    private SplashActivity start() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so that work finishes before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String started(Activity a) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started after the previous one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // android.R.id.message is the message view of a platform AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartSeedsDefaultsFetchesTheConfigAndTheCategories() throws Exception {
        SplashActivity a = start();
        // The theme colour and open count are checked straight after start. The server-given
        // values are read only after waiting for the date and the category JSON to be stored.
        assertEquals("#212121", AppUtils.getPrefString(a, "APP_COLOR_THEME", ""));
        assertEquals(1, AppUtils.getPrefInt(a, "app_open_count", 0));
        waitFor(() -> !AppUtils.getPrefString(a, "LAST_META_DATE", "").isEmpty()
                && !AppUtils.getPrefString(a, "category_json_data", "").isEmpty());
        assertEquals(3, AppUtils.getPrefInt(a, "rate_us_count", 0));
        // Each default here is the opposite of the expected value, so the assertion passes only if
        // the pref was written: flickr_img 0 against a default of 1, and no-service false against
        // a default of true.
        assertEquals(0, AppUtils.getPrefInt(a, "flickr_img", 1));
        assertFalse(AppUtils.getPrefBoolean(a, AppConstants.NO_SERVICE_KEY, true));
        assertTrue(AppUtils.getPrefString(a, "category_json_data", "").contains("cat_face"));
    }

    @Test
    public void statusThreeMarksNoServiceAndSaysSo() throws Exception {
        // Binds to a free loopback port and answers every path with a body whose statuscode is 3.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"statuscode\":3}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Overwrites the URL that setUp saved, so the splash fetch reaches this server.
        AppUtils.savePrefString(app, ImageUrlBuilder.PREF_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        SplashActivity a = start();
        // With a default of false, the wait ends only once the flag has been written as true.
        waitFor(() -> AppUtils.getPrefBoolean(a, AppConstants.NO_SERVICE_KEY, false));
        server.stop(0);
        assertEquals(a.getString(R.string.no_service_available), message());
    }

    @Test
    public void practiceUnpacksTheAssetsOnceListsThemAndOpensAPictureInTheEditor() throws Exception {
        grantStorage();
        SplashActivity a = start();
        click(a, R.id.lyStart);
        assertEquals(PracticeImageActivityNew.class.getName(), started(a));
        // The practice pictures unpack from practice.zip into three folders, and the zip is
        // removed afterwards.
        File practice = new File(AppConstants.STORAGE_ROOT + "practice");
        assertEquals(3, practice.list().length);
        assertFalse(new File(AppConstants.STORAGE_ROOT + "practice.zip").exists());
        AppUtils.deleteRecursive(new File(practice, "03_shapes"));
        // After one folder is deleted, a second tap must not unpack again, so two folders remain.
        click(a, R.id.lyStart);
        assertEquals(PracticeImageActivityNew.class.getName(), started(a));
        assertEquals(2, practice.list().length);

        PracticeImageActivityNew p = Robolectric.buildActivity(PracticeImageActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView strip = p.findViewById(R.id.rvCat);
        RecyclerView grid = p.findViewById(R.id.rv_grid_sticker);
        // Two categories are left. The grid shows the three pictures of the first category,
        // 01_animals, which is why the started image_uri points there with a single-digit file
        // name.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Flowers", ((TextView) strip.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.sticker_txt_category_1)).getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dash = shadowOf(p).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), dash.getComponent().getClassName());
        assertTrue(dash.getStringExtra("image_uri").matches("file://" + practice + "/01_animals/animals\\d\\.data"));
    }

    @Test
    public void practiceWithNothingUnpackedOpensEmpty() throws Exception {
        grantStorage();
        PracticeImageActivityNew p = Robolectric.buildActivity(PracticeImageActivityNew.class).setup().get();
        // With nothing unpacked, paging back must leave both lists empty without failing.
        p.findViewById(R.id.sticker_img_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) p.findViewById(R.id.rvCat)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) p.findViewById(R.id.rv_grid_sticker)).getAdapter().getItemCount());
    }

    @Test
    public void ideasOpenTheServerGridOrFlickrAsTheConfigSays() throws Exception {
        grantStorage();
        SplashActivity a = start();
        // flickr_img 0 opens DashboardActivity, and 1 opens FlickerGrid.
        AppUtils.savePrefInt(a, "flickr_img", 0);
        click(a, R.id.lyIdeas);
        assertEquals(DashboardActivity.class.getName(), started(a));
        AppUtils.savePrefInt(a, "flickr_img", 1);
        click(a, R.id.lyIdeas);
        assertEquals(FlickerGrid.class.getName(), started(a));
    }

    @Test
    public void withoutStoragePermissionAButtonAsksAndTheGrantOpensTheScreen() throws Exception {
        SplashActivity a = start();
        click(a, R.id.lymywork);
        // Robolectric records a permission request as a started activity with the
        // REQUEST_PERMISSIONS action. Taking that intent here leaves started() to see only the
        // screen opened after the grant.
        assertEquals(AppConstants.MY_WORKS_REQUEST, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        grantStorage();
        // Empty permission and result arrays are passed, so the activity must proceed from the
        // permission now being granted, not from grantResults.
        a.onRequestPermissionsResult(AppConstants.MY_WORKS_REQUEST, new String[0], new int[0]);
        assertEquals(MyWorksActivity.class.getName(), started(a));
    }

    @Test
    public void menuFeedbackSendsAnEmailAndThePrivacyLinkOpensThePolicy() throws Exception {
        SplashActivity a = start();
        click(a, R.id.ivmore);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Feedback", menu.getMenu().getItem(0).getTitle());
        // The click listener is called directly with the first item, rather than through a shown
        // popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(a.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(a, R.id.tvpolicy);
        assertEquals(PrivacyPolicy.class.getName(), started(a));
    }

    @Test
    public void rateUsComesOnTheConfiguredOpenAndRateOpensTheStoreForGood() throws Exception {
        // Starts with an open count of 1 and a threshold of 3. The first start counts this open
        // without showing the dialog, and the second start shows it and leaves the count at 0.
        AppUtils.savePrefString(app, "LAST_META_DATE", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        AppUtils.savePrefInt(app, "rate_us_count", 3);
        AppUtils.savePrefInt(app, "app_open_count", 1);
        SplashActivity a = start();
        // Four seconds of looper time let any delayed dialog appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        SplashActivity b = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(0, AppUtils.getPrefInt(b, "app_open_count", -1));
        rate.findViewById(R.id.ll_rate).performClick();
        assertFalse(rate.isShowing());
        // Tapping rate sets the count to -1, and the third start leaves it at -1, so the prompt
        // does not come back.
        assertEquals(-1, AppUtils.getPrefInt(b, "app_open_count", 0));
        // The store intent is a VIEW whose URI ends in the app's package name.
        Intent store = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(b.getPackageName()));
        start();
        assertEquals(-1, AppUtils.getPrefInt(b, "app_open_count", 0));
    }

    @Test
    public void whenNeitherAdNetworkFillsTheExitDialogStopsAskingThem() {
        AppUtils.savePrefString(app, "LAST_META_DATE", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        SplashActivity a = start();
        // Both ad ratio prefs are set to 100 before the exit dialog loads its ad into a bare
        // LinearLayout.
        AppUtils.savePrefInt(a, "google_ad_ratio", 100);
        AppUtils.savePrefInt(a, "facebook_ad_ratio", 100);
        new LocalBaseExitDialog().loadAdonExit(new LinearLayout(a), a);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // If the dialog kept requesting ads after both networks failed, tasks would keep arriving,
        // and the 100-task cap would end the loop with the looper still busy.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    @Test
    public void aGalleryPickWithNoFileDoesNotReopenTheLastCameraPhoto() throws Exception {
        grantStorage();
        SplashActivity a = start();
        a.Image_From_Camera();
        Intent camera = shadowOf(a).getNextStartedActivity();
        // Creating the file at fileUri lets the camera result find a photo, so it opens
        // DashActivity.
        assertTrue(a.fileUri.createNewFile());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(DashActivity.class.getName(), started(a));
        a.Image_From_Gallery();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        // This content URI resolves to no file. No screen may start, and the not-in-memory-card
        // toast shows instead, even though the camera photo file still exists.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(a.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheExitDialogAndYesLeaves() {
        SplashActivity a = start();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Back only shows the dialog; the activity finishes after Yes is tapped.
        assertFalse(a.isFinishing());
        exit.findViewById(R.id.btnyes).performClick();
        assertTrue(a.isFinishing());
    }
}
