/*
 * Checks the gallery of downloaded pictures and its details screen, using files written straight
 * into the download folder. saveIdeas copies served idea images there with falling modification
 * times, and those times set the order the gallery shows. The tests then page the grid six at a
 * time, open a picture by its start index, and delete it.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.pelvavex.photosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGalleryTest extends WallpaperTestBase {

    /**
     * Id of the ImageData tagged on a view, or null for an untagged cell.
     */
    private static String tagId(android.app.Activity activity, int id) {
        Object tag = activity.findViewById(id).getTag();
        return tag == null ? null : ((ImageData) tag).id;
    }

    /** Saves the stand-in's ideas 1 to n as downloads, idea01 the newest. */
    private void saveIdeas(int n) throws Exception {
        folder.mkdirs();
        for (int i = 1; i <= n; i++) {
            String id = String.format("idea%02d", i);
            // The file name is the folder's name followed by the id twice, for example
            // <folder>_idea02_idea02.png.
            File file = new File(folder, folder.getName() + "_" + id + "_" + id + ".png");
            Files.copy(Paths.get("stubs/content/ideas/" + id + ".png"), file.toPath());
            // idea01 gets 999,999,000 ms and each later id one second less, so with seven files
            // idea01 is the newest and idea07 the oldest.
            file.setLastModified(1000000000L - i * 1000L);
        }
    }

    @Test
    public void galleryShowsTheDownloadsSixAPageOpensOneAndDeletesIt() throws Exception {
        saveIdeas(7);
        final MyGalleryActivity gallery = Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
        waitFor(() -> loaded((ImageView) gallery.findViewById(R.id.image01)) && loaded((ImageView) gallery.findViewById(R.id.image06)));
        assertEquals("idea01", tagId(gallery, R.id.image01));
        assertEquals("idea06", tagId(gallery, R.id.image06));
        gallery.findViewById(R.id.frm_next).performClick();
        // The second page is checked without waiting; it holds only idea07, and its second cell is
        // untagged.
        assertEquals("idea07", tagId(gallery, R.id.image01));
        assertNull(tagId(gallery, R.id.image02));
        gallery.findViewById(R.id.frm_previous).performClick();
        assertEquals("idea01", tagId(gallery, R.id.image01));

        gallery.findViewById(R.id.image01).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // start is the zero-based index of the tapped picture, as a string.
        assertEquals("0", intent.getStringExtra("start"));
        final ImageDetailsGalleryActivity details = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, intent).setup().get();
        waitFor(() -> loaded((ImageView) details.findViewById(R.id.imgFullPhoto)));

        // Delete removes the file; the picture that took its place is shown.
        File first = new File(((ImageData) field(details, "currentImage")).sdcardPath);
        // In the gallery details screen, the download button deletes the saved file.
        details.findViewById(R.id.frmDownload).performClick();
        assertFalse(first.exists());
        // idea02 takes the removed picture's place, and six files remain.
        waitFor(() -> "idea02".equals(((ImageData) field(details, "currentImage")).id));
        assertEquals(6, folder.list().length);
    }

    @Test
    public void detailsOpenedWithOnlyAStartIndexShowThatPicture() throws Exception {
        saveIdeas(3);
        // Only start is given; index 1 in newest-first order is idea02.
        Intent intent = new Intent(app, ImageDetailsGalleryActivity.class).putExtra("start", "1");
        final ImageDetailsGalleryActivity details = Robolectric.buildActivity(ImageDetailsGalleryActivity.class, intent).setup().get();
        waitFor(() -> loaded((ImageView) details.findViewById(R.id.imgFullPhoto)));
        assertEquals("idea02", ((ImageData) field(details, "currentImage")).id);
    }
}
