/*
 * Tests the tattoo detail screen, opened either from a SelectTattooActivity thumbnail click or
 * directly with start, total and Category extras. `tap` clicks a control and idles at least 10
 * rounds, then more while the download control stays disabled. `shown` reads the activity's
 * private `photo` field by reflection to get the displayed tattoo's id. The tests switch the
 * server URL preference between the URL from StandIn.use, a failing path and a local HttpServer.
 * They check paging, the application's cached tattoo list, and what a download returns or starts.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.TattooCropActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTattooActivityTest {

    private static void tap(DetailTattooActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        View download = activity.findViewById(R.id.frmDownload);
        // Always runs at least 10 rounds, then up to 250 while frmDownload is disabled; if it
        // stays enabled, the loop stops after exactly 10.
        for (int i = 0; i < 10 || (i < 250 && !download.isEnabled()); i++) {
            idle();
        }
    }

    private static String shown(DetailTattooActivity activity) throws Exception {
        // Reads the field named "photo" by name, so renaming it in DetailTattooActivity breaks
        // these tests.
        Field shown = DetailTattooActivity.class.getDeclaredField("photo");
        shown.setAccessible(true);
        return ((ImageData) shown.get(activity)).id;
    }

    /** Opened from the catalogue's fourth thumbnail, with the first page of four cached. */
    private static DetailTattooActivity fromTheFourth() throws Exception {
        SelectTattooActivity select = SelectTattooActivityTest.start();
        SelectTattooActivityTest.shown(select, R.id.image04);
        // The next-started intent is the one the catalogue built for this thumbnail, so the detail
        // screen opens exactly as a user would reach it.
        select.findViewById(R.id.image04).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        return Robolectric.buildActivity(DetailTattooActivity.class, intent).setup().get();
    }

    @Test
    public void inHandleModeADownloadReturnsItsPath() throws Exception {
        SelectTattooActivity select = SelectTattooActivityTest.start();
        SelectTattooActivityTest.shown(select, R.id.image02);
        select.findViewById(R.id.image02).performClick();
        // With isHandleimage set, a download ends the screen with the file path instead of opening
        // another screen.
        Intent intent = shadowOf(select).getNextStartedActivity().putExtra("isHandleimage", true);
        DetailTattooActivity activity = Robolectric.buildActivity(DetailTattooActivity.class, intent).setup().get();
        tap(activity, R.id.frmDownload);
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path names the tattoo by id, here tattoo02 for the second thumbnail.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("sdcardPath").contains("_tattoo02_"));
    }

    @Test
    public void aFailedOrEmptyPageStaysOnTheShownTattooAndTheNextOneFollows() throws Exception {
        DetailTattooActivity activity = fromTheFourth();
        String url = StandIn.use(activity);
        // Appending "none/" makes the page request fail, so next stays on tattoo04.
        AppUtils.savePrefString(activity, ImageUrlBuilder.PREF_SERVER_URL, url + "none/");
        tap(activity, R.id.frm_next);
        assertEquals("tattoo04", shown(activity));

        // a server that answers with an empty list, asked once
        int[] asked = {0};
        // Port 0 lets the system choose a free loopback port, which is read back below to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tattoos", ex -> {
            asked[0]++;
            // A successful reply with total_count 10 but no images: an empty page.
            byte[] body = "{\"statuscode\":1,\"total_count\":\"10\",\"imageData\":[]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AppUtils.savePrefString(activity, ImageUrlBuilder.PREF_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        tap(activity, R.id.frm_next);
        // Fifty extra idles leave time for any repeated request before the count is checked.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        server.stop(0);
        // One request and an unchanged tattoo show the empty page is neither retried nor moved
        // onto.
        assertEquals(1, asked[0]);
        assertEquals("tattoo04", shown(activity));

        AppUtils.savePrefString(activity, ImageUrlBuilder.PREF_SERVER_URL, url);
        // With the working URL back, next moves on to tattoo05.
        tap(activity, R.id.frm_next);
        assertEquals("tattoo05", shown(activity));
    }

    @Test
    public void openedPastTheCachedListThePagesKeepTheirPositions() throws Exception {
        SelectTattooActivityTest.cache(4, 10);
        TattooCropActivityTest.storage();
        StandIn.use(RuntimeEnvironment.getApplication());
        ImageData eighth = new ImageData();
        eighth.id = "tattoo08";
        eighth.file = "tattoo08.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTattooActivity.class)
                .putExtra("start", "7").putExtra("total", "10").putExtra("Category", new Gson().toJson(eighth));
        DetailTattooActivity activity = Robolectric.buildActivity(DetailTattooActivity.class, intent).setup().get();
        tap(activity, R.id.frm_next);
        // Next and previous keep positions 8 and 7 even though the screen opened past the cached
        // list.
        assertEquals("tattoo09", shown(activity));
        tap(activity, R.id.frm_previous);
        assertEquals("tattoo08", shown(activity));
    }

    @Test
    public void nextPreviousFetchMoreAndDownloadOpensTheMarkingScreen() throws Exception {
        // opened from the catalogue's fourth thumbnail, with the first page of four cached
        SelectTattooActivity select = SelectTattooActivityTest.start();
        SelectTattooActivityTest.shown(select, R.id.image04);
        select.findViewById(R.id.image04).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        DetailTattooActivity activity = Robolectric.buildActivity(DetailTattooActivity.class, intent).setup().get();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // Only the first page of four is cached in MyApplication on opening.
        assertEquals(4, application.getTattooImageData().size());

        tap(activity, R.id.frm_next);
        // Next past the fourth fetches the rest, giving all 10.
        assertEquals(10, application.getTattooImageData().size());
        tap(activity, R.id.frm_previous);
        Field shown = DetailTattooActivity.class.getDeclaredField("photo");
        shown.setAccessible(true);
        assertEquals("tattoo04", ((ImageData) shown.get(activity)).id);
        // Six steps from tattoo04 reach tattoo10, the last.
        for (int i = 0; i < 6; i++) {
            tap(activity, R.id.frm_next);
        }
        // the last tattoo is shown and downloaded
        tap(activity, R.id.frmDownload);
        // Waits until an activity start is recorded, because the download finishes in the
        // background.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooCropActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("tattoo_crop_path"));
        // Without isHandleimage, the download opens TattooCropActivity with a non-empty file named
        // after tattoo10.
        assertTrue(file.getName().contains("_tattoo10_") && file.length() > 0);
    }
}
