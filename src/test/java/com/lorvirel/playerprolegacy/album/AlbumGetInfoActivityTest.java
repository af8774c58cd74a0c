package com.lorvirel.playerprolegacy.album;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.albumId;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;

import host.media.MediaLibrary;
import host.web.WebStandIn;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The album info page as the now-playing screen opens it, answered by the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumGetInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebStandIn web;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted so code that checks the storage state treats it as
        // available; Robolectric resets this between tests, so it is set again each time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.makeLibrary(app);
        web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        web.image("ana-reis-coastline-acoustic.jpg", 300, 300);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private AlbumGetInfoActivity open(String album) {
        // setup() runs create, start and resume; albumid comes from the made library, so it
        // matches the row the activity reads.
        return Robolectric.buildActivity(AlbumGetInfoActivity.class, new Intent(app, AlbumGetInfoActivity.class)
                .putExtra("album", album).putExtra("artist", "Ana Reis").putExtra("albumid", albumId(app, album)))
                .setup().get();
    }

    @Test
    public void showsTheAlbumInfoAndCover() throws Exception {
        AlbumGetInfoActivity activity = open("Coastline");
        // The info area becomes visible only once the lookup has finished, so the text and image
        // are read after this wait.
        waitFor(() -> activity.infoScroll.getVisibility() == View.VISIBLE);
        String text = ((TextView) activity.findViewById(R.id.description)).getText().toString();
        assertTrue(text, text.contains("Coastline") && text.contains("Ana Reis") && text.contains("acoustic"));
        assertNotNull(((ImageView) activity.findViewById(R.id.art)).getDrawable());
    }

    @Test
    public void anAlbumTheServiceDoesNotKnowShowsNotFound() throws Exception {
        // Here the lookup is expected to come back empty; the dialog appears asynchronously, hence
        // the wait for any latest dialog.
        AlbumGetInfoActivity activity = open("Nightfall");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.album_info_not_found), shadowOf(dialog).getMessage());
        // Confirming the dialog must close the activity; waitFor fails after 20 seconds if it
        // never finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
