package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.TattooCropActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.objects.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTattooActivityTest {

    private static void tap(DetailTattooActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        View download = activity.findViewById(R.id.frmDownload);
        for (int i = 0; i < 10 || (i < 250 && !download.isEnabled()); i++) {
            idle();
        }
    }

    @Test
    public void nextPreviousFetchMoreAndDownloadOpensTheMarkingScreen() throws Exception {
        // opened from the catalogue's fourth thumbnail, with the first page of four cached
        SelectTattooActivity select = SelectTattooActivityTest.start();
        SelectTattooActivityTest.shown(select, R.id.image04);
        select.findViewById(R.id.image04).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        DetailTattooActivity activity = Robolectric.buildActivity(DetailTattooActivity.class, intent).setup().get();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(4, application.getImageData1().size());

        tap(activity, R.id.frm_next);
        assertEquals(10, application.getImageData1().size());
        tap(activity, R.id.frm_previous);
        Field shown = DetailTattooActivity.class.getDeclaredField("photo");
        shown.setAccessible(true);
        assertEquals("tattoo04", ((ImageData) shown.get(activity)).id);
        for (int i = 0; i < 6; i++) {
            tap(activity, R.id.frm_next);
        }
        // the last tattoo is shown and downloaded
        tap(activity, R.id.frmDownload);
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TattooCropActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("tattoo_crop_path"));
        assertTrue(file.getName().contains("_tattoo10_") && file.length() > 0);
    }
}
