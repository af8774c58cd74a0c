/*
 * Checks that the art picker lists the images in an album's folder and that tapping one saves it
 * as the album's cover. It writes an extra back.jpg beside Coastline's tracks and opens the picker
 * with the album, its id and a track path. After waiting for two candidates, it taps the first. It
 * then checks the stored cover's colour against whichever file that first cell held, so the test
 * does not depend on the order the candidates load in.
 */
package com.lorvirel.playerprolegacy.artwork;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.albumId;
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
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import host.media.MediaFiles;
import host.media.MediaLibrary;
import host.media.TagRetriever;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking album art from the images beside the track, as the now-playing screen opens the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagRetriever.class)
public class ArtPickerActivityTest {
    @Test
    public void picksAnImageFromTheTracksFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.makeLibrary(app);
        // Each test's storage is a new card: the art keys the process keeps per album id are
        // dropped as the browsers drop them when storage is unmounted.
        ArtworkHelper2.clear();
        // The folder the made library put Coastline's tracks in; the picker is given a track path
        // inside it.
        File folder = new File(MediaLibrary.musicFolder(), "Ana Reis/Coastline");
        // A colour distinct from the folder's existing image, so the saved cover shows which file
        // was picked.
        MediaFiles.writeImage(new File(folder, "back.jpg"), 0x44aa44);
        long albumId = albumId(app, "Coastline");
        ArtPickerActivity activity = Robolectric.buildActivity(ArtPickerActivity.class,
                new Intent(app, ArtPickerActivity.class).putExtra("album", "Coastline").putExtra("albumid", albumId)
                        .putExtra("file", new File(folder, "01 Morning Light.wav").getPath())
                        .putExtra("source", 25421)).setup().get();
        // Two candidates are expected: the image already in the folder and back.jpg.
        waitFor(() -> activity.artAdapter.getCount() == 2);
        // Read before the click, so the expected colour can follow whichever file sits in cell 0.
        String picked = ((ArtworkImage) activity.artAdapter.getItem(0)).getLocalPath();
        ((GridView) activity.findViewById(R.id.artpickergrid)).getChildAt(0).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
        // For example, if cell 0 was back.jpg the cover must read 0x44aa44 at its centre;
        // otherwise it is the folder image, 0x2f6fb5.
        assertColor(picked.endsWith("back.jpg") ? 0x44aa44 : 0x2f6fb5, AlbumArtHelper.getAlbumArt(app, albumId, 100, 100));
    }
}
