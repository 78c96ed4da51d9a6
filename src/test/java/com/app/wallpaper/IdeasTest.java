/*
 * Exercises the ideas dashboard and its picture details screen through the local content server,
 * whose list gives fourteen ideas, idea01 to idea14, six to a page. The dashboard tests page the
 * grid and check the extras that a tapped cell hands to the details screen. The details tests page
 * across page ends, download, set as wallpaper, share and delete. Several tests place a second
 * HttpServer between the app and the content server by saving its URL as the server pref, so they
 * can slow down, empty or shorten a page. AnsweringScanner replaces the media scanner, so a
 * download's scan completes at once.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperTestBase.AnsweringScanner.class)
public class IdeasTest extends WallpaperTestBase {

    /**
     * The six grid cells; the dashboard counts as loaded when each one shows a bitmap.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

    /**
     * Id of the ImageData tagged on the first cell, or null while that cell has no tag, for
     * example before any page is bound.
     */
    private static String firstId(DashboardActivity dash) {
        Object tag = dash.findViewById(R.id.image01).getTag();
        return tag == null ? null : ((ImageData) tag).id;
    }

    private DashboardActivity loadedDashboard() throws Exception {
        final DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> {
            for (int id : SLOTS) {
                if (!loaded((ImageView) dash.findViewById(id))) return false;
            }
            return true;
        });
        return dash;
    }

    /** Opens the picture of a slot of the first page as the grid does. */
    private ImageDetailsDashActivity openDetails(int slot) throws Exception {
        DashboardActivity dash = loadedDashboard();
        dash.findViewById(slot).performClick();
        // The intent is taken from the dashboard's started activities and used to build the
        // details screen, as the system would.
        Intent intent = shadowOf(dash).getNextStartedActivity();
        final ImageDetailsDashActivity details = Robolectric.buildActivity(ImageDetailsDashActivity.class, intent).setup().get();
        // Returns only once the full picture holds a bitmap, so every caller starts from a loaded
        // picture.
        waitFor(() -> loaded((ImageView) details.findViewById(R.id.imgFullPhoto)));
        return details;
    }

    /**
     * Reads the details screen's currentImage field by reflection and returns its id.
     */
    private static String shownId(ImageDetailsDashActivity details) throws Exception {
        return ((ImageData) field(details, "currentImage")).id;
    }

    /**
     * A server in front of the stand-in, made the app's server: answer gives the body for a path,
     * "" for a server error, or null to send the request on to the stand-in.
     */
    private HttpServer inFront(final Function<String, String> answer) throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // server URL.
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", ex -> {
            // The path keeps its query string, so answers can match on offset and count.
            String path = ex.getRequestURI().toString().substring(1);
            String body = answer.apply(path);
            // A null answer sends a 302 that redirects the app to the same path and query on the
            // content server.
            if (body == null) {
                ex.getResponseHeaders().set("Location", server + path);
                ex.sendResponseHeaders(302, -1);
            } else if (body.isEmpty()) {
                ex.sendResponseHeaders(500, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        // A cached pool means an answer that sleeps holds up only its own request; without an
        // executor, the server handles every exchange on the one thread that start creates.
        front.setExecutor(Executors.newCachedThreadPool());
        front.start();
        // Saving the front's URL as the server pref routes every app request through it.
        AppUtils.savePrefString(app, ImageUrlBuilder.PREF_SERVER_URL, "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        return front;
    }

    @Test
    public void ideasGridShowsSixPagesThroughAndOpensAPicture() throws Exception {
        final DashboardActivity dash = loadedDashboard();
        // The first page is idea01 to idea06 in cell order.
        assertEquals("idea01", firstId(dash));
        assertEquals("idea06", ((ImageData) dash.findViewById(R.id.image06).getTag()).id);
        dash.findViewById(R.id.frm_next).performClick();
        waitFor(() -> "idea07".equals(firstId(dash)));
        dash.findViewById(R.id.frm_previous).performClick();
        // This is asserted without waiting, so going back must show the first page within the
        // click itself.
        assertEquals("idea01", firstId(dash));

        dash.findViewById(R.id.image03).performClick();
        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(ImageDetailsDashActivity.class.getName(), intent.getComponent().getClassName());
        // start is the zero-based index of the tapped picture as a string (the third cell gives
        // "2"), total is the server's count, and Category is a string that includes idea03.
        assertEquals("2", intent.getStringExtra("start"));
        assertEquals("14", intent.getStringExtra("total"));
        assertTrue(intent.getStringExtra("Category").contains("idea03"));
    }

    @Test
    public void fullPictureFetchesOnDownloadsSetsAsWallpaperAndShares() throws Exception {
        // The sixth cell is the page's last picture, so the first Next needs the second page.
        final ImageDetailsDashActivity details = openDetails(R.id.image06);
        assertEquals("idea06", shownId(details));
        details.findViewById(R.id.frm_next).performClick();
        waitFor(() -> "idea07".equals(shownId(details)) && loaded((ImageView) details.findViewById(R.id.imgFullPhoto)));
        // Previous back over the page boundary is checked with no wait.
        details.findViewById(R.id.frm_previous).performClick();
        assertEquals("idea06", shownId(details));
        // This returns to idea07, the picture the rest of the test works on.
        details.findViewById(R.id.frm_next).performClick();
        waitFor(() -> "idea07".equals(shownId(details)));

        final TextView label = details.findViewById(R.id.txtDownload);
        assertEquals(app.getString(R.string.download), label.getText().toString());
        details.findViewById(R.id.frmDownload).performClick();
        // Once the picture is saved, the same button reads delete.
        waitFor(() -> app.getString(R.string.delete).equals(label.getText().toString()));
        // findFileContaining locates the saved file by its id; the file must lie in the download
        // folder, and loadSavedImages must list it first.
        String saved = AppUtils.findFileContaining(app, "idea07");
        assertTrue(saved.startsWith(folder.getPath()));
        assertEquals("idea07", AppUtils.loadSavedImages().get(0).id);

        // Set as wallpaper opens a chooser wrapping ACTION_ATTACH_DATA, whose data path is the
        // saved file's path.
        details.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(saved, attach.getData().getPath());

        // Share opens a chooser wrapping ACTION_SEND, with the picture in EXTRA_STREAM.
        details.findViewById(R.id.frmShare).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete takes the file away again.
        details.findViewById(R.id.frmDownload).performClick();
        // Both checks run right after the click, so the delete has to complete within it.
        assertNull(AppUtils.findFileContaining(app, "idea07"));
        assertEquals(app.getString(R.string.download), label.getText().toString());
    }

    @Test
    public void offlineTheConnectionAlertShowsInsteadOfAFetch() throws Exception {
        // With no mobile or wifi network, building the dashboard shows the connection alert.
        offline();
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(app.getString(R.string.connection_not_available), dialogMessage());
        // The sleep and a looper idle give any fetch a chance to bind a page; the first cell must
        // still have no tag.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(firstId(dash));
    }

    @Test
    public void nextReachesTheLastPicture() throws Exception {
        final ImageDetailsDashActivity details = openDetails(R.id.image06);
        // From idea06, each Next shows the following id from idea07 through idea14, crossing into
        // the third page at idea13.
        for (int i = 7; i <= 14; i++) {
            details.findViewById(R.id.frm_next).performClick();
            final String id = String.format("idea%02d", i);
            waitFor(() -> id.equals(shownId(details)));
        }
        // One more Next after the fourteenth picture leaves that picture shown.
        details.findViewById(R.id.frm_next).performClick();
        assertEquals("idea14", shownId(details));
    }

    @Test
    public void nextStopsOnTheLastPageWhenTheTotalIsAMultipleOfSix() throws Exception {
        // The stand-in's list, told as twelve long; everything else is the stand-in's.
        HttpServer twelve = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Requests for the ideas list are fetched from the content server and passed on with
        // total_count changed from 14 to 12; every other path is redirected there.
        twelve.createContext("/", ex -> {
            String path = ex.getRequestURI().toString().substring(1);
            if (path.startsWith("ideas")) {
                InputStream in = new URL(server + path).openStream();
                // The \A delimiter makes the Scanner return the whole body as one token.
                byte[] body = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
                        .replace("\"total_count\":\"14\"", "\"total_count\":\"12\"").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            } else {
                ex.getResponseHeaders().set("Location", server + path);
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        });
        twelve.start();
        // Points the app at this server instead of the content server.
        AppUtils.savePrefString(app, ImageUrlBuilder.PREF_SERVER_URL, "http://127.0.0.1:" + twelve.getAddress().getPort() + "/");
        try {
            final DashboardActivity dash = loadedDashboard();
            dash.findViewById(R.id.frm_next).performClick();
            waitFor(() -> "idea07".equals(firstId(dash)) && loaded((ImageView) dash.findViewById(R.id.image06)));
            // Twelve pictures make two pages, so Next on the second page leaves idea07 in the
            // first cell.
            dash.findViewById(R.id.frm_next).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("idea07", firstId(dash));
        } finally {
            // The server is stopped in finally, so a failing assertion does not leave it running.
            twelve.stop(0);
        }
    }

    @Test
    public void twoQuickNextTapsShowTheRightPictures() throws Exception {
        // The page after the first is slow to come, so the second tap is made before it.
        HttpServer front = inFront(path -> {
            // Only the request for the second page (offset 6, count 6) is held for a second, so
            // the second Next tap lands while that request is pending.
            if (path.startsWith("ideas") && path.contains("offset=6") && path.contains("count=6")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // After any delay, every request is redirected to the content server.
            return null;
        });
        try {
            final DashboardActivity dash = loadedDashboard();
            dash.findViewById(R.id.frm_next).performClick();
            dash.findViewById(R.id.frm_next).performClick();
            // Two taps move two pages, so the first cell ends on idea13, the first picture of the
            // third page.
            waitFor(() -> "idea13".equals(firstId(dash)));
            dash.findViewById(R.id.frm_previous).performClick();
            // Previous then lands on the second page.
            assertEquals("idea07", firstId(dash));

            // openDetails builds a new dashboard and opens idea06, whose Next again needs the slow
            // second page.
            final ImageDetailsDashActivity details = openDetails(R.id.image06);
            details.findViewById(R.id.frm_next).performClick();
            details.findViewById(R.id.frm_next).performClick();
            // Two quick taps from idea06 must end on idea08, and Previous from there must give
            // idea07.
            waitFor(() -> "idea08".equals(shownId(details)));
            details.findViewById(R.id.frm_previous).performClick();
            assertEquals("idea07", shownId(details));
        } finally {
            front.stop(0);
        }
    }

    @Test
    public void anEmptyNextPageAsksOnceAndStaysOnThePicture() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // Only requests for offset 6 are counted; they get an empty imageData list that still
        // gives 14 as the total, and every other request is redirected. incrementAndGet() > 0 is
        // always true and is there only to count the request.
        HttpServer front = inFront(path -> path.startsWith("ideas") && path.contains("offset=6") && asked.incrementAndGet() > 0
                ? "{\"statuscode\":1,\"total_count\":\"14\",\"imageData\":[]}" : null);
        try {
            final ImageDetailsDashActivity details = openDetails(R.id.image06);
            details.findViewById(R.id.frm_next).performClick();
            // After the first request, sleeps and a looper idle give any repeat request the chance
            // to reach the server.
            waitFor(() -> asked.get() > 0);
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(300);
            // The page is requested exactly once, and the picture stays idea06 with its bitmap
            // shown.
            assertEquals(1, asked.get());
            waitFor(() -> loaded((ImageView) details.findViewById(R.id.imgFullPhoto)));
            assertEquals("idea06", shownId(details));
        } finally {
            front.stop(0);
        }
    }

    @Test
    public void aPickedDownloadReturnsItsOwnPathAfterMovingOn() throws Exception {
        DashboardActivity dash = loadedDashboard();
        dash.findViewById(R.id.image05).performClick();
        // isHandleimage is added to the grid's own intent before the details screen is built.
        Intent intent = shadowOf(dash).getNextStartedActivity().putExtra("isHandleimage", true);
        final ImageDetailsDashActivity details = Robolectric.buildActivity(ImageDetailsDashActivity.class, intent).setup().get();
        waitFor(() -> loaded((ImageView) details.findViewById(R.id.imgFullPhoto)));
        details.findViewById(R.id.frmDownload).performClick();
        // Next is tapped right after Download; the screen must still finish with the path of
        // idea05's file, not the path of the picture it moved on to.
        details.findViewById(R.id.frm_next).performClick();
        waitFor(details::isFinishing);
        // The path comes back in the result intent's sdcardPath extra.
        String path = shadowOf(details).getResultIntent().getStringExtra("sdcardPath");
        assertNotNull(path);
        assertEquals(AppUtils.findFileContaining(app, "idea05"), path);
    }
}
