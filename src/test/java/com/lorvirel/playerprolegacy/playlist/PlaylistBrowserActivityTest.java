/*
 * Robolectric tests of the playlist tab. They run against the library that library() returns, and
 * setUp adds one ordinary playlist of three songs to it, with play orders 0 to 2. Each test opens
 * the tab through the ListScreens helpers and checks the row labels. The tests cover the smart
 * playlists listed ahead of the library's own, a smart playlist built in the editor and the songs
 * its rule selects, the queue after a smart playlist is added to now playing, and the member order
 * of the ordinary playlist.
 */
package com.lorvirel.playerprolegacy.playlist;

import static com.lorvirel.playerprolegacy.ListScreens.contextAction;
import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.open;
import static com.lorvirel.playerprolegacy.ListScreens.openTab;
import static com.lorvirel.playerprolegacy.ListScreens.rows;
import static com.lorvirel.playerprolegacy.ListScreens.settle;
import static com.lorvirel.playerprolegacy.ListScreens.tapAndOpen;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;


import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The playlist tab over the made library: the playlists, a smart playlist's songs, a playlist's songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistBrowserActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every content resolver call below goes to this Application, so the playlist and its
        // members are added on top of the library it already holds.
        app = library();
        // "Road trip": Morning Light, Low Tide, Iron Steps
        Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values(MediaStore.Audio.Playlists.NAME, "Road trip"));
        // The array order becomes the play order: Morning Light 0, Low Tide 1, Iron Steps 2, which
        // aPlaylistsSongsShowInItsOrder checks.
        long[] songs = new long[] {audioId("Morning Light"), audioId("Low Tide"), audioId("Iron Steps")};
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = values(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            // Members are inserted under the new playlist's own URI with "members" appended, so
            // they belong to the row just created.
            app.getContentResolver().insert(Uri.withAppendedPath(playlist, "members"), member);
        }
    }

    private static ContentValues values(String key, Object value) {
        ContentValues values = new ContentValues();
        // Every value is stored as its toString, so the long audio ids and the int play order go
        // in as strings.
        values.put(key, value.toString());
        return values;
    }

    private long audioId(String title) {
        return id(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", title);
    }

    @Test
    public void listsTheSmartPlaylistsThenTheLibrarysPlaylists() throws Exception {
        Activity browser = openTab("playlist");

        // The six smart playlists come first in this order, and the one library playlist follows
        // them.
        assertEquals(Arrays.asList("Recently added", "Top rated", "Recently played", "Most played", "Least played",
                "Podcasts", "Road trip"), rows(browser));
    }

    @Test
    public void aSmartPlaylistsRulesSelectItsSongs() throws Exception {
        Activity browser = openTab("playlist");
        browser.onOptionsItemSelected(new RoboMenuItem(43));
        // Options item 43 starts the editor, which is taken from the next started activity and
        // opened on its own.
        Activity editor = open(shadowOf(browser).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.splname)).setText("After 2011 (100%)");
        View rule = ((ViewGroup) editor.findViewById(R.id.splrules)).getChildAt(0);
        ((Spinner) rule.findViewById(R.id.splcolumn)).setSelection(5);      // year
        // Settling after each spinner selection lets the posted selection handling run before the
        // next field is set.
        settle();
        ((Spinner) rule.findViewById(R.id.sploperator)).setSelection(2);    // is greater than
        settle();
        ((EditText) rule.findViewById(R.id.splvalue)).setText("2011");
        ((EditText) editor.findViewById(R.id.spllimit)).setText("10");
        ((Spinner) editor.findViewById(R.id.splselectedby)).setSelection(1); // by title
        editor.findViewById(R.id.splsave).performClick();
        // The editor's result is handed to the browser by hand, with the intent it was started for
        // and the editor's result code. The settle that follows lets the list show the new row.
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivityForResult().intent,
                shadowOf(editor).getResultCode(), null);
        settle();

        // The new playlist takes row 6, right after the six smart playlists and ahead of Road
        // trip.
        assertEquals("After 2011 (100%)", rows(browser).get(6));
        Activity songs = tapAndOpen(browser, "After 2011 (100%)");
        // Only the songs with a year above 2011 match, ordered by title, and the limit of 10
        // leaves both of them.
        assertEquals(Arrays.asList("Harbor Walk", "Low Tide"), rows(songs));

        // A second new playlist under that name asks before overwriting it.
        browser.onOptionsItemSelected(new RoboMenuItem(43));
        Activity again = open(shadowOf(browser).getNextStartedActivity());
        ((EditText) again.findViewById(R.id.splname)).setText("After 2011 (100%)");
        again.findViewById(R.id.splsave).performClick();
        // The name check happens on save: the name alone, with the default rule left in place, is
        // enough to raise dialog 2.
        assertEquals(Integer.valueOf(2), shadowOf(again).getLastShownDialogId());
    }

    @Test
    public void addingASmartPlaylistToNowPlayingPutsItAfterTheQueue() throws Exception {
        Activity browser = openTab("playlist");
        contextAction(browser, 6, 5);       // play Road trip
        long[] queue = MusicUtils.getQueue();
        contextAction(browser, 0, 12);      // add Recently added to now playing
        long[] now = MusicUtils.getQueue();
        // The 8 entries are the 3 queued songs of Road trip plus 5 appended. The first 3 are
        // unchanged, and the current track is still Road trip's first.
        assertEquals(8, now.length);
        assertArrayEquals(queue, Arrays.copyOf(now, 3));
        assertEquals("Morning Light", MusicUtils.service.getTrackName());
    }

    @Test
    public void aPlaylistsSongsShowInItsOrder() throws Exception {
        Activity playlist = tapAndOpen(openTab("playlist"), "Road trip");
        // Rows follow PLAY_ORDER from setUp, not title order.
        assertEquals(Arrays.asList("Morning Light", "Low Tide", "Iron Steps"), rows(playlist));
    }
}
