/*
 * Robolectric tests of AppUtils: typed preferences with defaults, the rules that pace ads, the
 * date helpers, and where images are saved and how saved images are listed. The tests run under
 * the test application, so each one starts with an empty shared card folder. They also start with
 * fresh preferences, because Robolectric builds a new application for every test. The file tests
 * write real files under AppConstants.ROOT_PATH and the public Pictures folder and read them back
 * through the listing methods.
 */
package com.pelvavex.photosuit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.android.objects.FrameData;
import com.android.objects.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsRulesTest {

    /**
     * Read when the test instance is built, so it is the application of the test that is running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepEachTypeAndFallBackToTheDefault() {
        AppUtils.savePrefString(app, "s", "v");
        AppUtils.savePrefInt(app, "i", 3);
        AppUtils.savePrefLong(app, "l", 5L);
        AppUtils.savePrefBoolean(app, "b", true);
        assertEquals("v", AppUtils.getPrefString(app, "s", ""));
        assertEquals(3, AppUtils.getPrefInt(app, "i", 0));
        assertEquals(5L, AppUtils.getPrefLong(app, "l", 0));
        assertTrue(AppUtils.getPrefBoolean(app, "b", false));
        // A key that was never written gives back the default passed in, here 9.
        assertEquals(9, AppUtils.getPrefInt(app, "missing", 9));
        // Keys written under one name are read under another (AppConstants aliases).
        AppUtils.savePrefBoolean(app, AppConstants.AD_DISABLED_KEY, true);
        // A single flag saved under AD_DISABLED_KEY turns off both banner and interstitial ads.
        assertTrue(AppUtils.isAdViewDisabled(app));
        assertTrue(AppUtils.isInterstitialDisabled(app));
    }

    @Test
    public void progressAdShowsOnlyWhenTheCounterReachesItsDrawnPosition() {
        AppUtils.savePrefInt(app, "interstitial_position", 3);
        // With a cap of 3 stored, the drawn position saved under "progress_ad_count" must be
        // between 1 and 3.
        AppUtils.initProgressAdCounters(app);
        int position = AppUtils.getPrefInt(app, "progress_ad_count", 0);
        assertTrue(position >= 1 && position <= 3);
        // The counter is stepped position − 1 times and no ad is allowed on any of them. For
        // example, with position 2 the first step gives false and the second gives true.
        for (int i = 1; i < position; i++) {
            AppUtils.incrementProgressAdCounters(app);
            assertFalse(AppUtils.canShowProgressAd(app));
        }
        AppUtils.incrementProgressAdCounters(app);
        assertTrue(AppUtils.canShowProgressAd(app));
        // Reaching the position sets the counter back to 0, so the cycle starts again.
        assertEquals(0, AppUtils.getPrefInt(app, "progress_ad_counter", -1));
    }

    @Test
    public void adsWaitTheServersDaysAfterTheFirstLaunch() {
        String today = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        AppUtils.savePrefString(app, "last_user_ad_update_date", today);
        // With no day count stored, a first launch today already allows ads. Once 3 days are
        // stored, the same date blocks them, and a date years back allows them again.
        assertTrue(AppUtils.shouldLoadAd(app));
        AppUtils.savePrefInt(app, "show_ad_after_days", 3);
        assertFalse(AppUtils.shouldLoadAd(app));
        AppUtils.savePrefString(app, "last_user_ad_update_date", "01-01-2016");
        assertTrue(AppUtils.shouldLoadAd(app));
        // The dates are in yyyy-MM-dd and the result is signed: from 4 March to 1 March gives −3.
        assertEquals(-3, AppUtils.daysBetween("2020-03-04", "2020-03-01"));
        // Text that can't be parsed in the source pattern gives an empty string, not an exception.
        assertEquals("", AppUtils.reformatDate("not a date", "dd-MM-yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void savedDownloadsAreListedByTheirIdNewestFirst() throws Exception {
        File folder = new File(AppConstants.ROOT_PATH, "Girls Tattoo Maker");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File older = new File(folder, "img_41_rose.jpg");
        File newer = new File(folder, "img_42_lily.jpg");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // "notes.jpg" does not match the img_<id>_<name> pattern, so only 2 of the 3 files are
        // listed.
        assertTrue(new File(folder, "notes.jpg").createNewFile());
        // The modification times set the order: 2000000 is newer than 1000000, so id 42 comes
        // first.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);

        ArrayList<ImageData> saved = AppUtils.loadSavedImages();
        assertEquals(2, saved.size());
        assertEquals("42", saved.get(0).id);
        // The file field holds only the name part, without the "img_42_" prefix or the extension.
        assertEquals("lily", saved.get(0).file);
        assertEquals("41", saved.get(1).id);
        // The search matches part of a file name and gives null when no file contains the text.
        assertEquals(newer.getAbsolutePath(), AppUtils.findFileContaining(app, "_42_"));
        assertNull(AppUtils.findFileContaining(app, "_43_"));
    }

    @Test
    public void aSavedBitmapIsWrittenAndListedAsAWork() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The name is given without an extension, with quality 100 and the format as text. The
        // file lands in Pictures/Girls Tattoo Maker as name + ".png".
        String path = AppUtils.saveBitmap(app, bitmap, "Girls Tattoo Maker_1", 100, "png");
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girls Tattoo Maker");
        assertEquals(new File(pictures, "Girls Tattoo Maker_1.png").getPath(), path);
        Bitmap read = BitmapFactory.decodeFile(path);
        assertEquals(8, read.getWidth());
        assertEquals(Color.RED, read.getPixel(3, 3));
        ArrayList<FrameData> works = AppUtils.loadSavedFrames();
        // The card is emptied before each test, so this bitmap is the only saved work.
        assertEquals(1, works.size());
        assertEquals(path, works.get(0).sdcardPath);
    }

    @Test
    public void anEraseStepIsSavedAfterTheTempFolderWasCleared() {
        AppUtils.clearTempDir();
        // The save must create its folder again, because clearing the temp folder may have removed
        // it.
        String path = AppUtils.saveAutoEraseCrop(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1);
        assertTrue(new File(path).isFile());
    }
}
