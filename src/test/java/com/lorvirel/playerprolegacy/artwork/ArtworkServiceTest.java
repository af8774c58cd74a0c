package com.lorvirel.playerprolegacy.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;


import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import host.media.MediaLibrary;
import host.media.TagRetriever;
import host.web.WebStandIn;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The art service fetching missing art as the browsers ask for it, over the media library and web stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagRetriever.class)
public class ArtworkServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebStandIn web;
    /**
     * Null until the first request builds the service; tearDown destroys it only if one was made.
     */
    private ServiceController<ArtworkService> service;
    /**
     * One connection for the whole test, through which request hands over every intent.
     */
    private final ArtworkServiceConnection connection = new ArtworkServiceConnection();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaLibrary.makeLibrary(app);
        web = WebStandIn.start(new File(app.getCacheDir(), "web"));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        web.stop();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds; the condition is checked before the deadline, so one already
        // true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs queued main-thread work such as posted UI updates, then sleeps 20 ms so
            // background threads can progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static long albumId(Application app, String album) {
        return id(app, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", album);
    }

    public static long id(Application app, Uri uri, String column, String value) {
        // Takes the first row whose column equals value; a match must exist, since getLong on an
        // empty cursor throws.
        Cursor c = MusicUtils.query(app, uri, new String[] {"_id"}, column + "=?", new String[] {value}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Dispatches the request as a browser does; the service, created as the system would, runs
     * what it is started with and, once bound, what it is handed.
     */
    private void request(Intent intent) {
        // Built once; its binder is registered so the connection's bindService calls reach this
        // same instance.
        if (service == null) {
            service = Robolectric.buildService(ArtworkService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ArtworkService.class),
                    service.get().onBind(null));
        }
        connection.dispatch(app, intent);
        // Robolectric only records startService calls, so each recorded intent is passed to
        // onStartCommand here until none remain; the start id is always 1.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.get().onStartCommand(started, 0, 1);
        }
    }

    private void awaitBroadcasts(int count) throws InterruptedException {
        // Broadcasts accumulate over the whole test, so count is a running total, not the number
        // since the last call.
        waitFor(() -> shadowOf(app).getBroadcastIntents().size() >= count);
    }

    @Test
    public void missingAlbumCoversComeFromTagsThenFolderThenTheWeb() throws Exception {
        // Only Nightfall has a web image, so Foundry and Coastline must be served from their tags
        // and folder.
        web.image("ana-reis-nightfall.jpg", 400, 400);
        String[] albums = {"Foundry", "Coastline", "Nightfall"};
        // Requests go out in the order Foundry, Coastline, Nightfall, and the first three
        // broadcasts are checked by that same index.
        for (String album : albums) {
            request(new Intent("ALBUM_ART_UPDATE").putExtra("albumid", albumId(app, album))
                    .putExtra("album", album).putExtra("internet", true));
        }
        awaitBroadcasts(3);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 3; i++) {
            assertEquals("ALBUM_ART_UPDATE", sent.get(i).getAction());
            long id = albumId(app, albums[i]);
            Bitmap art = AlbumArtHelper.getAlbumArt(app, id, 100, 100);
            assertNotNull(albums[i], art);
        }
        // embedded 0xb5452f, folder.jpg 0x2f6fb5, the web image's colour follows its name
        assertColor(0xb5452f, AlbumArtHelper.getAlbumArt(app, albumId(app, "Foundry"), 100, 100));
        assertColor(0x2f6fb5, AlbumArtHelper.getAlbumArt(app, albumId(app, "Coastline"), 100, 100));
        assertColor("ana-reis-nightfall.jpg".hashCode() & 0xffffff,
                AlbumArtHelper.getAlbumArt(app, albumId(app, "Nightfall"), 100, 100));
    }

    @Test
    public void artistAndGenrePicturesComeFromTheWeb() throws Exception {
        web.image("ana-reis-portrait.jpg", 500, 400);
        long artistId = id(app, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Ana Reis");
        // Genre ids are found through the genre table's name column, artist ids through the artist
        // column.
        long genreId = id(app, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock");
        request(new Intent("ARTIST_ART_UPDATE").putExtra("artistid", artistId).putExtra("artist", "Ana Reis"));
        request(new Intent("GENRE_ART_UPDATE").putExtra("genreid", genreId).putExtra("genre", "Rock"));
        awaitBroadcasts(2);
        assertColor("ana-reis-portrait.jpg".hashCode() & 0xffffff,
                ArtworkHelper.getArtistBitmap(artistId, "Ana Reis", ImageSize.LARGE, 100, 100));
        // For the genre, only the presence of a picture is checked.
        assertNotNull(GenreArtwork.loadGenreBitmap("Rock"));
    }

    public static void assertColor(int rgb, Bitmap bitmap) {
        // Only the centre pixel is sampled, with alpha masked off.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
        // Each 8-bit channel, blue then green then red, must lie within 11 of the expected value.
        // For example, expected 0x2f6fb5 passes a pixel 0x2f6fbf, whose blue is off by 10, and
        // fails 0x2f6fc1, whose blue is off by 12. The slack absorbs JPEG loss and scaling.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(pixel) + " is not " + Integer.toHexString(rgb),
                    Math.abs(((pixel >> shift) & 0xff) - ((rgb >> shift) & 0xff)) < 12);
        }
    }
}
