package com.lorvirel.playerprolegacy.artist;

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
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import host.web.WebStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The artist picture picker over the image search of the web stand-in, as the artist browsers open it. */
@RunWith(RobolectricTestRunner.class)
public class ArtistArtPickerActivityTest {
    @Test
    public void searchesThePictureAndSavesThePickedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        try {
            // Two images of different sizes; the second, square one is the one the test picks.
            web.image("the-fourth-gate-live.jpg", 400, 300);
            web.image("the-fourth-gate-studio.jpg", 300, 300);
            ArtistArtPickerActivity activity = Robolectric.buildActivity(ArtistArtPickerActivity.class,
                    new Intent(app, ArtistArtPickerActivity.class).putExtra("artist", "The Fourth Gate")
                            .putExtra("artistid", 2L)).setup().get();
            // Waiting for files[1] as well as the count makes sure the second cell's image has
            // been fetched, not just listed, before it is clicked.
            waitFor(() -> activity.adapter.getCount() == 2 && activity.adapter.files[1] != null);
            ((GridView) activity.findViewById(R.id.artpickergrid)).getChildAt(1).performClick();
            waitFor(activity::isFinishing);
            // A result of RESULT_OK plus a success extra is what the opening browser receives
            // after the save.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
            // The saved picture is read back under artist id 2 and matched by colour. Masking the
            // name's hash to its low 24 bits drops the top byte, so the value compares with
            // assertColor's alpha-free pixel.
            assertColor("the-fourth-gate-studio.jpg".hashCode() & 0xffffff,
                    ArtworkHelper.getArtistBitmap(2L, "The Fourth Gate", ImageSize.LARGE, 100, 100));
        } finally {
            web.stop();
        }
    }
}
