/*
 * Robolectric tests for the tattoo crop screen, plus the storage, idle, touch and pinch helpers
 * that the eraser tests import. Each test writes a 100x100 white picture with two 20x20 black
 * squares and starts the crop activity on it. It polls until the eraser view has a drawable.
 * Strokes are sent in picture coordinates mapped to the letterboxed screen, and the Next button
 * hands a trimmed picture to TattooEraserActivity. The tests check that only the dark ink under a
 * stroke is kept, that a pinch and a set scale move where strokes land, that the screen asks for a
 * tattoo when nothing has been stroked, and how BitmapTrimmer cuts a picture down.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.android.views.BitmapTrimmer;
import com.android.views.TattooMakerEraser;
import com.pelvavex.photosuit.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooCropActivityTest {

    /**
     * The storage permission granted, and a 100x100 picture on the memory card: white, with the
     * given colours in squares of 20 (colour, x, y, colour, x, y, ...).
     */
    static File picture(String name, int... squares) throws Exception {
        // The crop and eraser screens read from the memory card, so the permissions are granted
        // before any file is written.
        storage();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Squares come in triples of colour, x, y. A count that is not a multiple of 3, or a
        // square that reaches past 100, makes the loop index out of range.
        for (int i = 0; i < squares.length; i += 3) {
            for (int x = squares[i + 1]; x < squares[i + 1] + 20; x++)
                for (int y = squares[i + 2]; y < squares[i + 2] + 20; y++)
                    bitmap.setPixel(x, y, squares[i]);
        }
        // The file goes under AppConstants.ROOT_PATH and any missing folders are created first.
        // PNG keeps the colours exact.
        File file = new File(AppConstants.ROOT_PATH, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void storage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs the tasks waiting on the main looper, then sleeps 20 ms so work on other threads can
     * move on. The polling loops call this up to 250 times, about 5 s at most.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * A touch at a point of the 100x100 picture, letterboxed as the screens fit it to the screen.
     */
    static void touch(View view, int action, float x, float y, float offsetY) {
        // The picture is assumed to fill the screen width and sit centred vertically. Point (x, y)
        // maps to x*w/100 and (h-w)/2 + y*w/100 + offsetY. For example, with w=400 and h=600,
        // picture point (50, 50) lands at screen (200, 300).
        int w = view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getResources().getDisplayMetrics().heightPixels;
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                x * w / 100f, (h - w) / 2f + y * w / 100f + offsetY, 0);
        view.dispatchTouchEvent(event);
    }

    /** A two-finger event at screen points (x0, y0) and (x1, y1). */
    static void pinch(View view, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1 stay fixed across the whole gesture so the view can follow each
        // finger. The long obtain form sets pointer count 2, precision 1 and a touchscreen source.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    static TattooCropActivity start() throws Exception {
        // The black squares cover x 20-39 and 70-89 on rows 40-59. Both lie on the same rows, so
        // only a stroke's position decides which one is kept.
        File file = picture("tattoo.png", Color.BLACK, 20, 40, Color.BLACK, 70, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TattooCropActivity.class)
                .putExtra("tattoo_crop_path", file.getAbsolutePath());
        TattooCropActivity activity = Robolectric.buildActivity(TattooCropActivity.class, intent).setup().get();
        // The picture loads off the main thread. The loop waits until the eraser has a drawable,
        // so later touches hit the image.
        for (int i = 0; i < 250 && activity.tattooMakerEraser.getDrawable() == null; i++) {
            idle();
        }
        return activity;
    }

    @Test
    public void strokesKeepOnlyTheDarkInkUnderThemAndOpenTheEraser() throws Exception {
        TattooCropActivity activity = start();
        TattooMakerEraser eraser = activity.tattooMakerEraser;
        // A short stroke from x 28 to 31 on row 50 runs inside the left square only.
        touch(eraser, MotionEvent.ACTION_DOWN, 28, 50, 0);
        touch(eraser, MotionEvent.ACTION_MOVE, 31, 50, 0);
        touch(eraser, MotionEvent.ACTION_UP, 31, 50, 0);
        // The frame is sized to the screen so side can be worked out from the screen width below.
        Bitmap frame = Bitmap.createBitmap(eraser.getResources().getDisplayMetrics().widthPixels,
                eraser.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        eraser.draw(new Canvas(frame));

        activity.btn.performClick();
        // Next saves the result before starting the eraser screen. The loop polls until an
        // activity has been started.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooEraserActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("tattoo_crop_path");
        // The hand-off file is always cropped.data in APP_DATA_PATH.
        assertEquals(new File(AppConstants.APP_DATA_PATH, "cropped.data").getAbsolutePath(), path);

        // only the stroked square's ink is left (20 x 20 picture pixels, scaled), on its own
        Bitmap ink = BitmapFactory.decodeFile(path);
        // side is the 20 picture pixels scaled to the screen. The opaque count must fall between
        // 90% and 120% of side squared, which is one square's worth of ink.
        int side = 20 * frame.getWidth() / 100, opaque = 0;
        for (int x = 0; x < ink.getWidth(); x++) {
            for (int y = 0; y < ink.getHeight(); y++) {
                int pixel = ink.getPixel(x, y);
                if (Color.alpha(pixel) > 0) {
                    opaque++;
                    // Every kept pixel must be dark, with red and green at 130 or below, so no
                    // white background survives.
                    assertTrue(Color.red(pixel) <= 130 && Color.green(pixel) <= 130);
                }
            }
        }
        assertTrue(opaque > side * side * 0.9 && opaque < side * side * 1.2);
        // Both squares together would span picture x 20 to 89, 70 pixels, which is more than half
        // the screen. A result under half the width therefore shows the second square was left out
        // and the picture was trimmed.
        assertTrue(ink.getWidth() < frame.getWidth() / 2 && ink.getHeight() < frame.getWidth() / 2);
    }

    @Test
    public void pinchZoomsAndAZoomedStrokeKeepsTheInkUnderTheFinger() throws Exception {
        TattooCropActivity activity = start();
        TattooMakerEraser eraser = activity.tattooMakerEraser;
        int w = eraser.getResources().getDisplayMetrics().widthPixels;
        int h = eraser.getResources().getDisplayMetrics().heightPixels;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // the middle of the left black square (picture 20-40, 40-60) on the screen
        float x = 30 * w / 100f, y = (h - w) / 2f + 50 * w / 100f;
        eraser.draw(new Canvas(frame));
        assertTrue(Color.red(frame.getPixel((int) x, (int) y)) < 100);

        // a pinch in the top margin zooms, and the square moves away from that point
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, w / 2f - 100, 30, 0));
        pinch(eraser, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2f - 100, 30, w / 2f + 100, 30);
        // The fingers move apart at spans of 110, 125, 140 and 155 per side. The distance goes
        // from 200 to 310 px, a ratio of 1.55.
        for (int span = 110; span <= 155; span += 15) {
            pinch(eraser, MotionEvent.ACTION_MOVE, w / 2f - span, 30, w / 2f + span, 30);
        }
        pinch(eraser, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w / 2f - 155, 30, w / 2f + 155, 30);
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w / 2f - 155, 30, 0));
        eraser.draw(new Canvas(frame));
        // After the zoom, the square's old screen point shows white, so the square has moved away
        // from it.
        assertTrue(Color.red(frame.getPixel((int) x, (int) y)) > 200);

        // at a zoom of 1.25 a stroke over the square where it shows marks that square: its tinted
        // ink shows through the stroke, and its ink is what is kept
        eraser.setScale(1.25f);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The finger goes down 2% of the width left of the square's centre and moves to 1%
            // right of it, so the stroke stays inside the square.
            float dx = action == MotionEvent.ACTION_DOWN ? -0.02f * w : 0.01f * w;
            eraser.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1.25f * (x + dx), 1.25f * y, 0));
        }
        eraser.draw(new Canvas(frame));
        // Under the stroke, the marked ink shows dark through it.
        assertTrue(Color.red(frame.getPixel((int) (1.25f * x), (int) (1.25f * y))) < 100);
        activity.btn.performClick();
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Bitmap ink = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("tattoo_crop_path"));
        // The same one-square opaque count as in the first test, here taken over a flat index
        // split into x and y.
        int side = 20 * w / 100, opaque = 0;
        for (int i = 0; i < ink.getWidth() * ink.getHeight(); i++) {
            if (Color.alpha(ink.getPixel(i % ink.getWidth(), i / ink.getWidth())) > 0) opaque++;
        }
        assertTrue(opaque > side * side * 0.9 && opaque < side * side * 1.2);
    }

    @Test
    public void withoutStrokesItAsksForTheTattoo() throws Exception {
        TattooCropActivity activity = start();
        activity.btn.performClick();
        // With no strokes, Next only shows this toast and starts nothing.
        assertEquals("Please Select Tattoo", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trimKeepsTheLastRowAndColumnAndASingleRow() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(2, 3, Color.BLACK);
        bitmap.setPixel(4, 4, Color.BLACK);
        // Two pixels at (2,3) and (4,4) bound x 2-4 and y 3-4. That gives width 3 and height 2,
        // and (4,4) lands at (2,1).
        Bitmap trimmed = BitmapTrimmer.trim(bitmap);
        assertEquals(3, trimmed.getWidth());
        assertEquals(2, trimmed.getHeight());
        assertEquals(Color.BLACK, trimmed.getPixel(2, 1));

        Bitmap row = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Both pixels are on row 9, the last row. The result is 1 pixel high and 3 wide, from x 5
        // to 7, so neither the last row nor a single row is lost.
        row.setPixel(5, 9, Color.BLACK);
        row.setPixel(7, 9, Color.BLACK);
        trimmed = BitmapTrimmer.trim(row);
        assertEquals(3, trimmed.getWidth());
        assertEquals(1, trimmed.getHeight());
    }
}
