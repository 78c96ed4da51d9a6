/*
 * Tests the viewer for saved works. `start` writes `count` 40x30 single-colour PNGs into a folder
 * under the public Pictures directory, giving them falling modification times. It loads them with
 * AppUtils.loadSavedFrames and launches ImageViewsActivity with start, total and the chosen
 * FrameData as JSON. `showing` polls until the full-size ImageView's bitmap has the expected
 * colour at its centre. The Scanner shadow replaces MediaScannerConnection.scanFile and answers
 * with SCANNED from a new thread, so share and wallpaper results arrive asynchronously. The tests
 * cover stepping, deleting, sharing, wallpaper, pinch zoom and the missing-permission case.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.FrameData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Registers Scanner so every scanFile call in these tests goes to it instead of the platform.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageViewsActivityTest.Scanner.class)
public class ImageViewsActivityTest {

    /**
     * Index i is both the file suffix and, with newest first, the list position, so
     * COLOURS[position] is what `start` waits for.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * A fixed Uri lets the wallpaper test check that the scanner's answer becomes the intent's
     * data.
     */
    private static final Uri SCANNED = Uri.parse("content://media/external/images/media/7");
    /**
     * Kept so tests can look up a work's sdcardPath after the viewer changes the folder.
     */
    private ArrayList<FrameData> works;
    private ImageViewsActivity activity;

    /**
     * The system's media scanner: it answers with the file's content Uri from its own thread.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is reported; the callback runs off the main thread, as the
            // platform's does.
            new Thread(() -> callback.onScanCompleted(paths[0], SCANNED)).start();
        }
    }

    /**
     * Saves `count` works (newest first: red, green, blue) and opens the one at `position` as
     * MyWorksActivity does.
     */
    private void start(int position, int count, boolean granted) throws Exception {
        if (granted) {
            TextActivityTest.grantStorage();
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girls Tattoo Maker");
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap work = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            work.eraseColor(COLOURS[i]);
            File file = new File(folder, "Girls Tattoo Maker_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                work.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each later file is 60000 ms older, so file 0 (red) is newest; for example, file 2 is
            // 120000 ms older than file 0.
            file.setLastModified(1500000000000L - i * 60000L);
        }
        works = AppUtils.loadSavedFrames();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewsActivity.class)
                .putExtra("start", "" + position)
                .putExtra("total", "" + count)
                .putExtra("FrameCategory", new Gson().toJson(works.get(position)));
        activity = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        showing(COLOURS[position]);
    }

    /**
     * Waits until the viewer shows the work of that colour.
     */
    private void showing(int colour) throws Exception {
        int shown = 0;
        // shown starts at 0, which matches none of COLOURS, so polling continues until a bitmap is
        // displayed; (20,15) is the centre of the 40x30 works.
        for (int i = 0; i < 250 && shown != colour; i++) {
            CropActivityTest.idle();
            Drawable d = ((ImageView) activity.findViewById(R.id.imgFullPhoto)).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                shown = ((BitmapDrawable) d).getBitmap().getPixel(20, 15);
            }
        }
        assertEquals(colour, shown);
    }

    private Intent chosen() throws Exception {
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            CropActivityTest.idle();
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share and wallpaper both go through a chooser; the intent it wraps is returned for
        // checking.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensTheWorkAtThePositionGiven() throws Exception {
        start(1, 3, true);
        // Matrix scale type is what lets the viewer zoom through the image matrix, which `zoom`
        // reads.
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) activity.findViewById(R.id.imgFullPhoto)).getScaleType());
    }

    @Test
    public void opensTheWorkAtTheStartIndexWhenOnlyTheIndexIsGiven() throws Exception {
        // The first launch only creates the files; the second passes just the index and total,
        // without FrameCategory, and must still show index 1 (green).
        start(0, 3, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewsActivity.class)
                .putExtra("start", "1").putExtra("total", "3");
        activity = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        showing(Color.GREEN);
    }

    @Test
    public void nextAndPreviousStepThroughTheSavedList() throws Exception {
        start(1, 3, true);
        activity.findViewById(R.id.frm_next).performClick();
        showing(Color.BLUE);
        activity.findViewById(R.id.frm_previous).performClick();
        showing(Color.GREEN);
        // Previous at index 0 does nothing: red stays shown.
        activity.findViewById(R.id.frm_previous).performClick();
        showing(Color.RED);
        activity.findViewById(R.id.frm_previous).performClick();
        showing(Color.RED);
    }

    @Test
    public void deleteRemovesTheFileAndShowsTheNeighbour() throws Exception {
        start(1, 3, true);
        // frmDownload deletes here; after deleting the middle work the viewer shows red, the one
        // before it.
        activity.findViewById(R.id.frmDownload).performClick();
        showing(Color.RED);
        assertFalse(new File(works.get(1).sdcardPath).exists());
        assertEquals(2, AppUtils.loadSavedFrames().size());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        start(0, 3, true);
        activity.findViewById(R.id.frmShare).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Spaces in the file name appear as %20 in the Uri string.
        assertTrue(stream.toString().endsWith("Girls%20Tattoo%20Maker_0.png"));
    }

    @Test
    public void setAsWallpaperOffersTheChooser() throws Exception {
        start(0, 3, true);
        activity.findViewById(R.id.frmSetAsWallpaper).performClick();
        Intent attach = chosen();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data is the content Uri from the scan callback, not a file Uri.
        assertEquals(SCANNED, attach.getData());
    }

    @Test
    public void deletingTheFirstShowsTheOneThatFollowedAndDeletingTheLastLeaves() throws Exception {
        start(0, 3, true);
        // Deleting the first work shows the one after it; deleting the only remaining work closes
        // the viewer.
        activity.findViewById(R.id.frmDownload).performClick();
        showing(Color.GREEN);
        activity.findViewById(R.id.frmDownload).performClick();
        showing(Color.BLUE);
        activity.findViewById(R.id.frmDownload).performClick();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            CropActivityTest.idle();
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * Places `count` pointers on y=150, with pointer 0 at 160 - spread and the others at 160 +
     * spread, so two fingers are 2*spread apart; spread 40 gives 80 px.
     */
    private static MotionEvent fingers(int action, int count, float spread, long time) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 150;
        }
        // Down time is 0 and event time is `time`; meta state, button state, device id, edge flags
        // and flags are 0, with precision 1.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private float zoom() {
        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.imgFullPhoto)).getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale, so 1 means unzoomed.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void pinchZoomsThePictureAndTheNextOneStartsUnzoomed() throws Exception {
        start(0, 3, true);
        View photo = activity.findViewById(R.id.imgFullPhoto);
        assertEquals(1f, zoom(), 0.01f);
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, 40, 0));
        // The pointer index (1) is packed into the action bits, as the platform expects for a
        // second finger going down.
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 40, 10));
        // Spread grows 56, 72, 88, 104, 120, so the finger gap goes from 80 to 240 px, a threefold
        // stretch; the test asks only for more than 1.3.
        for (int i = 1; i <= 5; i++) {
            photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, 40 + 16 * i, 10 + 20 * i));
        }
        assertTrue(zoom() > 1.3f);
        activity.findViewById(R.id.frm_next).performClick();
        showing(Color.GREEN);
        // Moving to the next work resets the matrix scale to 1.
        assertEquals(1f, zoom(), 0.01f);
    }

    @Test
    public void withoutStorageAccessDeleteAsksForItAndKeepsTheFile() throws Exception {
        start(0, 1, false);
        activity.findViewById(R.id.frmDownload).performClick();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // Without permission, delete only requests access and the file stays on disk.
        assertTrue(new File(works.get(0).sdcardPath).exists());
    }
}
