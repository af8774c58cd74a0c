/*
 * Opens the genre list, grid, album and artist browsers over the generated library and checks what
 * they show and what taps and menus do. The helpers shared with the artist tests open a screen
 * with a click-action preference set, read the shown rows, click a row and delete an entry.
 * Outcomes are read from the playback queue as audio ids, from started intents, or from art files
 * on external storage. Earlier actions in a test shape later results; for example, a later enqueue
 * adds to the queue that an earlier play built.
 */
package com.lorvirel.playerprolegacy.genre;

import static com.lorvirel.playerprolegacy.ListScreens.contextAction;
import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.ListScreens.settle;
import static com.lorvirel.playerprolegacy.artist.ArtistBrowsersTest.click;
import static com.lorvirel.playerprolegacy.artist.ArtistBrowsersTest.delete;
import static com.lorvirel.playerprolegacy.artist.ArtistBrowsersTest.open;
import static com.lorvirel.playerprolegacy.artist.ArtistBrowsersTest.shown;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lorvirel.playerprolegacy.ListScreens;
import com.lorvirel.playerprolegacy.MusicUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The genre browsers as the genre tab opens them, over the made library and the playback service. */
@RunWith(RobolectricTestRunner.class)
public class GenreBrowsersTest {
    /**
     * The three genres in the order every browser is expected to list them.
     */
    private static final List<String> GENRES = Arrays.asList("Jazz", "Pop", "Rock");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        library();
    }

    /** The audio ids of the tracks of these titles, in that order. */
    private long[] tracks(String... titles) {
        // Ids come back in the order the titles are given, so they can be compared directly with
        // the playback queue.
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            ids[i] = id(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", titles[i]);
        }
        return ids;
    }

    @Test
    public void listAndGridShowTheGenresAndATapPlaysOrBrowses() throws Exception {
        GenreBrowserActivity list = (GenreBrowserActivity) open(app, "genrelist", "genre_click_action", "play");
        assertEquals(GENRES, shown(list.list, 3));
        // Position 1 is Pop; with the click action "play", its two tracks replace the queue in the
        // asserted order.
        click(list.list, 1);
        assertArrayEquals(tracks("Harbor Walk", "Morning Light"), MusicUtils.getQueue());

        GenreGridBrowserActivity grid = (GenreGridBrowserActivity) open(app, "genregrid", "genre_click_action",
                "browse_tracks");
        assertEquals(GENRES, shown(grid.genreGrid, 3));
        // With "browse_tracks", tapping Rock starts the track list for that genre name instead of
        // playing.
        click(grid.genreGrid, 2);
        Intent songs = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.lorvirel.playerprolegacy.dir/track", songs.getType());
        assertEquals("Rock", songs.getStringExtra("genrename"));
    }

    @Test
    public void aDefaultTapOpensTheGenresAlbumsAndADeleteDropsItsRow() throws Exception {
        // Opening the tab without a click-action preference tests the default: a tap opens the
        // genre's album grid.
        GenreGridBrowserActivity grid = (GenreGridBrowserActivity) ListScreens.openTab("genregrid");
        shown(grid.genreGrid, 3);
        click(grid.genreGrid, 0);
        Intent albums = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.lorvirel.playerprolegacy.dir/albumgrid", albums.getType());
        assertEquals("Jazz", albums.getStringExtra("genrename"));
        // The genre is passed as the row id converted to a string.
        assertEquals(String.valueOf(grid.genreGrid.getItemIdAtPosition(0)), albums.getStringExtra("genre"));

        GenreBrowserActivity list = (GenreBrowserActivity) ListScreens.openTab("genrelist");
        shown(list.list, 3);
        delete(list, 0);
        // The grid opened earlier also drops the deleted genre, so the deletion reaches every open
        // browser.
        assertEquals(GENRES.subList(1, 3), shown(list.list, 2));
        assertEquals(GENRES.subList(1, 3), shown(grid.genreGrid, 2));
    }

    @Test
    public void contextMenuPlaysAndAddsToNowPlaying() throws Exception {
        GenreBrowserActivity list = (GenreBrowserActivity) open(app, "genrelist", "genre_click_action",
                "browse_tracks");
        shown(list.list, 3);
        // Action 5 on Jazz replaces the queue with Jazz's one track.
        contextAction(list, 0, 5);
        assertArrayEquals(tracks("Low Tide"), MusicUtils.getQueue());
        // Action 12 on Rock adds Rock's two tracks after Low Tide instead of replacing the queue.
        contextAction(list, 2, 12);
        assertArrayEquals(tracks("Low Tide", "Iron Steps", "Slow Burn"), MusicUtils.getQueue());
    }

    @Test
    public void genreAlbumAndGenreArtistListsExpandAndATapRunsTheClickAction() throws Exception {
        GenreAlbumBrowserActivity albums = (GenreAlbumBrowserActivity) open(app, "genrealbum",
                "album_click_action", "play");
        assertEquals(GENRES, shown(albums.listView, 3));
        // Expanding Pop puts its album Coastline at row 2, right after the Pop row and before
        // Rock.
        albums.listView.expandGroup(1);
        assertEquals(Arrays.asList("Jazz", "Pop", "Coastline", "Rock"), shown(albums.listView, 4));
        // The album click action is "play", so Coastline's tracks replace the queue.
        click(albums.listView, 2);
        assertArrayEquals(tracks("Morning Light", "Harbor Walk"), MusicUtils.getQueue());

        // Clearing Rock's art leaves the art of a genre whose name starts with "rock".
        File genres = new File(Environment.getExternalStorageDirectory(), "PlayerPro/Genres");
        genres.mkdirs();
        File rock = new File(genres, "playerpro.genre.rock.ppo");
        File rockabilly = new File(genres, "playerpro.genre.rockabilly.ppo");
        // Both art files are given one byte, so a cleared file shows up as length 0.
        Files.write(rock.toPath(), new byte[] {1});
        Files.write(rockabilly.toPath(), new byte[] {1});
        // Collapsing Pop again moves Rock back to row 2, which the context menu info below points
        // at.
        albums.listView.collapseGroup(1);
        settle();
        albums.onCreateContextMenu(new ContextMenuBuilder(albums), albums.listView, new ExpandableListContextMenuInfo(
                albums.listView.getChildAt(2), ExpandableListView.getPackedPositionForGroup(2), 0));
        // onCreateContextMenu must run first so the screen knows which group the art action
        // applies to.
        albums.onArtAction(23);
        settle();
        assertEquals(0, rock.length());
        assertEquals(1, rockabilly.length());

        GenreArtistBrowserActivity artists = (GenreArtistBrowserActivity) open(app, "genreartist",
                "artist_click_action", "enqueue");
        assertEquals(GENRES, shown(artists.list, 3));
        // Expanding Rock lists its two artists after it, at rows 3 and 4.
        artists.list.expandGroup(2);
        assertEquals(Arrays.asList("Jazz", "Pop", "Rock", "The Fourth Gate", "The Fourth Gate feat. Ana Reis"),
                shown(artists.list, 5));
        click(artists.list, 4);
        // The click action "enqueue" adds the featured artist's Slow Burn after the Coastline
        // tracks that were queued above.
        assertArrayEquals(tracks("Morning Light", "Harbor Walk", "Slow Burn"), MusicUtils.getQueue());
    }
}
