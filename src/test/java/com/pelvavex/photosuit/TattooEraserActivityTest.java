/*
 * Robolectric tests for the tattoo eraser screen, using the picture, touch, pinch and idle helpers
 * from TattooCropActivityTest. Each test writes a 100x100 white picture with coloured 20x20
 * squares, starts the screen with it and polls until the picture is drawn. The static w and h are
 * taken from the eraser view's maximum size, and every pixel check renders the view and maps a
 * picture point through them. The tests cover automatic and brush erasing with undo and redo,
 * saving into the my Work sticker folder, a reset that clears history, and the zoom mode's drag
 * easing back and pinch handling.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.TattooCropActivityTest.idle;
import static com.pelvavex.photosuit.TattooCropActivityTest.picture;
import static com.pelvavex.photosuit.TattooCropActivityTest.pinch;
import static com.pelvavex.photosuit.TattooCropActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.views.EraserView;
import com.pelvavex.photosuit.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooEraserActivityTest {

    /**
     * The screen size as the view reports it. open and the first test set these before any helper
     * below reads them.
     */
    private static int w, h;

    /** The eraser as the screen shows it, and the alpha of a point of the 100x100 picture there. */
    private static int alpha(EraserView view, int x, int y) {
        // Uses the same letterbox mapping as touch, but with no vertical offset.
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return Color.alpha(frame.getPixel(x * w / 100, (h - w) / 2 + y * w / 100));
    }

    private static void stroke(EraserView view, float x1, float x2, float y) {
        // Erase strokes pass offsetY 100, while the zoom gestures below pass 0. The pixel checks
        // read the picture point itself, without that 100 px.
        touch(view, MotionEvent.ACTION_DOWN, x1, y, 100);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 100);
        touch(view, MotionEvent.ACTION_MOVE, x2, y, 100);
        touch(view, MotionEvent.ACTION_UP, x2, y, 100);
    }

    @Test
    public void autoAndBrushEraseUndoRedoAndSaveToMyWork() throws Exception {
        // white, with a red band at the top (rows 0-19) and a blue one below (rows 60-79)
        File file = picture("crop.png", Color.RED, 0, 0, Color.RED, 20, 0, Color.RED, 40, 0, Color.RED, 60, 0,
                Color.RED, 80, 0, Color.BLUE, 0, 60, Color.BLUE, 20, 60, Color.BLUE, 40, 60, Color.BLUE, 60, 60,
                Color.BLUE, 80, 60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TattooEraserActivity.class)
                .putExtra("tattoo_crop_path", file.getAbsolutePath());
        TattooEraserActivity activity = Robolectric.buildActivity(TattooEraserActivity.class, intent).setup().get();
        EraserView view = activity.eraserView;
        w = view.getMaxWidth();
        h = view.getMaxHeight();
        // Picture point (50, 50) is white, so a non-zero alpha there means the picture is drawn.
        for (int i = 0; i < 250 && alpha(view, 50, 50) == 0; i++) {
            idle();
        }
        // letterboxed in the middle of the screen
        assertEquals(255, alpha(view, 50, 1));
        // Row 1 of the picture is opaque, but 2 px above its top edge is transparent, so the
        // picture sits letterboxed.
        assertEquals(0, Color.alpha(picturePixel(view, -2)));

        // auto: a tap on red clears the red only
        activity.btn_auto.performClick();
        // An automatic tap on the red band clears the red at (70, 12) but leaves the white at (70,
        // 90) below the blue band.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10, 100);
        touch(view, MotionEvent.ACTION_UP, 10, 10, 100);
        assertEquals(0, alpha(view, 70, 12));
        assertEquals(255, alpha(view, 70, 90));
        assertTrue(activity.btn_undo.isEnabled());
        activity.btn_undo.performClick();
        assertEquals(255, alpha(view, 70, 12));
        assertTrue(activity.btn_redo.isEnabled());
        activity.btn_redo.performClick();
        assertEquals(0, alpha(view, 70, 12));

        // brush: a stroke across the blue
        activity.btn_manual.performClick();
        // Progress 100 sets the largest brush before stroking along row 80 from x 10 to 90.
        activity.seek_brush_size.setProgress(100);
        stroke(view, 10, 90, 80);
        assertTrue(alpha(view, 30, 80) < 10);
        activity.btn_undo.performClick();
        assertEquals(255, alpha(view, 30, 80));
        activity.btn_redo.performClick();
        assertTrue(alpha(view, 30, 80) < 10);

        // Save writes one cropped_ file into stickers/00_my Work under APP_DATA_PATH.
        activity.findViewById(R.id.btn_save).performClick();
        File[] saved = new File(AppConstants.APP_DATA_PATH, "stickers/00_my Work").listFiles((dir, name) -> name.startsWith("cropped_"));
        assertEquals(1, saved.length);
        Bitmap sticker = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // trimmed: the erased red band is cut off
        assertEquals(w, sticker.getWidth());
        assertEquals(w * 80 / 100, sticker.getHeight(), 2);
        // Trimmed y of w/10 is picture row 10 + 20 = 30, which is white.
        assertEquals(Color.WHITE, sticker.getPixel(w / 2, w / 10));
    }

    private static TattooEraserActivity open(File file) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TattooEraserActivity.class)
                .putExtra("tattoo_crop_path", file.getAbsolutePath());
        TattooEraserActivity activity = Robolectric.buildActivity(TattooEraserActivity.class, intent).setup().get();
        w = activity.eraserView.getMaxWidth();
        h = activity.eraserView.getMaxHeight();
        for (int i = 0; i < 250 && alpha(activity.eraserView, 50, 50) == 0; i++) {
            idle();
        }
        return activity;
    }

    private static void tap(EraserView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y, 100);
        touch(view, MotionEvent.ACTION_UP, x, y, 100);
    }

    @Test
    public void autoEraseUndoAndRedoAfterAResetKeepThePicture() throws Exception {
        // A red square at the top-left and a blue square at rows 60-79 of the left column.
        TattooEraserActivity activity = open(picture("crop.png", Color.RED, 0, 0, Color.BLUE, 0, 60));
        EraserView view = activity.eraserView;
        activity.btn_auto.performClick();
        tap(view, 10, 10);
        tap(view, 10, 70);
        assertEquals(0, alpha(view, 10, 70));
        activity.btn_undo.performClick();
        // One erase is undone and one is still on the stack before the reset, so history exists on
        // both sides when the reset clears it.
        activity.btn_reset.performClick();
        assertFalse(activity.btn_undo.isEnabled());
        assertFalse(activity.btn_redo.isEnabled());
        // after the reset the view itself has no step to go forward or back to (its buttons are off)
        view.redo();
        view.undo();
        assertEquals(255, alpha(view, 10, 10));
        assertEquals(255, alpha(view, 10, 70));
        // a new erase undoes back to the picture, and no further
        tap(view, 10, 10);
        assertEquals(0, alpha(view, 10, 10));
        // A single undo after the reset brings the picture back. The undo button then turns off
        // again, because there is no earlier step.
        activity.btn_undo.performClick();
        assertEquals(255, alpha(view, 10, 10));
        assertFalse(activity.btn_undo.isEnabled());
    }

    @Test
    public void zoomDragComesBackIntoViewAndALiftedFingerKeepsThePinch() throws Exception {
        // A full-width blue band on rows 60-79 on white, so a pixel's colour shows which rows the
        // screen is showing.
        TattooEraserActivity activity = open(picture("crop.png", Color.BLUE, 0, 60, Color.BLUE, 20, 60,
                Color.BLUE, 40, 60, Color.BLUE, 60, 60, Color.BLUE, 80, 60));
        EraserView view = activity.eraserView;
        activity.btn_zoom.performClick();
        // dragged half a screen to the right and let go, the picture eases back
        touch(view, MotionEvent.ACTION_DOWN, 20, 50, 0);
        touch(view, MotionEvent.ACTION_MOVE, 70, 50, 0);
        touch(view, MotionEvent.ACTION_UP, 70, 50, 0);
        // Two seconds of looper time let the easing animation finish. After that, picture point
        // (10, 50) at the left edge is opaque again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(255, alpha(view, 10, 50));

        // pinched to twice the size about the middle; with one finger lifted the other moves nothing
        float y = (h - w) / 2f + w / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 30, 50, 0);
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.3f * w, y, 0.7f * w, y);
        // The finger span goes from 0.4w to 0.8w, doubling the scale about the middle.
        pinch(view, MotionEvent.ACTION_MOVE, 0.1f * w, y, 0.9f * w, y);
        pinch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.1f * w, y, 0.9f * w, y);
        // At scale 1, 65% down the picture is row 65, which is blue. Doubled about row 50, the
        // same screen row shows row 50 + 15/2 = 57.5, which is white.
        assertEquals(Color.WHITE, picturePixel(view, w * 65 / 100));
        // With the second finger lifted, moving the remaining one does not pan, so the pixel stays
        // white.
        touch(view, MotionEvent.ACTION_MOVE, 12, 50, 0);
        assertEquals(Color.WHITE, picturePixel(view, w * 65 / 100));
        touch(view, MotionEvent.ACTION_UP, 12, 50, 0);
    }

    /**
     * The pixel at the screen's middle column, dy px below the letterboxed picture's top edge. A
     * negative dy reads above the picture.
     */
    private static int picturePixel(EraserView view, int dy) {
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame.getPixel(w / 2, (h - w) / 2 + dy);
    }
}
