/*
 * Robolectric tests for the sticker editing screen. Each test opens the screen with a 60x60 green
 * sticker over a 300x200 blue photo and reads pixels from rendered views. They cover the opacity
 * slider, the tint buttons, saving and its broadcasts, the red delete icon, dragging and zooming
 * through the blue handle, and a sticker path that cannot load. The helpers open, centre and near
 * are shared by every test, and open must run first because it grants storage and sets the
 * preference.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.TextActivityTest.drawn;
import static com.pelvavex.photosuit.TextActivityTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditActivityTest {

    /** Started as StickerActivityNew.showImageDetails starts it: a green sticker on a blue photo. */
    private StickerEditActivity open() throws Exception {
        return open("file://" + TextActivityTest.picture("sticker.png", 60, 60, Color.GREEN));
    }

    /**
     * Grants storage and turns the isTattooAPP preference on before the activity is built. setup()
     * then takes the activity through create, start and resume. The sticker image view is passed
     * to TextActivityTest.settle before the activity is returned, so no test reads a pixel before
     * that step.
     */
    private StickerEditActivity open(String sticker) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TextActivityTest.grantStorage();
        AppUtils.savePrefBoolean(app, "isTattooAPP", true);
        Intent intent = new Intent(app, StickerEditActivity.class);
        intent.putExtra("sticker_path", sticker);
        intent.putExtra(AppConstants.imagePathExtra, TextActivityTest.picture("photo.png", 300, 200, Color.BLUE));
        StickerEditActivity activity = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
        TextActivityTest.settle((ImageView) activity.findViewById(R.id.img_sticker));
        return activity;
    }

    /**
     * Builds a single-pointer event with both times at 0 and sends it through dispatchTouchEvent,
     * so the view's own touch handling runs. The event is recycled only after the view has handled
     * it.
     */
    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Renders the main frame and takes its middle pixel, which is where the sticker covers the
     * photo.
     */
    private static int centre(StickerEditActivity a) {
        Bitmap shot = drawn(a.findViewById(R.id.layout_main_frame));
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
    }

    /**
     * Compares only red, green and blue, each within 3, so blending round-off passes and alpha is
     * ignored.
     */
    private static void near(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    @Test
    public void stickerIsPlacedFadedTintedAndSaved() throws Exception {
        StickerEditActivity a = open();
        // At the starting opacity the green sticker blends with the blue photo. Green 140 and blue
        // 115 of 255 mean about 55% sticker and 45% photo.
        near(Color.rgb(0, 140, 115), centre(a));
        ((SeekBar) a.findViewById(R.id.seekbar_adjust)).setProgress(255);
        // Progress 255 makes the sticker fully opaque, so the pixel becomes pure green.
        near(Color.GREEN, centre(a));
        a.findViewById(R.id.c1).performClick();
        // The c1 swatch tints the sticker, and img_default below takes the tint away again.
        near(Color.parseColor("#2C4A49"), centre(a));
        a.findViewById(R.id.img_default).performClick();
        near(Color.GREEN, centre(a));

        a.findViewById(R.id.ll_img_save_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Order matters: ACTION_STICKER_FINISH must be the second to last broadcast and
        // ACTION_DASH the last one.
        assertEquals("ACTION_STICKER_FINISH", sent.get(sent.size() - 2).getAction());
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        // The sticker_path extra of ACTION_DASH names the saved picture. Its middle shows the
        // sticker and its corner shows the untouched photo.
        Bitmap saved = TextActivityTest.savedPicture(dash.getStringExtra("sticker_path"));
        near(Color.GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(Color.BLUE, saved.getPixel(1, 1));
        // locked for the capture: no border or icons
        assertEquals(0, where(saved, Color.RED)[2], 0);
        // After saving, the activity finishes on its own.
        assertTrue(a.isFinishing());
    }

    @Test
    public void deletingTheStickerLeavesAtOnce() throws Exception {
        StickerEditActivity a = open();
        View stickers = a.findViewById(R.id.sticker_view);
        // The sticker view draws its delete icon in red, so the first red point found in the
        // rendered view is tapped.
        float[] delete = where(drawn(stickers), Color.RED);
        touch(stickers, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        touch(stickers, MotionEvent.ACTION_UP, delete[0], delete[1]);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back finishes at once with no save prompt, because the latest dialog has no txt_save
        // view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_save));
    }

    @Test
    public void stickerIsDraggedAndZoomedWhileTheBarHides() throws Exception {
        StickerEditActivity a = open();
        ((SeekBar) a.findViewById(R.id.seekbar_adjust)).setProgress(255);
        View stickers = a.findViewById(R.id.sticker_view);
        View bar = a.findViewById(R.id.lybottomlay);
        float[] before = where(drawn(stickers), Color.GREEN);
        touch(stickers, MotionEvent.ACTION_DOWN, before[0], before[1]);
        touch(stickers, MotionEvent.ACTION_MOVE, before[0] + 40, before[1]);
        // The bottom bar is hidden while a drag is under way and shown again on ACTION_UP.
        assertEquals(View.GONE, bar.getVisibility());
        touch(stickers, MotionEvent.ACTION_UP, before[0] + 40, before[1]);
        assertEquals(View.VISIBLE, bar.getVisibility());
        float[] moved = where(drawn(stickers), Color.GREEN);
        // A 40 px finger move shifts the sticker by 40 px, within 1.
        assertEquals(before[0] + 40, moved[0], 1);

        // The zoom handle is the blue point with rgb(33, 150, 243). Dragging it 20 px down and
        // right enlarges the sticker.
        float[] zoom = where(drawn(stickers), Color.rgb(33, 150, 243));
        touch(stickers, MotionEvent.ACTION_DOWN, zoom[0], zoom[1]);
        touch(stickers, MotionEvent.ACTION_MOVE, zoom[0] + 20, zoom[1] + 20);
        touch(stickers, MotionEvent.ACTION_UP, zoom[0] + 20, zoom[1] + 20);
        // The third value from where must grow by more than 20% after the zoom drag.
        assertTrue(where(drawn(stickers), Color.GREEN)[2] > moved[2] * 1.2f);
    }

    @Test
    public void slidingAndTintingBeforeAStickerIsThereLeaveThePhoto() throws Exception {
        // The sticker path points at a file that does not exist, so no sticker is placed.
        StickerEditActivity a = open("file:///no/such/sticker.png");
        ((SeekBar) a.findViewById(R.id.seekbar_adjust)).setProgress(255);
        a.findViewById(R.id.c1).performClick();
        a.findViewById(R.id.img_default).performClick();
        // With no sticker, the slider and both tint buttons leave the centre pixel exactly the
        // photo's blue.
        assertEquals(Color.BLUE, centre(a));
    }
}
