/*
 * Runs the album art picker over the made media library and a local web server from WebStandIn
 * that serves made images, with TagRetriever as a shadow. One test pages through search results
 * and picks a cover, which must then be saved as the album's art; the other searches with no
 * match. waitFor polls until the picker's background loading reaches the state a step asserts.
 */
package com.lorvirel.playerprolegacy.album;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.albumId;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.assertColor;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;

import host.media.MediaLibrary;
import host.media.TagRetriever;
import host.web.WebStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The album art picker as the now-playing screen opens it, over the media library and web stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagRetriever.class)
public class AlbumArtPickerActivityTest {
    @Test
    public void searchesOnlinePagesToTwoAndSavesThePickedCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage must be mounted for the picked cover to be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.makeLibrary(app);
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        try {
            // Twelve images for i = 10 to 21, each 10*i wide and 200 high; a page shows 10, so the
            // second page holds the last 2.
            for (int i = 10; i < 22; i++) {
                web.image("ana-reis-nightfall-" + i + ".jpg", 10 * i, 200);
            }
            // The album id tells the picker where to save the cover; the no-results test omits it.
            long albumId = albumId(app, "Nightfall");
            AlbumArtPickerActivity activity = Robolectric.buildActivity(AlbumArtPickerActivity.class,
                    new Intent(app, AlbumArtPickerActivity.class).putExtra("album", "Nightfall")
                            .putExtra("artist", "Ana Reis").putExtra("albumid", albumId)).setup().get();
            waitFor(() -> activity.adapter.getCount() == 10);
            activity.findViewById(R.id.navignext).performClick();
            // Waits for page two to list 2 results and for its second file to be downloaded.
            waitFor(() -> activity.adapter.getCount() == 2 && activity.adapter.files[1] != null);
            ((GridView) activity.findViewById(R.id.artpickergrid)).getChildAt(1).performClick();
            waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
            // The saved art must have the colour given by the low 24 bits of the picked file
            // name's hashCode.
            assertColor("ana-reis-nightfall-21.jpg".hashCode() & 0xffffff, AlbumArtHelper.getAlbumArt(app, albumId, 100, 100));
        } finally {
            web.stop();
        }
    }

    @Test
    public void aSearchThatFindsNothingShowsNoImagesAndNoPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        try {
            // Only an image for another album is served, so a search for this album matches
            // nothing.
            web.image("ana-reis-coastline-1.jpg", 200, 200);
            AlbumArtPickerActivity activity = Robolectric.buildActivity(AlbumArtPickerActivity.class,
                    new Intent(app, AlbumArtPickerActivity.class).putExtra("album", "Nightfall")
                            .putExtra("artist", "Ana Reis")).setup().get();
            // A null downloadTask means the search has finished.
            waitFor(() -> activity.downloadTask == null);
            assertEquals("0 results found", ShadowToast.getTextOfLatestToast());
            assertEquals(0, activity.adapter.getCount());
            // With no results there is no next page, so the next button is gone and the picker
            // stays open.
            assertEquals(View.GONE, activity.findViewById(R.id.navignext).getVisibility());
            assertFalse(activity.isFinishing());
        } finally {
            web.stop();
        }
    }
}
