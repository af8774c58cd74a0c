/*
 * Checks ratings, play counts and skip counts kept by the stats provider, and their export to the
 * stats folder and import from it. Ratings go through a new RatingsServiceConnection each time,
 * with the ratings system chosen in the settings. Under a tag system the rating is stored as a
 * 0..255 value and written to the file; under the sync app it goes only to that app. The export
 * and import tasks run as the settings screen runs them. Their reported counts arrive through a
 * listener into an AtomicReference that the test polls.
 */
package com.lorvirel.playerprolegacy.music;

import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import host.media.MediaLibrary;
import host.ratings.RatingsApp;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ratings, play and skip counts in the stats provider, and their export and import. */
@RunWith(RobolectricTestRunner.class)
public class MusicStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Export writes here and import reads here; the tests check the file names left in this
     * folder.
     */
    private final File statsDir = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Stats");
    private PlayerProSettings settings;
    private String harbor;
    private String iron;

    @Before
    public void setUp() {
        MediaLibrary.makeLibrary(app);
        // The settings are created so changes take effect at once, so a ratings system set in a
        // test applies to the next connection.
        settings = PlayerProSettings.createImmediate(app);
        harbor = pathOf("Harbor Walk");
        iron = pathOf("Iron Steps");
    }

    private String pathOf(String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATA}, "title=?", new String[] {title}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** rating (0..255), play count, skip count of the track's stats row, or null without one. */
    private long[] stats(String path) {
        try (Cursor c = app.getContentResolver().query(MusicStatsUris.EXTERNAL_URI,
                new String[] {"rating", "play_count", "skip_count"}, "data=?", new String[] {path}, null)) {
            // A track with no stats row gives null, which lets the sync-app test show that nothing
            // was stored.
            return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1), c.getLong(2)} : null;
        }
    }

    private void rate(String title, String artist, String album, String path, int stars) {
        // A fresh connection per rating keeps nothing cached between calls.
        new RatingsServiceConnection(app, settings).setRating(new RatingUpdate(title, artist, album, path, stars));
    }

    /** Runs the task as the settings screen does and returns what it reports. */
    private static Object run(android.os.AsyncTask<?, ?, ?> task, AtomicReference<Object> result) throws Exception {
        ((android.os.AsyncTask<Object, ?, ?>) task).execute();
        // The task runs in the background, so the result is polled until the listener fills it.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static ArtworkUpdateListener listener(AtomicReference<Object> result) {
        return new ArtworkUpdateListener() {
            @Override
            public void onComplete(Object value) {
                // A null result is stored as "failed", so waitFor still ends on failure and the
                // assert shows what went wrong.
                result.set(value == null ? "failed" : value);
            }

            @Override
            public void onProgress(Object[] values) {
            }
        };
    }

    private Object importStats() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        return run(new ImportRatingsTask(app, listener(result)), result);
    }

    @Test
    public void ratingIsStoredAndWrittenToTheFileTagForATagSystem() {
        settings.setRatingsSystem("wmp");
        rate("Harbor Walk", "Ana Reis", "Coastline", harbor, 4);
        // A rating of 4 is stored as 4 × 51 = 204 on the 0..255 scale.
        assertEquals(204, stats(harbor)[0]);
        // A new connection has nothing cached: for a tag system it reads the file's tag.
        assertEquals(4, new RatingsServiceConnection(app, settings)
                .getRating(new TrackKey("Harbor Walk", "Ana Reis", "Coastline", harbor)));
    }

    @Test
    public void ratingUnderTheSyncAppGoesToItsServiceOnceBound() {
        RatingsApp ratingsApp = RatingsApp.install(app);
        settings.setRatingsSystem("isyncr");
        rate("Harbor Walk", "Ana Reis", "Coastline", harbor, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The rating reaches the installed app's service only after the binding completes on the
        // main looper, and no stats row is written.
        assertEquals(5, ratingsApp.getRating("Harbor Walk", "Ana Reis", "Coastline"));
        assertEquals(null, stats(harbor));
    }

    private void exportThenImportKeepsStats(String format) throws Exception {
        MusicStatsHelper.incrementPlayCount(app, harbor);
        MusicStatsHelper.incrementPlayCount(app, harbor);
        rate("Harbor Walk", "Ana Reis", "Coastline", harbor, 3);
        MusicStatsHelper.incrementSkipCount(app, new String[] {iron});
        MusicStatsHelper.incrementSkipCount(app, new String[] {iron});
        rate("Iron Steps", "The Fourth Gate", "Foundry", iron, 5);

        AtomicReference<Object> exported = new AtomicReference<>();
        assertEquals(5, run(new ExportRatingsTask(app, format, listener(exported)), exported));
        File[] files = statsDir.listFiles();
        assertEquals(1, files.length);
        // The export is renamed to library.xml before the import, and the import reads that name.
        assertTrue(files[0].renameTo(new File(statsDir, "library.xml")));
        // This third play comes after the export, so a play count of 2 after import shows the
        // import replaced the count instead of adding to it.
        MusicStatsHelper.incrementPlayCount(app, harbor);

        assertEquals(5, importStats());
        long[] harborStats = stats(harbor);
        long[] ironStats = stats(iron);
        // Ratings come back as 3 × 51 = 153 and 5 × 51 = 255.
        assertEquals(153, harborStats[0]);
        assertEquals(2, harborStats[1]);
        assertEquals(255, ironStats[0]);
        // Skip counts are checked only for the songbird format.
        if ("songbird".equals(format)) {
            assertEquals(2, ironStats[2]);
        }
        String[] names = statsDir.list();
        assertEquals(1, names.length);
        // After the import, the only file left in the folder has been renamed with an "imported_"
        // prefix and keeps its "_library.xml" ending.
        assertTrue(names[0], names[0].startsWith("imported_") && names[0].endsWith("_library.xml"));
    }

    @Test
    public void songbirdExportIsImportedBack() throws Exception {
        exportThenImportKeepsStats("songbird");
    }

    @Test
    public void itunesExportIsImportedBack() throws Exception {
        exportThenImportKeepsStats("itunes");
    }

    @Test
    public void emptyStatsFolderImportsNothing() throws Exception {
        MusicStatsHelper.incrementPlayCount(app, harbor);
        statsDir.mkdirs();
        // With no file to read, the import reports 0 and the existing play count stays at 1.
        assertEquals(0, importStats());
        assertEquals(1, stats(harbor)[1]);
    }
}
