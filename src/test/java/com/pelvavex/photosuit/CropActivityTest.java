package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes drawing, PNG encoding and decoding produce real pixels, which the
 * assertions read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * Starts the crop screen as DashActivity does: the picture's file:// URI under "image_path".
     */
    static CropActivity start(boolean granted) throws Exception {
        // With granted false the permissions are left as they are; the storage-access test depends
        // on that path.
        if (granted) {
            TextActivityTest.grantStorage();
        }
        // red at the sides, blue in the middle 400x400
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        // The clip limits drawColor to x 100..500, so blue fills a centred 400x400 square and red
        // stays only in the 100-pixel strips on each side; a centred 1:1 crop is then all blue.
        canvas.clipRect(100, 0, 500, 400);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        // try-with-resources closes the stream, so the file is complete before the activity reads
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_path", "file://" + file.getAbsolutePath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView view = activity.findViewById(R.id.cropimageview);
        // Polls up to 250 rounds of idle, about 20 ms each, until the view has a picture to crop;
        // if it never loads, the activity is still returned and the caller's assertions fail
        // instead.
        for (int i = 0; i < 250 && view.getCroppedBitmap() == null; i++) {
            idle();
        }
        return activity;
    }

    static void idle() throws InterruptedException {
        // Runs every task already queued on the main looper; the sleep that follows gives
        // background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Taps the option, then derives the ratio from the cropped bitmap; for 1:1 on the 600x400
     * picture the crop is 400x400, giving 1.0.
     */
    private static float ratio(CropActivity activity, int option) {
        activity.findViewById(option).performClick();
        Bitmap crop = ((CropImageView) activity.findViewById(R.id.cropimageview)).getCroppedBitmap();
        return (float) crop.getWidth() / crop.getHeight();
    }

    @Test
    public void eachRatioCropsToThatRatio() throws Exception {
        CropActivity activity = start(true);
        // Original and Free both give 600/400 = 1.5, so neither narrows the whole picture.
        assertEquals(1.5f, ratio(activity, R.id.ll_Original), 0.01f);
        assertEquals(1.5f, ratio(activity, R.id.ll_CropFree), 0.01f);
        assertEquals(1f, ratio(activity, R.id.ll_Crop1_1), 0.01f);
        assertEquals(4f / 3f, ratio(activity, R.id.ll_Crop4_3), 0.01f);
        assertEquals("4 : 3", ((TextView) activity.findViewById(R.id.txt_Crop4_3)).getText().toString());
        assertEquals(3f / 4f, ratio(activity, R.id.ll_Crop4_3), 0.01f);
        assertEquals(16f / 9f, ratio(activity, R.id.ll_Crop16_9), 0.01f);
        assertEquals(9f / 16f, ratio(activity, R.id.ll_Crop16_9), 0.01f);
        assertEquals("9 : 16", ((TextView) activity.findViewById(R.id.txt_Crop16_9)).getText().toString());
    }

    @Test
    public void doneSavesTheCropAndReturnsItsPath() throws Exception {
        CropActivity activity = start(true);
        activity.findViewById(R.id.ll_Crop1_1).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        // Saving finishes the activity, so isFinishing marks the end of the background save.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("cropp_path");
        assertTrue(path, path.startsWith("file://"));
        Bitmap saved = BitmapFactory.decodeFile(path.substring("file://".length()));
        assertEquals(400, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // Blue at two opposite corners shows the saved crop is the centre square with no red
        // strip.
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.BLUE, saved.getPixel(399, 399));
    }

    @Test
    public void doneWithNoPictureToCropReturnsNoPath() throws Exception {
        TextActivityTest.grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_path", "file:///no/such/picture.png");
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        activity.findViewById(R.id.btn_done).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        // With nothing to crop, Done still closes the screen, but reports RESULT_CANCELED and no
        // path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backReturnsFinish() throws Exception {
        CropActivity activity = start(true);
        // Back is not a cancel: it reports RESULT_OK with the literal "finish" in place of a path.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("finish", shadowOf(activity).getResultIntent().getStringExtra("cropp_path"));
    }

    @Test
    public void withoutStorageAccessATapAsksForItAndDoesNothingElse() throws Exception {
        CropActivity activity = start(false);
        activity.findViewById(R.id.btn_done).performClick();
        idle();
        // Without permission, Done only requests access; the screen stays open.
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
        // The 1:1 tap is ignored as well, so the crop keeps the picture's 1.5 ratio.
        assertEquals(1.5f, ratio(activity, R.id.ll_Crop1_1), 0.01f);
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        // No image_path extra is given, so the activity finishes during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
