/*
 * Robolectric tests of SelectTattooActivity, which shows tattoo thumbnails four to a page from the
 * server that StandIn.use points the app at. start builds the screen, and shown idles until a slot
 * holds a decoded thumbnail and then returns the id tagged on it. cache seeds MyApplication with
 * tattoos as if earlier screens had loaded them, and it must run before start. The tests cover
 * paging forward and back, the extras given to DetailTattooActivity, stopping at the last page,
 * keeping the shown page when a fetch fails, and gallery and camera picks that start
 * TattooCropActivity with the picked file's path.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.TattooCropActivityTest.idle;
import static com.pelvavex.photosuit.TattooCropActivityTest.picture;
import static com.pelvavex.photosuit.TattooCropActivityTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectTattooActivityTest {

    /** The launcher's start of the tattoo catalogue, against the stand-in server. */
    static SelectTattooActivity start() throws Exception {
        // The server URL pref must be written before setup(), which runs the activity through
        // create, start and resume.
        storage();
        StandIn.use(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(SelectTattooActivity.class).setup().get();
    }

    /** The id of the tattoo in a slot, once its thumbnail is on screen. */
    static String shown(SelectTattooActivity activity, int slot) throws Exception {
        ImageView view = activity.findViewById(slot);
        // Gives the thumbnail up to 250 idle() rounds; the assertion after the loop fails the test
        // if the drawable never became a BitmapDrawable.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            idle();
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        return ((ImageData) view.getTag()).id;
    }

    @Test
    public void firstFourThumbnailsPageAndATapOpensTheDetail() throws Exception {
        SelectTattooActivity activity = start();
        assertEquals("tattoo01", shown(activity, R.id.image01));
        assertEquals("tattoo04", shown(activity, R.id.image04));

        // Page two starts at the fifth tattoo. Going back returns to page one, where slot two
        // holds tattoo02.
        activity.findViewById(R.id.frm_next).performClick();
        assertEquals("tattoo05", shown(activity, R.id.image01));
        assertEquals("tattoo08", shown(activity, R.id.image04));
        activity.findViewById(R.id.frm_previous).performClick();
        assertEquals("tattoo02", shown(activity, R.id.image02));

        activity.findViewById(R.id.image02).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailTattooActivity.class.getName(), next.getComponent().getClassName());
        // start is the zero-based index of tattoo02, and total is the server's count of ten, both
        // as strings. The tapped item is sent as Gson JSON in the Category extra.
        assertEquals("1", next.getStringExtra("start"));
        assertEquals("10", next.getStringExtra("total"));
        assertEquals("tattoo02", new Gson().fromJson(next.getStringExtra("Category"), ImageData.class).id);
    }

    @Test
    public void aGalleryPickOpensTheMarkingScreen() throws Exception {
        File file = picture("pick.png", Color.BLACK, 40, 40);
        SelectTattooActivity activity = start();
        activity.findViewById(R.id.ll_select_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // The pick result carries a file URI, and the started screen must receive that file's
        // absolute path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooCropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), next.getStringExtra("tattoo_crop_path"));
    }

    /** The first `count` tattoos of the stand-in's ten, cached as earlier screens leave them. */
    static MyApplication cache(int count, int total) {
        // Ids come out as tattoo01 to tattoo09 for counts up to nine, since only one zero is
        // prefixed; each file name is the id plus .png.
        ArrayList<ImageData> cached = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ImageData data = new ImageData();
            data.id = "tattoo0" + i;
            data.file = data.id + ".png";
            cached.add(data);
        }
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        application.setTattooImageData(cached);
        // The total is stored apart from the list, so a test can claim more tattoos than are
        // cached.
        application.settotalTattooImages(total);
        return application;
    }

    @Test
    public void nextStopsAtTheLastFullPage() throws Exception {
        // eight cached tattoos: two full pages and no third
        MyApplication application = cache(8, 8);
        SelectTattooActivity activity = start();
        // With eight of eight cached, the second next press has no page to show. Slot one keeps
        // tattoo05 and nothing is appended to the cache.
        activity.findViewById(R.id.frm_next).performClick();
        assertEquals("tattoo05", shown(activity, R.id.image01));
        activity.findViewById(R.id.frm_next).performClick();
        assertEquals("tattoo05", shown(activity, R.id.image01));
        assertEquals(8, application.getTattooImageData().size());
    }

    @Test
    public void aFailedPageStaysOnTheShownOneAndTheNextFollowsTheCachedSix() throws Exception {
        // six cached, not a whole number of pages of four (the detail viewer fetches six at a time)
        cache(6, 10);
        SelectTattooActivity activity = start();
        String url = StandIn.use(activity);
        // An unknown path under the same server makes the page fetch fail, so slot one must keep
        // tattoo01.
        AppUtils.savePrefString(activity, ImageUrlBuilder.PREF_SERVER_URL, url + "none/");
        activity.findViewById(R.id.frm_next).performClick();
        View first = activity.findViewById(R.id.image01);
        for (int i = 0; i < 250 && first.getTag() == null; i++) {
            idle();
        }
        assertEquals("tattoo01", ((ImageData) first.getTag()).id);

        AppUtils.savePrefString(activity, ImageUrlBuilder.PREF_SERVER_URL, url);
        // Page two needs tattoo05 to tattoo08. The first two are cached, and the last two must be
        // fetched starting after the six cached rather than after a whole number of pages.
        activity.findViewById(R.id.frm_next).performClick();
        assertEquals("tattoo05", shown(activity, R.id.image01));
        assertEquals("tattoo07", shown(activity, R.id.image03));
        assertEquals("tattoo08", shown(activity, R.id.image04));
    }

    @Test
    public void aCameraShotTakenWhileTheScreenWasRecreatedOpensTheMarkingScreen() throws Exception {
        storage();
        StandIn.use(RuntimeEnvironment.getApplication());
        ActivityController<SelectTattooActivity> controller = Robolectric.buildActivity(SelectTattooActivity.class).setup();
        controller.get().findViewById(R.id.ll_select_from_camera).performClick();
        Intent shot = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // fileUri is private, so reflection reads the File the capture is meant to be written to;
        // the three bytes give it content.
        Field target = SelectTattooActivity.class.getDeclaredField("fileUri");
        target.setAccessible(true);
        File file = (File) target.get(controller.get());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }

        // recreate() replaces the activity instance, and the result then reaches the new instance
        // with no data intent. The path can therefore only come from state the new instance kept
        // from the old one.
        SelectTattooActivity activity = controller.recreate().get();
        shadowOf(activity).callOnActivityResult(191, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooCropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), next.getStringExtra("tattoo_crop_path"));
    }
}
