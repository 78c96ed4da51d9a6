/*
 * Tests the photo editor under Robolectric by driving its buttons, broadcasts and activity results
 * and then reading pixels back. `open` writes a one-colour 200x100 PNG, launches DashActivity with
 * its path as image_uri, and waits until the static undo list LocalBaseActivity.imageArray holds
 * one entry and the frame's centre pixel is RED. `centre` and `corner` render a view offscreen and
 * read one pixel; `top` decodes the newest undo entry from disk. `waitFor` polls a condition while
 * advancing the main looper and sleeping, so loaders and background tasks can finish. Together
 * these check frames, adjustments, filters, text and stickers, undo/redo/reset, saving and
 * sharing, the back prompt and config dialogs.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The photo editor, opened as Practice, My works and the launcher open it: image_uri of a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashActivityTest {

    /**
     * `open` waits for RED, so every picture opened with `open` must be that colour; BLUE and
     * GREEN mark later edits.
     */
    static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5, GREEN = 0xFF43A047;

    /** A 200x100 picture of one colour; returns its path. */
    static String picture(String name, int color) throws Exception {
        // The 2:1 size is what photoOpensFittedAndIsTheFirstUndoEntry expects the frame view to
        // match.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Idles the main looper while background work (loader, tasks, server) goes on, until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Makes up to 400 attempts, each advancing the looper clock by 50 ms and sleeping 10 ms of
        // real time for other threads. The assertion after the loop turns a timeout into a test
        // failure.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
        // After the condition holds, the clock moves another 600 ms, so tasks delayed within that
        // window run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static int centre(View view) {
        // Bitmap.createBitmap throws on a zero size, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static Bitmap top() {
        // Entries are URI strings; getPath drops the scheme, leaving a file path that decodeFile
        // can read.
        return BitmapFactory.decodeFile(Uri.parse(LocalBaseActivity.imageArray.get(LocalBaseActivity.imageArray.size() - 1)).getPath());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Advancing 600 ms after the click runs any delayed tasks the click posted within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static DashActivity open(String path) throws Exception {
        grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class).putExtra("image_uri", path);
        final DashActivity a = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        // The condition needs both the first undo entry and a drawn frame, so the test starts only
        // once the picture is on screen.
        waitFor(() -> LocalBaseActivity.imageArray.size() == 1 && centre(frame(a)) == RED);
        return a;
    }

    static View frame(Activity a) {
        return a.findViewById(R.id.layout_main_frame);
    }

    private DashActivity a;

    private void openRed() throws Exception {
        a = open(picture("red.png", RED));
    }

    @Test
    public void photoOpensFittedAndIsTheFirstUndoEntry() throws Exception {
        openRed();
        assertEquals(1, LocalBaseActivity.imageArray.size());
        // 200/100 = 2, so the frame view keeps the picture's aspect ratio within 0.05.
        assertEquals(2f, frame(a).getWidth() / (float) frame(a).getHeight(), 0.05f);
        assertEquals(RED, top().getPixel(top().getWidth() / 2, top().getHeight() / 2));
    }

    @Test
    public void framesAreInstalledPickedAndBakedIn() throws Exception {
        openRed();
        final File frames = new File(AppConstants.ROOT_PATH + "frames/texture_02.data");
        waitFor(frames::exists);
        assertTrue(!new File(AppConstants.ROOT_PATH + "frames.zip").exists());
        click(a, R.id.ll_img_crop);
        final RecyclerView list = a.findViewById(R.id.pixel_layout);
        // Waits for four list items and a background on the frame view before tapping item 2.
        waitFor(() -> list.getChildCount() == 4 && a.findViewById(R.id.frame).getBackground() != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A BLUE corner with a RED centre (checked next) shows the chosen frame covers only the
        // edges.
        waitFor(() -> corner(frame(a)) == BLUE);
        assertEquals(RED, centre(frame(a)));

        click(a, R.id.ll_img_save); // "Done": the frame goes into the picture
        // Done commits the frame as a second undo entry, and the saved file has the same blue edge
        // and red middle.
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2);
        assertEquals(BLUE, top().getPixel(1, 1));
        assertEquals(RED, top().getPixel(top().getWidth() / 2, top().getHeight() / 2));
    }

    private RecyclerView openFrames(int count) throws Exception {
        click(a, R.id.ll_img_crop);
        final RecyclerView list = a.findViewById(R.id.pixel_layout);
        // Checks the adapter's item count rather than its child count, so items not yet laid out
        // still count.
        waitFor(() -> list.getAdapter().getItemCount() == count && a.findViewById(R.id.frame).getBackground() != null);
        return list;
    }

    @Test
    public void framesClosedWithNoFrameAddNoUndoStep() throws Exception {
        openRed();
        waitFor(new File(AppConstants.ROOT_PATH + "frames/texture_02.data")::exists);
        openFrames(4).findViewHolderForAdapterPosition(0).itemView.performClick(); // "none"
        // Tapping the frames button again closes the panel, and opening the adjustments adds no
        // entry for the "none" frame.
        click(a, R.id.ll_img_crop);
        click(a, R.id.ll_img_add_photo);
        assertEquals(1, LocalBaseActivity.imageArray.size());
    }

    @Test
    public void framesInASubfolderAreListedAndTheFolderIsNot() throws Exception {
        openRed();
        File frame = new File(AppConstants.ROOT_PATH + "frames/texture_02.data");
        waitFor(frame::exists);
        File sub = new File(frame.getParentFile(), "xmas");
        // Two copies in a subfolder raise the list from 4 to 6, so each file becomes an item and
        // the folder itself does not.
        sub.mkdir();
        Files.copy(frame.toPath(), new File(sub, "a.data").toPath());
        Files.copy(frame.toPath(), new File(sub, "b.data").toPath());
        openFrames(6);
        // Removes the subfolder so the frames folder again holds only the installed files; this
        // runs only if openFrames succeeded.
        for (File f : sub.listFiles()) f.delete();
        sub.delete();
    }

    static int corner(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pixel (1,1) lies inside any frame border, unlike the centre.
        return bitmap.getPixel(1, 1);
    }

    @Test
    public void anAdjustmentBarChangesThePixelsAndResetReturnsThem() throws Exception {
        openRed();
        click(a, R.id.ll_img_add_photo);
        ((SeekBar) a.findViewById(R.id.seekbar_adjust)).setProgress(160);
        // At progress 160 the green channel must rise more than 40 above RED's; reset then has to
        // give back the exact RED.
        assertTrue(Color.green(centre(frame(a))) > Color.green(RED) + 40);
        click(a, R.id.ll_reset_adjustment);
        assertEquals(RED, centre(frame(a)));
    }

    @Test
    public void aFilterRecoloursByItsLookupAndClosingCommitsIt() throws Exception {
        openRed();
        click(a, R.id.ll_img_effect);
        final RecyclerView list = a.findViewById(R.id.effects_layout);
        // Needs all 20 filters in the adapter and more than three laid-out children, so position 3
        // has a view holder.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 3);
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // lookup2: the negative
        waitFor(() -> centre(frame(a)) != RED);
        int c = centre(frame(a));
        // A negative maps each channel c to 255 - c; a tolerance of 3 allows for lookup rounding.
        assertEquals(255 - Color.red(RED), Color.red(c), 3);
        assertEquals(255 - Color.green(RED), Color.green(c), 3);
        assertEquals(255 - Color.blue(RED), Color.blue(c), 3);

        // Tapping the filter button again closes the panel and commits the filtered picture as a
        // second entry with the same centre pixel.
        click(a, R.id.ll_img_effect);
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2);
        assertEquals(c, top().getPixel(top().getWidth() / 2, top().getHeight() / 2));
    }

    @Test
    public void textComesBackAsTheNewPictureAndUndoRedoResetWalkTheEntries() throws Exception {
        openRed();
        click(a, R.id.ll_img_textplus);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
        // The text screen gets the current picture, which is still the only undo entry.
        assertEquals(LocalBaseActivity.imageArray.get(0), started.getStringExtra(AppConstants.EXTRA_IMAGE_PATH));
        // The text screen's result under "text_path" replaces the picture and becomes entry two.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("text_path", "file://" + picture("text.png", BLUE)));
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2 && centre(frame(a)) == BLUE);

        click(a, R.id.ll_img_undo);
        waitFor(() -> centre(frame(a)) == RED);
        assertEquals(1, LocalBaseActivity.imageArray.size());
        click(a, R.id.ll_img_redo);
        waitFor(() -> centre(frame(a)) == BLUE);
        // Redo moves the entry back from imageArrayRedo, leaving that list empty.
        assertEquals(0, LocalBaseActivity.imageArrayRedo.size());
        click(a, R.id.ll_img_reset);
        // Reset asks first; the dialog's txt_save confirms, and the stack returns to the single
        // original entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        waitFor(() -> centre(frame(a)) == RED);
        assertEquals(1, LocalBaseActivity.imageArray.size());
    }

    @Test
    public void aNewEditAfterUndoLeavesNothingToRedo() throws Exception {
        openRed();
        // An ACTION_DASH broadcast carrying sticker_path is applied as a new edit.
        a.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", "file://" + picture("blue.png", BLUE)));
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2 && centre(frame(a)) == BLUE);
        click(a, R.id.ll_img_undo);
        waitFor(() -> centre(frame(a)) == RED);
        a.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", "file://" + picture("green.png", GREEN)));
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2 && centre(frame(a)) == GREEN);

        // The GREEN edit after the undo left nothing to redo, so redo keeps two entries and GREEN
        // on screen.
        click(a, R.id.ll_img_redo);
        assertEquals(2, LocalBaseActivity.imageArray.size());
        assertEquals(GREEN, centre(frame(a)));
    }

    @Test
    public void stickerButtonOpensThePickerAndTheEditedPictureComesBack() throws Exception {
        openRed();
        click(a, R.id.ll_img_emoji);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerActivityNew.class.getName(), started.getComponent().getClassName());
        // The picker gets the current entry; its edited picture comes back by the ACTION_DASH
        // broadcast below, not by an activity result.
        assertEquals(LocalBaseActivity.imageArray.get(0), started.getStringExtra(AppConstants.imagePathExtra));
        a.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", "file://" + picture("sticker.png", GREEN)));
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2 && centre(frame(a)) == GREEN);
    }

    @Test
    public void saveWritesAJpegUnderPicturesAndTheSharePanelSendsIt() throws Exception {
        openRed();
        click(a, R.id.ll_img_save);
        waitFor(() -> a.findViewById(R.id.lnsaveshare).getVisibility() == View.VISIBLE);
        String saved = LocalBaseActivity.imageArray.get(LocalBaseActivity.imageArray.size() - 1);
        // Saving adds the JPEG under Pictures as the newest undo entry.
        assertTrue(saved, saved.contains("/Pictures/") && saved.endsWith(".jpg"));
        int c = top().getPixel(10, 10);
        // JPEG is lossy, so the red and green channels are compared with a combined tolerance of
        // 12.
        assertTrue(Math.abs(Color.red(c) - Color.red(RED)) + Math.abs(Color.green(c) - Color.green(RED)) < 12);

        click(a, R.id.iv_close_dialog_ss);
        // The share icon starts a chooser; the wrapped ACTION_SEND carries the saved file as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new File(saved).getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void backWithUnsavedChangesAsksToSave() throws Exception {
        openRed();
        // Even a picture that was only opened makes back show the save prompt rather than
        // finishing.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.txt_save) != null);
        assertTrue(!a.isFinishing());
    }

    @Test
    public void configBroadcastShowsTheUpdateOrTheNoServiceDialog() throws Exception {
        openRed();
        String key = a.getPackageName();
        // The action and extra key are both prefixed with the package name; statuscode 1 with
        // update_app 1 should show the update message.
        Intent update = new Intent(key + ".UPDATE_ACTION").putExtra(key + ".SPLASH_DATA",
                "{\"statuscode\":1,\"meta_values\":{\"update_app\":1,\"current_version_code\":9,\"update_url\":\"market://x\"}}");
        LocalBroadcastManager.getInstance(a).sendBroadcast(update);
        // A plain idle is enough, because LocalBroadcastManager delivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.update_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Statuscode 3 on the same intent switches to the no-service message.
        update.putExtra(key + ".SPLASH_DATA", "{\"statuscode\":3}");
        LocalBroadcastManager.getInstance(a).sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_service_available),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
