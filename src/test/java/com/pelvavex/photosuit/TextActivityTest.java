/*
 * Robolectric tests of the text-sticker screen, run with native graphics so that drawing a view
 * gives real pixels. Most tests open TextActivity on a blue 300x200 PNG written to the cache with
 * storage permission granted, wait for the photo to load, then work the text field, galleries,
 * seek bars and dialogs. After each step they draw the sticker view to a bitmap and compare it
 * with the drawing before. The `last` field chains these comparisons, so each `changes` call is
 * measured against the one before it in the same test. Saving is checked by decoding the file
 * whose URI the activity returns.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelvavex.photosuit.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    /** Writes a PNG of one colour and returns its path. */
    static String picture(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file goes in the application's cache folder under a fixed name, so a second call
        // with the same name overwrites the first picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Lets the image loader's threads deliver, then the screen's 1 s sizing run. */
    static void settle(ImageView photo) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s of real time, stopping as soon as the photo has a
        // drawable. Idling the paused main looper only runs tasks that are already posted, so the
        // sleep gives background threads time to post theirs.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Moves the looper clock 1.1 s ahead, past the 1 s run, so that delayed task has happened
        // before the test draws anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static Bitmap drawn(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The mean x, y and the number of the pixels of exactly this colour. */
    static float[] where(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        float[] found = new float[3];
        // Pixels are stored row by row, so index i is x = i % width and y = i / width; with width
        // 300, i = 605 gives x 5 and y 2.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == color) {
                found[0] += i % width;
                found[1] += i / width;
                found[2]++;
            }
        }
        // If no pixel matches, the count is 0 and both means are 0f/0f, which is NaN, so callers
        // that expect no match read only the count at [2].
        return new float[]{found[0] / found[2], found[1] / found[2], found[2]};
    }

    static Bitmap savedPicture(String uri) {
        return BitmapFactory.decodeFile(Uri.parse(uri).getPath());
    }

    /** Started as DashActivity.ApplyText starts it, on a blue 300x200 photo. */
    private TextActivity open() throws Exception {
        grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
        intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, "file://" + picture("photo.png", 300, 200, Color.BLUE));
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        settle((ImageView) activity.findViewById(R.id.img_sticker));
        return activity;
    }

    /**
     * The drawing made at the end of the last `changes` call. JUnit makes a new test instance for
     * each test, so this starts as null in every test.
     */
    private Bitmap last;

    /** Runs the step and tells whether the text sticker is drawn differently after it. */
    private boolean changes(Activity activity, Runnable step) {
        View stickers = activity.findViewById(R.id.sticker_view);
        // Only the first call in a test draws the state before the step. Later calls reuse the
        // previous result, so every step has to change the picture again by itself.
        Bitmap before = last != null ? last : drawn(stickers);
        step.run();
        // Runs work the step posted or delayed within 300 ms, so the drawing shows the step's
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        last = drawn(stickers);
        return !last.sameAs(before);
    }

    private static void pick(Activity activity, int galleryId, int position) {
        AdapterView<?> gallery = activity.findViewById(galleryId);
        // No item view is passed and the id equals the position, so this only works if the
        // gallery's listener ignores the view argument.
        gallery.performItemClick(null, position, position);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted within 300 ms, such as showing a panel or dialog, before the
        // next step looks for its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void progress(Activity activity, int id, int value) {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
    }

    @Test
    public void typedAndStyledTextIsSavedOnThePhoto() throws Exception {
        final TextActivity a = open();
        final EditText field = a.findViewById(R.id.edtext_change);
        assertTrue(changes(a, () -> field.setText("Hello")));
        // The font panel is opened before its gallery is used, and the same order is kept for
        // colours, style and the seek bars.
        click(a, R.id.ll_img_font);
        assertTrue(changes(a, () -> pick(a, R.id.fontGallery, 1)));
        click(a, R.id.ll_img_textColor);
        assertTrue(changes(a, () -> pick(a, R.id.colorGallery, 2)));
        // The check box toggle has to change the drawing without any other tap.
        assertTrue(changes(a, () -> a.findViewById(R.id.colorCheckBox).performClick()));
        click(a, R.id.ll_img_normal_bold_font);
        // The latest dialog is the one the bold/italic click just opened.
        assertTrue(changes(a, () -> ShadowDialog.getLatestDialog().findViewById(R.id.radio_italic).performClick()));
        click(a, R.id.ll_img_textStyle);
        assertTrue(changes(a, () -> progress(a, R.id.seekBar, 50)));
        assertTrue(changes(a, () -> progress(a, R.id.textOpacitySeekBar, 255)));
        assertTrue(changes(a, () -> progress(a, R.id.shadwoXYSeekBar, 100)));

        click(a, R.id.ll_img_save);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap saved = savedPicture(shadowOf(a).getResultIntent().getStringExtra("text_path"));
        // The saved picture keeps the photo's 300/200 = 1.5 aspect, within 0.02 to allow for
        // rounding when it is scaled.
        assertEquals(1.5f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        // The pixel near the corner stays pure blue, so the text is not drawn over the whole
        // picture.
        assertEquals(Color.BLUE, saved.getPixel(1, 1));
        // At least 100 pixels are no longer pure blue, so the text really was drawn into the saved
        // file.
        assertTrue(where(saved, Color.BLUE)[2] < saved.getWidth() * saved.getHeight() - 100);
    }

    @Test
    public void backWithAChangeAsksToSaveAndExitReturnsNoResult() throws Exception {
        TextActivity a = open();
        // The sticker shown on opening already counts as a change, so Back asks before leaving.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txt_exit).performClick();
        // Runs the finish that the exit tap posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void styleIsKeptWhileTypingAndColourTapsWorkAfterTheGradient() throws Exception {
        final TextActivity a = open();
        EditText field = a.findViewById(R.id.edtext_change);
        View stickers = a.findViewById(R.id.sticker_view);
        field.setText("Hi");
        click(a, R.id.ll_img_normal_bold_font);
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_italic).performClick();
        Bitmap italic = drawn(stickers);
        field.setText("H");
        field.setText("Hi");
        // Typing again after choosing italic must give a pixel-identical drawing, so editing the
        // text does not reset the style.
        assertTrue(drawn(stickers).sameAs(italic));

        click(a, R.id.ll_img_textColor);
        a.findViewById(R.id.colorCheckBox).performClick();
        // The multi-colour option is turned on between two check box toggles; after that, a tap on
        // the colour gallery must still change the drawing.
        click(a, R.id.img_multiColor);
        a.findViewById(R.id.colorCheckBox).performClick();
        assertTrue(changes(a, () -> pick(a, R.id.colorGallery, 2)));
    }

    @Test
    public void deletedTextComesBackWithAddTextAndBackAsksAgain() throws Exception {
        TextActivity a = open();
        View stickers = a.findViewById(R.id.sticker_view);
        // The delete control is found as the mean position of the pure red pixels in the drawing,
        // and a down and up touch there removes the sticker.
        float[] delete = where(drawn(stickers), Color.RED);
        StickerEditActivityTest.touch(stickers, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        StickerEditActivityTest.touch(stickers, MotionEvent.ACTION_UP, delete[0], delete[1]);
        // The text is drawn in pure black, so a count of exactly 0 black pixels means it is gone.
        assertEquals(0, where(drawn(stickers), Color.BLACK)[2], 0);

        click(a, R.id.ll_Add_text);
        assertTrue(where(drawn(stickers), Color.BLACK)[2] > 0);
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While the save dialog is showing, Back leaves the activity open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutStoragePermissionAToolOnlyAsksForIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
        intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, "file://" + picture("photo.png", 300, 200, Color.BLUE));
        // Storage permission is not granted here, so a tool tap only sends the permission request,
        // with the app's request code, and the font panel stays hidden.
        TextActivity a = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        click(a, R.id.ll_img_font);
        assertEquals(View.GONE, a.findViewById(R.id.fontLayout).getVisibility());
        assertEquals(AppConstants.READ_WRITE_PERMISSION_REQUEST, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
