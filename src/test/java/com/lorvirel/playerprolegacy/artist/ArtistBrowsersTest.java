/*
 * Exercises the artist list, grid and expandable artist-album browsers over the made library. The
 * tests cover which rows they show, what a tap or context action does to the play queue, and which
 * screen a tap opens. open commits the click-action preference and then launches the tab, so the
 * browser sees the setting when it is created. shown waits until the list has laid out exactly the
 * expected number of rows before reading them. songs builds the queue a play action is expected to
 * produce, so queue assertions compare against the library itself rather than fixed ids.
 */
package com.lorvirel.playerprolegacy.artist;

import static com.lorvirel.playerprolegacy.ListScreens.contextAction;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.lorvirel.playerprolegacy.ListScreens;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.LongStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The artist browsers as the artist tab opens them, over the made library and the playback service. */
@RunWith(RobolectricTestRunner.class)
public class ArtistBrowsersTest {
    /**
     * Expected row order with default settings: each distinct artist credit, the feat. credit
     * being its own row.
     */
    static final List<String> ARTISTS = Arrays.asList("Ana Reis", "The Fourth Gate",
            "The Fourth Gate feat. Ana Reis");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ListScreens.library();
    }

    /** Starts the browser that the manifest maps the tab's type to, with the click action set. */
    public static Activity open(Application app, String layout, String clickSetting, String clickAction) throws Exception {
        // commit() writes synchronously, so the preference is stored before the browser is created
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(clickSetting, clickAction).commit();
        return ListScreens.openTab(layout);
    }

    /** The first line of each row or cell shown, once the list shows count of them. */
    public static List<String> shown(AbsListView list, int count) throws Exception {
        // Counting children waits until the adapter's rows are bound; if the list never reaches
        // exactly count rows, the wait times out.
        waitFor(() -> list.getChildCount() == count);
        return ListScreens.rows(list);
    }

    public static void click(AdapterView<?> list, int position) {
        // Passes the child view, position and row id as a real tap would; getChildAt(position)
        // matches the adapter position only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    static long[] songs(Application app, String artist) {
        // Ordered by album key then track number, the order a play action is expected to queue an
        // artist's songs in.
        Cursor c = MusicUtils.query(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "artist=?", new String[] {artist}, "album_key, track");
        long[] ids = MusicUtils.getSongListForCursor(c);
        c.close();
        return ids;
    }

    @Test
    public void listAndGridShowTheArtistsAndATapPlaysOrBrowses() throws Exception {
        ArtistBrowserActivity list = (ArtistBrowserActivity) open(app, "artistlist", "artist_click_action", "play");
        assertEquals(ARTISTS, shown(list.listView, 3));
        // With the click action set to play, tapping Ana Reis replaces the queue with her songs.
        click(list.listView, 0);
        assertArrayEquals(songs(app, "Ana Reis"), MusicUtils.getQueue());

        ArtistGridBrowserActivity grid = (ArtistGridBrowserActivity) open(app, "artistgrid", "artist_click_action",
                "browse_albums");
        assertEquals(ARTISTS, shown(grid.gridView, 3));
        click(grid.gridView, 0);
        // browse_albums opens the album grid, passing the artist's row id as a string extra.
        Intent albums = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.lorvirel.playerprolegacy.dir/albumgrid", albums.getType());
        assertEquals(String.valueOf(grid.gridView.getItemIdAtPosition(0)), albums.getStringExtra("artist"));
        // An artist of one album opens its songs.
        click(grid.gridView, 1);
        assertEquals("com.lorvirel.playerprolegacy.dir/track", shadowOf(grid).getNextStartedActivity().getType());
    }

    @Test
    public void albumArtistsSortByTheirSongs() throws Exception {
        // Both preferences are committed before open, which then commits the click action on top
        // of them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_album_artist", true)
                .putString("sorting_artists", "sorting_numsongs").commit();
        ArtistBrowserActivity list = (ArtistBrowserActivity) open(app, "artistlist", "artist_click_action", "play");
        // With album artists shown, the feat. credit no longer has its own row; the song-count
        // sort is expected to put The Fourth Gate before Ana Reis.
        assertEquals(Arrays.asList("The Fourth Gate", "Ana Reis"), shown(list.listView, 2));
        MenuBuilder menu = new MenuBuilder(list);
        // The options menu is built into a standalone MenuBuilder, so item 67 can be looked up and
        // selected without showing the menu.
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(67));
        // The re-sort is applied asynchronously, so the first row is polled until it reads Ana
        // Reis rather than checked once.
        waitFor(() -> "Ana Reis".equals(((TextView) list.listView.getChildAt(0).findViewById(R.id.line1)).getText()
                .toString()));
    }

    @Test
    public void contextMenuPlaysAndAddsToNowPlaying() throws Exception {
        ArtistBrowserActivity list = (ArtistBrowserActivity) open(app, "artistlist", "artist_click_action",
                "browse_tracks");
        shown(list.listView, 3);
        // Context action 5 on row 1 is expected to replace the queue with The Fourth Gate's songs;
        // action 12 on row 0 then appends Ana Reis's songs after them, giving the concatenation
        // checked below.
        contextAction(list, 1, 5);
        assertArrayEquals(songs(app, "The Fourth Gate"), MusicUtils.getQueue());
        contextAction(list, 0, 12);
        assertArrayEquals(LongStream.concat(Arrays.stream(songs(app, "The Fourth Gate")),
                Arrays.stream(songs(app, "Ana Reis"))).toArray(), MusicUtils.getQueue());
    }

    /** Picks Delete from the context menu of the list's row at the position, and confirms. */
    public static void delete(Activity activity, int position) {
        // The confirmation is the most recently shown dialog; its positive button carries out the
        // delete.
        contextAction(activity, position, 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingAnArtistDropsItsRowFromTheOpenLists() throws Exception {
        ArtistGridBrowserActivity grid = (ArtistGridBrowserActivity) open(app, "artistgrid", "artist_click_action",
                "play");
        // Both browsers are opened and laid out first, so the grid is already showing three rows
        // when the list deletes.
        shown(grid.gridView, 3);
        ArtistBrowserActivity list = (ArtistBrowserActivity) open(app, "artistlist", "artist_click_action", "play");
        shown(list.listView, 3);
        delete(list, 0);
        assertEquals(ARTISTS.subList(1, 3), shown(list.listView, 2));
        // The grid was not the one acted on, yet it must also drop Ana Reis, so the delete reaches
        // every open list.
        assertEquals(ARTISTS.subList(1, 3), shown(grid.gridView, 2));
    }

    @Test
    public void artistAlbumListExpandsIntoAlbumsAndATapPlaysTheAlbum() throws Exception {
        ArtistAlbumBrowserActivity browser = (ArtistAlbumBrowserActivity) open(app, "artistalbum",
                "album_click_action", "play");
        assertEquals(ARTISTS, shown(browser.listView, 3));
        // Expanding the first group inserts Ana Reis's two albums as child rows directly under
        // her.
        browser.listView.expandGroup(0);
        assertEquals(Arrays.asList("Ana Reis", "Coastline", "Nightfall", "The Fourth Gate",
                "The Fourth Gate feat. Ana Reis"), shown(browser.listView, 5));
        // Position 1 is now the Coastline row. With the album click action set to play, the queue
        // should be the first two of Ana Reis's songs in album-key order, which the assertion
        // takes to be Coastline's tracks.
        click(browser.listView, 1);
        assertArrayEquals(Arrays.copyOf(songs(app, "Ana Reis"), 2), MusicUtils.getQueue());
    }
}
