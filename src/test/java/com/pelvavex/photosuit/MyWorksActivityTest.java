/*
 * Robolectric tests of MyWorksActivity, using grantStorage, picture and waitFor from
 * DashActivityTest. One test writes seven copies of one image into the works folder with spaced
 * modification times. It then checks that the screen pages six works at a time, newest first, and
 * that tapping a work starts ImageViewsActivity with the work's index and the total as string
 * extras. The other test opens the screen with no works and checks that the empty view shows and
 * that its button starts PracticeImageActivityNew.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.DashActivityTest.grantStorage;
import static com.pelvavex.photosuit.DashActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.android.objects.FrameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * My works, opened from the launcher with the storage permission granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorksActivityTest {

    private MyWorksActivity open() throws Exception {
        grantStorage();
        MyWorksActivity a = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        waitFor(() -> true);
        return a;
    }

    @Test
    public void worksShowSixAPageAndATapOpensTheViewer() throws Exception {
        // The screen reads works from this folder under the public Pictures directory, and this is
        // the only place the seven files are written.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Girls Tattoo Maker");
        folder.mkdirs();
        byte[] jpeg = Files.readAllBytes(new File(DashActivityTest.picture("w.png", DashActivityTest.BLUE)).toPath());
        for (int i = 0; i < 7; i++) {
            File work = new File(folder, "Girls Tattoo Maker_" + i + ".jpg");
            Files.write(work.toPath(), jpeg);
            // Times fall as i rises: file _0 gets 10,000,000 ms and file _6 gets 4,000,000 ms.
            // Newest first therefore puts _0 to _5 on page one and leaves _6 alone on page two.
            work.setLastModified(1000000L * (10 - i));
        }
        final MyWorksActivity a = open();
        // Waiting on the sixth slot's drawable makes sure the first page is full before the test
        // pages on.
        waitFor(() -> ((android.widget.ImageView) a.findViewById(R.id.image06)).getDrawable() != null);
        assertTrue(a.findViewById(R.id.image06).getTag() instanceof FrameData);
        a.findViewById(R.id.frm_next).performClick();
        waitFor(() -> a.findViewById(R.id.image01).getTag() != null);
        // Page two holds one work, so the second slot must stay without a tag.
        assertNull(a.findViewById(R.id.image02).getTag());
        assertTrue(((FrameData) a.findViewById(R.id.image01).getTag()).sdcardPath.endsWith("_6.jpg"));

        a.findViewById(R.id.image01).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewsActivity.class.getName(), viewer.getComponent().getClassName());
        // start is the zero-based index of the tapped work, the seventh of seven, and is passed as
        // a string.
        assertEquals("6", viewer.getStringExtra("start"));
        assertEquals("7", viewer.getStringExtra("total"));
    }

    @Test
    public void withNoWorksLetsStartOpensPractice() throws Exception {
        final MyWorksActivity a = open();
        // This test writes no works, so the empty view is expected.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_imgNoMedia).getVisibility());
        a.findViewById(R.id.btn_letsStart).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PracticeImageActivityNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
