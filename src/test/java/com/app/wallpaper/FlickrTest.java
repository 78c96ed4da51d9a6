/*
 * Drives the photo grid (FlickerGrid) and its full-screen viewer (FlickerViewImage) against the
 * local content server under Robolectric. The grid loads six cells, pages forward and back, and a
 * tapped cell starts the viewer with the page's URL list and positions. The viewer then pages past
 * the last photo of the grid page, fetches the following page itself, and saves a photo whose
 * bytes are compared with the served file. A second test checks that a failed download shows an
 * error and leaves the download folder empty.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pelvavex.photosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlickrTest extends WallpaperTestBase {

    /**
     * Image views of the six grid cells in page order; a page counts as complete when each one
     * holds a bitmap.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

    /**
     * Reads the viewer's currentUrl by reflection and keeps only what follows the last slash, so a
     * URL ending in /flickr/photo05.png gives photo05.png.
     */
    private static String shown(FlickerViewImage viewer) throws Exception {
        String url = (String) field(viewer, "currentUrl");
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void flickrGridOpensTheViewerWhichPagesOnAndDownloads() throws Exception {
        final FlickerGrid grid = Robolectric.buildActivity(FlickerGrid.class).setup().get();
        waitFor(() -> {
            for (int id : SLOTS) {
                if (!loaded((ImageView) grid.findViewById(id))) return false;
            }
            return true;
        });
        grid.findViewById(R.id.frm_next).performClick();
        // The second page holds two photos: its second cell shows a bitmap while its third cell
        // has no tag.
        waitFor(() -> grid.findViewById(R.id.image03).getTag() == null && loaded((ImageView) grid.findViewById(R.id.image02)));
        grid.findViewById(R.id.frm_previous).performClick();
        // Back on the first page, the sixth cell is tagged again.
        waitFor(() -> grid.findViewById(R.id.image06).getTag() != null);

        grid.findViewById(R.id.image05).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(FlickerViewImage.class.getName(), intent.getComponent().getClassName());
        // Extras for the fifth cell: the page's six URLs, zero-based position 4, page 1, and 5 as
        // the index of the page's last photo.
        assertEquals(6, intent.getStringArrayListExtra("imgarray").size());
        assertEquals(4, intent.getIntExtra("imgposition", -1));
        assertEquals(1, intent.getIntExtra("pageposition", -1));
        assertEquals(5, intent.getIntExtra("lastphoto", -1));

        // The viewer is built from the very intent the grid started, so it sees the same extras.
        final FlickerViewImage viewer = Robolectric.buildActivity(FlickerViewImage.class, intent).setup().get();
        waitFor(() -> loaded((ImageView) viewer.findViewById(R.id.imgFullPhoto)));
        assertEquals("photo05.png", shown(viewer));
        // Onto the page's last photo: the next page is fetched, and Next goes on into it.
        viewer.findViewById(R.id.img_next).performClick();
        assertEquals("photo06.png", shown(viewer));
        // The fetch counts as done once imageUrls holds the second page's two URLs, and Next is
        // tapped only after that.
        waitFor(() -> ((ArrayList<?>) field(viewer, "imageUrls")).size() == 2);
        viewer.findViewById(R.id.img_next).performClick();
        assertEquals("photo07.png", shown(viewer));

        viewer.findViewById(R.id.frmDownload).performClick();
        // The delete button becoming visible marks the save as finished.
        waitFor(() -> viewer.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE);
        // Exactly one file is saved, and it matches the served photo07.png byte for byte, so the
        // saved picture is the one shown after crossing pages rather than the cell that was
        // tapped.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/content/flickr/photo07.png")), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aFailedDownloadIsNotReportedSaved() throws Exception {
        // The viewer is started directly with a one-URL list that points to a path the server has
        // no file for, so the fetch fails.
        Intent intent = new Intent(app, FlickerViewImage.class)
                .putStringArrayListExtra("imgarray", new ArrayList<>(Collections.singletonList(server + "flickr/missing.png")));
        final FlickerViewImage viewer = Robolectric.buildActivity(FlickerViewImage.class, intent).setup().get();
        viewer.findViewById(R.id.frmDownload).performClick();
        // The failure shows the Fail_to_load_image toast, the delete button stays hidden and the
        // folder stays empty.
        waitFor(() -> app.getString(R.string.Fail_to_load_image).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, viewer.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(0, folder.list().length);
    }
}
