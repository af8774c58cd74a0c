/*
 * Drives the tag editor under Robolectric against tracks added through MediaLibrary. Each case
 * opens the editor with the extras a caller sends: a single "trackid" and "trackpath", or a
 * "trackids" array with an optional album name and id. It then types into the fields and presses
 * save or cancel. The files are read back with jaudiotagger, and the result intent, broadcasts and
 * MediaStore rows are checked. setUp makes each AsyncTask run inline on the thread that starts it,
 * so only the results those tasks post need the main looper pumped, which awaitFinish does.
 */
package com.lorvirel.playerprolegacy.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;

import host.media.MediaLibrary;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tag editor as the player (one track) and the browsers (an album's tracks) open it. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The editor's tasks run as they are started; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaLibrary.install(app);
    }

    /**
     * Reads one column of the audio row with this _id. The moveToFirst result is ignored, so the
     * row must exist; on an empty cursor getString would throw. try-with-resources closes the
     * cursor on every path.
     */
    private String column(long id, String column) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {column}, "_id=?", new String[] {String.valueOf(id)}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private String path(long id) {
        return column(id, MediaStore.Audio.Media.DATA);
    }

    /**
     * Reads the tag straight from the file on disk, so assertions see what the editor actually
     * wrote rather than what the MediaStore holds.
     */
    private static Tag tags(String path) throws Exception {
        return AudioFileIO.read(new File(path)).getTag();
    }

    /** Opens the editor for one track as the player does (menu 36). */
    private EditActivity openTrack(long id) {
        // The same three extras the player sends; trackpath is looked up from the library row so
        // the editor opens the real file.
        Intent intent = new Intent(app, EditActivity.class).putExtra("trackid", id)
                .putExtra("trackpath", path(id)).putExtra("fullscreen", false);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the editor finishes; the file rescan runs on a host thread meanwhile. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        // At most 300 rounds of 20 ms real sleep plus 20 ms of looper time, about six seconds of
        // wall clock. The sleep gives the rescan thread time to run; idleFor delivers whatever it
        // posted back, including delayed messages.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * True if any broadcast recorded by the shadow application has this action and a data Uri
     * equal to Uri.fromFile of the same path, so the path must match exactly.
     */
    private boolean tagModifiedSent(String path) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_MEDIA_TAG_MODIFIED".equals(intent.getAction())
                    && Uri.fromFile(new File(path)).equals(intent.getData())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void oneTrackSavesTheEditedTagsAndRescansTheFile() throws Exception {
        // The arguments appear as title, artist, album, genre, year and track number, going by the
        // fields asserted below; the returned id is the MediaStore _id.
        long id = MediaLibrary.addTrack(app, "Morning Light", "Ana Reis", "Coastline", "Pop", 2011, 1);
        String path = path(id);
        EditActivity activity = openTrack(id);
        assertEquals("Morning Light", text(activity, R.id.tracktitle));
        assertEquals("2011", text(activity, R.id.trackyear));

        set(activity, R.id.tracktitle, "Evening Light");
        set(activity, R.id.trackartist, "Ana Rey");
        set(activity, R.id.trackalbum, "Shoreline");
        set(activity, R.id.trackgenre, "Jazz");
        set(activity, R.id.trackyear, "2015");
        set(activity, R.id.tracknum, "4");
        activity.findViewById(R.id.tageditor_save).performClick();
        awaitFinish(activity);

        // The result carries "success" and "num", the count of tracks written: one here, three for
        // the album case.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(1, result.getIntExtra("num", -1));
        Tag tag = tags(path);
        assertEquals("Evening Light", tag.getFirst(FieldKey.TITLE));
        assertEquals("Ana Rey", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Shoreline", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        assertEquals("2015", tag.getFirst(FieldKey.YEAR));
        assertEquals("4", tag.getFirst(FieldKey.TRACK));
        assertTrue(tagModifiedSent(path));
        // The rescan put the new values into the library (the genre change dropped the old row).
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.TITLE}, "_data=?", new String[] {path}, null)) {
            // Found by _data rather than _id, because the old row is gone after the rescan, so the
            // old id no longer matches.
            assertTrue(c.moveToFirst());
            assertEquals("Evening Light", c.getString(0));
        }
    }

    @Test
    public void anAlbumGetsTheCheckedFieldsOnEveryTrack() throws Exception {
        long[] ids = {
            MediaLibrary.addTrack(app, "Morning Light", "Ana Reis", "Coastline", "Pop", 2011, 1),
            MediaLibrary.addTrack(app, "Harbor Walk", "Ana Reis", "Coastline", "Pop", 2011, 2),
            MediaLibrary.addTrack(app, "Low Tide", "Ana Reis", "Coastline", "Pop", 2011, 3),
        };
        // As an album browser opens it (menu 36): the album's tracks, its name and id.
        Intent intent = new Intent(app, EditActivity.class).putExtra("trackids", ids)
                .putExtra("trackalbum", "Coastline")
                .putExtra("albumid", Long.parseLong(column(ids[0], MediaStore.Audio.Media.ALBUM_ID)));
        // With several tracks the editor fills a field only where all of them agree; artist and
        // year are shared here, so they show.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals("Ana Reis", text(activity, R.id.trackartist));
        assertEquals("2011", text(activity, R.id.trackyear));
        CheckBox albumCheck = activity.findViewById(R.id.trackalbum_check);
        // The album box starts checked because the caller named the album.
        assertTrue(albumCheck.isChecked());

        albumCheck.setChecked(false);
        set(activity, R.id.trackalbum, "Not written");
        ((CheckBox) activity.findViewById(R.id.trackartist_check)).setChecked(true);
        set(activity, R.id.trackartist, "Ana Rey");
        ((CheckBox) activity.findViewById(R.id.trackyear_check)).setChecked(true);
        set(activity, R.id.trackyear, "2020");
        activity.findViewById(R.id.tageditor_save).performClick();
        // The progress dialog counts the tracks written, one message per track.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        String updating = app.getString(R.string.dialog_updating_mediastore);
        // Starts from the message showing right after the click, then runs one main-looper task at
        // a time. Each progress update is seen before the next one replaces it. Only changes are
        // recorded, so repeated updates collapse into one entry. The loop stops once the
        // MediaStore message appears or the looper has nothing left.
        List<String> messages = new ArrayList<>(List.of(shadowOf(dialog).getMessage().toString()));
        while (!messages.contains(updating) && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String message = shadowOf(dialog).getMessage().toString();
            if (!message.equals(messages.get(messages.size() - 1))) {
                messages.add(message);
            }
        }
        String saving = app.getString(R.string.dialog_saving_progress_song_tags);
        // For three tracks the percent after k written is k*100/3 with the fraction dropped: 0,
        // 33, 66, 100, then the MediaStore step.
        assertEquals(List.of(String.format(saving, "0%"), String.format(saving, "33%"), String.format(saving, "66%"),
                String.format(saving, "100%"), updating), messages);
        awaitFinish(activity);

        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(3, result.getIntExtra("num", -1));
        for (long id : ids) {
            Tag tag = tags(path(id));
            assertEquals("Ana Rey", tag.getFirst(FieldKey.ARTIST));
            assertEquals("2020", tag.getFirst(FieldKey.YEAR));
            assertEquals("Coastline", tag.getFirst(FieldKey.ALBUM));
            assertEquals("Pop", tag.getFirst(FieldKey.GENRE));
        }
    }

    @Test
    public void filesThatCannotBeWrittenReportFailure() throws Exception {
        long id = MediaLibrary.addTrack(app, "Morning Light", "Ana Reis", "Coastline", "Pop", 2011, 1);
        EditActivity activity = openTrack(id);
        // The file goes away after the editor read it.
        new File(path(id)).delete();
        set(activity, R.id.tracktitle, "Evening Light");
        activity.findViewById(R.id.tageditor_save).performClick();
        awaitFinish(activity);
        // The default passed is true, so this fails both when success is true and when the extra
        // is missing.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("success", true));

        // In a group only the tracks whose files were written are counted.
        long[] ids = {
            MediaLibrary.addTrack(app, "Harbor Walk", "Ana Reis", "Coastline", "Pop", 2011, 2),
            MediaLibrary.addTrack(app, "Low Tide", "Ana Reis", "Coastline", "Pop", 2011, 3),
        };
        // Only the second file is gone, so one of the two writes succeeds.
        new File(path(ids[1])).delete();
        // Opened with track ids alone, without the album name and album id the browser passes.
        activity = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("trackids", ids)).setup().get();
        ((CheckBox) activity.findViewById(R.id.trackyear_check)).setChecked(true);
        set(activity, R.id.trackyear, "2020");
        activity.findViewById(R.id.tageditor_save).performClick();
        awaitFinish(activity);
        Intent result = shadowOf(activity).getResultIntent();
        // One written file is enough for success; num counts 1 of the 2 tracks.
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(1, result.getIntExtra("num", -1));
        assertEquals("2020", tags(path(ids[0])).getFirst(FieldKey.YEAR));
    }

    @Test
    public void cancelLeavesTheFileAsItWas() throws Exception {
        long id = MediaLibrary.addTrack(app, "Morning Light", "Ana Reis", "Coastline", "Pop", 2011, 1);
        EditActivity activity = openTrack(id);
        set(activity, R.id.tracktitle, "Evening Light");
        set(activity, R.id.trackyear, "2015");
        // Cancel finishes at once with RESULT_CANCELED and starts no save task, so no looper
        // pumping is needed before the checks.
        activity.findViewById(R.id.tageditor_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Tag tag = tags(path(id));
        assertEquals("Morning Light", tag.getFirst(FieldKey.TITLE));
        assertEquals("2011", tag.getFirst(FieldKey.YEAR));
    }
}
