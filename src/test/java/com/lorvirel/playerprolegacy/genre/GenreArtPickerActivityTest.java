package com.lorvirel.playerprolegacy.genre;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.assertColor;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.GenreArtwork;

import host.web.WebStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The genre art picker over the photo pool of the web stand-in, as the genre browsers open it. */
@RunWith(RobolectricTestRunner.class)
public class GenreArtPickerActivityTest {
    @Test
    public void pagesThePhotoPoolAndSavesThePickedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picked picture is saved to external storage, so storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        try {
            // The images are numbered 10 to 21, which is twelve rock files, one more page than the
            // first page's ten.
            for (int i = 10; i < 22; i++) {
                web.image("rock-stage-" + i + ".jpg", 300, 200);
            }
            web.image("jazz-club.jpg", 300, 200);
            GenreArtPickerActivity activity = Robolectric.buildActivity(GenreArtPickerActivity.class,
                    new Intent(app, GenreArtPickerActivity.class).putExtra("genre", "Rock").putExtra("genreid", 3L))
                    .setup().get();
            // The first page holds ten entries; the picker fills it in the background, so the
            // count is polled.
            waitFor(() -> activity.artAdapter.getCount() == 10);
            activity.findViewById(R.id.navignext).performClick();
            // The second page has the remaining two rock images. The check on files[0] waits until
            // the first of them has downloaded, so the tap below has a picture to save.
            waitFor(() -> activity.artAdapter.getCount() == 2 && activity.artAdapter.files[0] != null);
            ((GridView) activity.findViewById(R.id.artpickergrid)).getChildAt(0).performClick();
            waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
            // The first entry on page two is rock-stage-20. The expected colour is that name's
            // hashCode masked to its low 24 bits.
            assertColor("rock-stage-20.jpg".hashCode() & 0xffffff, GenreArtwork.loadGenreBitmap("Rock"));
        } finally {
            web.stop();
        }
    }
}
