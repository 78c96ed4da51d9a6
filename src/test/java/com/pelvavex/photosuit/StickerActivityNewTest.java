/*
 * Robolectric tests of StickerActivityNew, the sticker picker, with stickers stored as category
 * folders under STICKERS. Each folder name is a number prefix and a name, and the folder holds a
 * name-plus-thumb.data thumbnail and other .data sticker files. In the category strip each folder
 * shows as its capitalised name in prefix order, with More last. The tests check listing and the
 * hand-off to StickerEditActivity, a cropped tattoo saved to My Work ending up on the photo, and
 * pack downloads through More that succeed, fail or receive a body that is not a zip. They also
 * check that thumbnails survive the list being given again and that late thumbnail loads do not
 * land on reused rows.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.DashActivityTest.grantStorage;
import static com.pelvavex.photosuit.DashActivityTest.picture;
import static com.pelvavex.photosuit.DashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.adapter.StickerAdapter;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.dialog.DownloadDialog;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.ShareHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The sticker picker, opened as the editor opens it (the photo's path in the extra).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityNewTest {

    private static final File STICKERS = new File(AppConstants.basePath + "stickers");
    private String photo;

    @Before
    public void setUp() throws Exception {
        grantStorage();
        photo = "file://" + picture("photo.png", DashActivityTest.RED);
    }

    private ActivityController<StickerActivityNew> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityNew.class)
                .putExtra(AppConstants.EXTRA_IMAGE_PATH, photo);
        ActivityController<StickerActivityNew> c = Robolectric.buildActivity(StickerActivityNew.class, intent).setup();
        // Half a second of looper time lets the strip and the grid fill before the assertions read
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return c;
    }

    private static String label(StickerActivityNew a, int position) {
        RecyclerView strip = a.findViewById(R.id.rvCat);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // visible positions can be read this way.
        return ((TextView) strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.sticker_txt_category_1)).getText().toString();
    }

    private static int count(StickerActivityNew a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void categoriesAndStickersOnDiskAreListedAndATapOpensTheEditor() throws Exception {
        // The dogs files are written first, but the strip lists 01_cats before 02_dogs. Thumb
        // files are not counted as stickers, so Cats shows two.
        for (String f : new String[]{"02_dogs/dogsthumb.data", "02_dogs/dog1.data", "01_cats/catsthumb.data",
                "01_cats/cat1.data", "01_cats/cat2.data"}) {
            File file = new File(STICKERS, f);
            file.getParentFile().mkdirs();
            Files.copy(new File(photo.substring(7)).toPath(), file.toPath());
        }
        StickerActivityNew a = open().get();
        // Two categories on disk plus More make three rows, and the grid starts on the first
        // category's two stickers.
        assertEquals(3, count(a, R.id.rvCat));
        assertEquals("Cats", label(a, 0));
        assertEquals("Dogs", label(a, 1));
        assertEquals("More", label(a, 2));
        assertEquals(2, count(a, R.id.rv_grid_sticker));

        ((RecyclerView) a.findViewById(R.id.rvCat)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // After Dogs is tapped, the grid holds its one sticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, count(a, R.id.rv_grid_sticker));
        ((RecyclerView) a.findViewById(R.id.rv_grid_sticker)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("file://" + new File(STICKERS, "02_dogs/dog1.data").getAbsolutePath(), edit.getStringExtra("sticker_path"));
        assertEquals(photo, edit.getStringExtra(AppConstants.image_path));
        // The picker passes the sticker as a file: URI and the photo path unchanged, then finishes
        // itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTattooKeptInMyWorkIsPickedAndPutOnThePhoto() throws Exception {
        File crop = TattooCropActivityTest.picture("crop.png", DashActivityTest.GREEN, 40, 40);
        // The eraser receives the crop through the same tattoo_crop_path extra that the tattoo
        // screens send.
        TattooEraserActivity eraser = Robolectric.buildActivity(TattooEraserActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TattooEraserActivity.class).putExtra("tattoo_crop_path", crop.getAbsolutePath())).setup().get();
        // Waits until the eraser view has drawn the crop, checked at its centre pixel, before
        // saving.
        waitFor(() -> TextActivityTest.drawn(eraser.eraserView).getPixel(eraser.eraserView.getWidth() / 2, eraser.eraserView.getHeight() / 2) != 0);
        eraser.findViewById(R.id.btn_save).performClick();

        DashActivity dash = DashActivityTest.open(picture("red.png", DashActivityTest.RED));
        DashActivityTest.click(dash, R.id.ll_img_emoji);
        // The intent the editor started when the emoji button was tapped is used to build the
        // picker, as in the app.
        StickerActivityNew a = Robolectric.buildActivity(StickerActivityNew.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The saved crop is the only sticker. It sits under a 00_my Work folder, shown as My Work
        // before More.
        assertEquals(2, count(a, R.id.rvCat));
        assertEquals("My Work", label(a, 0));
        assertEquals("More", label(a, 1));
        assertEquals(1, count(a, R.id.rv_grid_sticker));
        ((RecyclerView) a.findViewById(R.id.rv_grid_sticker)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertTrue(edit.getStringExtra("sticker_path").contains("/00_my Work/cropped_"));

        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class, edit).setup().get();
        TextActivityTest.settle((ImageView) editor.findViewById(R.id.img_sticker));
        editor.findViewById(R.id.ll_img_save_sticker).performClick();
        // Saving from the sticker editor adds a second entry to the static image list.
        waitFor(() -> LocalBaseActivity.imageArray.size() == 2);
        Bitmap photo = DashActivityTest.top(); // the faded green sticker over the red photo
        // The centre must be greener than the red photo by more than 30, which only the green
        // sticker laid over it can give.
        assertTrue(Color.green(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)) > Color.green(DashActivityTest.RED) + 30);
    }

    private static void tapMore(StickerActivityNew a) throws Exception {
        RecyclerView strip = a.findViewById(R.id.rvCat);
        // More is the last row of the strip, and the dialog's txt_now button starts the download.
        strip.findViewHolderForAdapterPosition(count(a, R.id.rvCat) - 1).itemView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_now) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreDownloadsAPackFromTheServerAndItsCategoriesAppear() throws Exception {
        StandIn.use(RuntimeEnvironment.getApplication());
        ActivityController<StickerActivityNew> c = open();
        // With nothing on disk, More is the only row.
        assertEquals("More", label(c.get(), 0));
        tapMore(c.get());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // The count pref for the first pack reaches 2 once its two categories are unpacked. The
        // downloaded file named by STICKER_FILE_NAMES[0] must not be left in the folder.
        waitFor(() -> AppUtils.getPrefInt(c.get(), ShareHelper.PREF_STICKER_COUNT[0], 0) == 2);
        assertTrue(new File(STICKERS, "11_hearts/heartsthumb.data").exists());
        assertFalse(new File(STICKERS, ShareHelper.STICKER_FILE_NAMES[0]).exists());

        // A fresh picker lists the new Hearts and Stars categories and shows the three Hearts
        // stickers.
        StickerActivityNew again = open().get();
        assertEquals("Hearts", label(again, 0));
        assertEquals("Stars", label(again, 1));
        assertEquals("More", label(again, 2));
        assertEquals(3, count(again, R.id.rv_grid_sticker));
    }

    @Test
    public void aFailedDownloadIsNotRecordedAsDone() throws Exception {
        String url = StandIn.use(RuntimeEnvironment.getApplication());
        // A path the server does not serve makes the download fail.
        AppUtils.savePrefString(RuntimeEnvironment.getApplication(), ImageUrlBuilder.PREF_SERVER_URL, url + "gone/");
        File cats = new File(STICKERS, "01_cats/catsthumb.data"); // a category on disk, which a wrongly recorded pack would count
        cats.getParentFile().mkdirs();
        Files.copy(new File(photo.substring(7)).toPath(), cats.toPath());
        StickerActivityNew a = open().get();
        tapMore(a);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The count stays 0, and Cats plus More remain the only rows.
        assertEquals(0, AppUtils.getPrefInt(a, ShareHelper.PREF_STICKER_COUNT[0], 0));
        assertEquals("More", label(a, 1));
    }

    @Test
    public void aCorruptPackIsNotRecordedAsDone() throws Exception {
        // Answers every path with a body that is not a zip archive, so unpacking the pack fails.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "not a zip".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AppUtils.savePrefString(RuntimeEnvironment.getApplication(), ImageUrlBuilder.PREF_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        File cats = new File(STICKERS, "01_cats/catsthumb.data");
        cats.getParentFile().mkdirs();
        Files.copy(new File(photo.substring(7)).toPath(), cats.toPath());
        StickerActivityNew a = open().get();
        tapMore(a);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.stop(0);
        assertEquals(0, AppUtils.getPrefInt(a, ShareHelper.PREF_STICKER_COUNT[0], 0));
    }

    @Test
    public void theThumbnailListGivenAgainKeepsItsThumbnails() throws Exception {
        File cats = new File(STICKERS, "01_cats/catsthumb.data");
        cats.getParentFile().mkdirs();
        Files.copy(new File(photo.substring(7)).toPath(), cats.toPath());
        StickerActivityNew a = open().get();
        RecyclerView strip = a.findViewById(R.id.rvCat);
        ((StickerAdapter) strip.getAdapter()).addAll(a.thumbList, new ArrayList<>(Arrays.asList("Cats", "More")));
        // The adapter is handed the very list the activity already shows. Afterwards that list
        // must still hold its two entries, and More must stay second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, a.thumbList.size());
        assertEquals("More", label(a, 1));
    }

    private static void write(File file, int size, int color) throws Exception {
        // Draws a size-by-size square of one colour and saves it as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int shown(RecyclerView.ViewHolder holder, int image) {
        // Reads the top-left pixel. Because each image is a single colour, any pixel tells which
        // file is shown; the cast assumes a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(image)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSlowThumbnailOfAnEarlierRowDoesNotLandOnAReusedRow() throws Exception {
        // The 3000-pixel red category is far larger to decode than the 8-pixel blue one.
        write(new File(STICKERS, "01_big/bigthumb.data"), 3000, DashActivityTest.RED);
        write(new File(STICKERS, "01_big/big1.data"), 3000, DashActivityTest.RED);
        write(new File(STICKERS, "02_small/smallthumb.data"), 8, DashActivityTest.BLUE);
        write(new File(STICKERS, "02_small/small1.data"), 8, DashActivityTest.BLUE);
        StickerActivityNew a = open().get();
        RecyclerView strip = a.findViewById(R.id.rvCat);
        RecyclerView grid = a.findViewById(R.id.rv_grid_sticker);
        // Holders are created and bound by hand so that the same row and cell can be rebound while
        // an earlier load may still be running.
        RecyclerView.ViewHolder row = strip.getAdapter().createViewHolder(strip, 0);
        RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
        strip.getAdapter().bindViewHolder(row, 0); // the big red thumbnail starts loading, then the row is reused
        strip.getAdapter().bindViewHolder(row, 1);
        grid.getAdapter().bindViewHolder(cell, 0); // likewise the big red sticker, then the grid turns to the small ones
        // Tapping position 1 turns the grid to the small category, so rebinding cell 0 asks for
        // the small blue sticker.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.getAdapter().bindViewHolder(cell, 0);
        waitFor(() -> ((ImageView) row.itemView.findViewById(R.id.sticker_img_category)).getDrawable() != null
                && ((ImageView) cell.itemView.findViewById(R.id.image01)).getDrawable() != null);
        // Three seconds of real time give the large red loads time to finish, and the idle then
        // runs anything they posted.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Blue above red means each view kept the later blue image and the red result did not
        // overwrite it.
        assertTrue(Color.blue(shown(row, R.id.sticker_img_category)) > Color.red(shown(row, R.id.sticker_img_category)));
        assertTrue(Color.blue(shown(cell, R.id.image01)) > Color.red(shown(cell, R.id.image01)));
    }
}
