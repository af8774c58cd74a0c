/*
 * Saves a wide 400x200 JPEG as the cover of Nightfall, opens the cropper on that album, turns on
 * the fixed aspect ratio and saves. It then checks that the stored cover came out square. The
 * TagRetriever shadow replaces the framework's tag reading during the run. The library must be
 * made before the album id can be looked up.
 */
package com.lorvirel.playerprolegacy.artwork;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.albumId;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorvirel.playerprolegacy.R;

import host.media.MediaLibrary;
import host.media.TagRetriever;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Cropping the album cover with a fixed ratio, as the now-playing screen opens the cropper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagRetriever.class)
public class ArtCropperActivityTest {
    @Test
    public void cropsTheCoverToAFixedRatioAndSavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.makeLibrary(app);
        long albumId = albumId(app, "Nightfall");
        // A blank bitmap is enough, since only the shape of the saved result is checked.
        File wide = new File(app.getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The wide cover must be stored first so the cropper has a non-square image to load; the
        // assert stops the test here if that save fails.
        assertTrue(AlbumArtHelper.saveAlbumArtFile(app, null, null, "Nightfall", albumId, wide));
        ArtCropperActivity activity = Robolectric.buildActivity(ArtCropperActivity.class,
                new Intent(app, ArtCropperActivity.class).putExtra("album", "Nightfall").putExtra("artist", "Ana Reis")
                        .putExtra("albumid", albumId)).setup().get();
        // Toggled through a real click so the activity's own listener flips the ratio mode before
        // saving.
        activity.findViewById(R.id.fixedaspectratiotoggle).performClick();
        // Called directly with a null view, as a click handler would be; the save finishes
        // asynchronously, hence the wait for the activity to finish.
        activity.artEditorSave(null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
        // Equal sides show the 2:1 source was cropped to a square.
        Bitmap saved = AlbumArtHelper.getAlbumArtForAlbum(app, null, albumId);
        assertEquals(saved.getHeight(), saved.getWidth());
    }
}
