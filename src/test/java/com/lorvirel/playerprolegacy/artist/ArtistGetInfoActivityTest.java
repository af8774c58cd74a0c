package com.lorvirel.playerprolegacy.artist;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;

import host.web.WebStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The artist info page as the now-playing screen opens it, answered by the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistGetInfoActivityTest {
    @Test
    public void showsTheArtistInfoAndPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebStandIn web = WebStandIn.start(new File(app.getCacheDir(), "web"));
        try {
            // Registered before the activity is built, so the image is already there whenever its
            // lookup runs.
            web.image("the-fourth-gate-rock.jpg", 300, 300);
            ArtistGetInfoActivity activity = Robolectric.buildActivity(ArtistGetInfoActivity.class,
                    new Intent(app, ArtistGetInfoActivity.class).putExtra("artist", "The Fourth Gate")
                            .putExtra("artistid", 2L)).setup().get();
            // The info area is polled until visible, which marks the lookup as done; description
            // and picture are checked only after that.
            waitFor(() -> activity.infoScroll.getVisibility() == View.VISIBLE);
            String text = ((TextView) activity.findViewById(R.id.description)).getText().toString();
            assertTrue(text, text.contains("The Fourth Gate") && text.contains("rock"));
            assertNotNull(((ImageView) activity.findViewById(R.id.art)).getDrawable());
        } finally {
            web.stop();
        }
    }
}
