/*
 * Exercises the song lists over the library built by ListScreens.library(): five songs and one
 * video. The song tab lists titles alphabetically and plays one when tapped. The now-playing list
 * removes an entry through the context menu. Context action 36 opens the tag editor, and the
 * ACTION_GET_CONTENT picker returns a content Uri for the chosen song. MusicUtils.getQueue and
 * MusicUtils.service show what reached the playback service.
 */
package com.lorvirel.playerprolegacy.track;

import static com.lorvirel.playerprolegacy.ListScreens.contextAction;
import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.open;
import static com.lorvirel.playerprolegacy.ListScreens.openTab;
import static com.lorvirel.playerprolegacy.ListScreens.rows;
import static com.lorvirel.playerprolegacy.ListScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The song lists over the made library: the song tab, and the picker that other apps open. */
@RunWith(RobolectricTestRunner.class)
public class TrackBrowserActivityTest {

    @Test
    public void listsTheSongsAndPlaysOne() throws Exception {
        library();

        Activity browser = openTab("track");
        // Rows come back sorted by title, whatever order they were added in.
        assertEquals(Arrays.asList("Harbor Walk", "Iron Steps", "Low Tide", "Morning Light", "Slow Burn"),
                rows(browser));
        tap(browser, "Low Tide");

        // Tapping one song queues the whole list of five and starts at the tapped one.
        assertEquals(5, MusicUtils.getQueue().length);
        assertEquals("Low Tide", MusicUtils.service.getTrackName());
        assertTrue(MusicUtils.service.isPlaying());
    }

    @Test
    public void aSongLeavesNowPlaying() throws Exception {
        library();
        tap(openTab("track"), "Low Tide");
        // As the player's now-playing button opens it.
        Activity queue = open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.EMPTY,
                "com.lorvirel.playerprolegacy.dir/track").putExtra("playlist", 0L).putExtra("playlistname", "nowplaying"));
        // Row 0 of the queue is Harbor Walk, the first title, so that is the one dropped.
        contextAction(queue, 0, 20);      // remove

        assertEquals(Arrays.asList("Iron Steps", "Low Tide", "Morning Light", "Slow Burn"), rows(queue));
        // The removal reaches the service's queue as well as the list: five becomes four.
        assertEquals(4, MusicUtils.getQueue().length);
    }

    @Test
    public void editTagsOnOneSongOpensItsTitle() throws Exception {
        library();
        Activity browser = openTab("track");
        // 36 is the same menu id the tag editor is opened with from the browsers; the row index is
        // looked up so the action hits Low Tide.
        contextAction(browser, rows(browser).indexOf("Low Tide"), 36);
        Activity editor = open(shadowOf(browser).getNextStartedActivity());
        TextView title = (TextView) editor.findViewById(R.id.tracktitle);
        assertTrue(title.isShown());
        assertEquals("Low Tide", title.getText().toString());
    }

    @Test
    public void thePickerReturnsTheSongPicked() throws Exception {
        library();
        Activity picker = open(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE));
        // The picker lists every song, still sorted, so the first two are Harbor Walk and Iron
        // Steps.
        assertEquals(Arrays.asList("Harbor Walk", "Iron Steps"), rows(picker).subList(0, 2));
        assertEquals(5, ((ListView) picker.findViewById(android.R.id.list)).getCount());
        tap(picker, "Iron Steps");
        // A tap only selects in the picker; the okay button returns the result.
        picker.findViewById(R.id.okay).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri picked = shadowOf(picker).getResultIntent().getData();
        // The returned Uri is queried back to prove it points at the picked song's row.
        try (Cursor c = picker.getContentResolver().query(picked, new String[] {"title"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Iron Steps", c.getString(0));
        }
    }
}
