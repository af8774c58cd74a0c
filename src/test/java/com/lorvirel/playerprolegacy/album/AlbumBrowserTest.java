/*
 * Opens the album grid and list through the mime-type intent the album tab uses, over a made
 * library of three albums and five songs. open waits until the adapter, the laid-out rows and the
 * bound playback service are all ready; row, list and cursor find an album's position and views in
 * either layout. contextMenu long-presses a row and picks a menu entry by id, and titles reads the
 * visible rows into one string. Tests then check taps, queue and playlist actions, deletion, album
 * art, filtering and the artist or genre restriction.
 */
package com.lorvirel.playerprolegacy.album;

import static com.lorvirel.playerprolegacy.ListScreens.library;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.albumId;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.assertColor;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.id;
import static com.lorvirel.playerprolegacy.artwork.ArtworkServiceTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.lorvirel.playerprolegacy.ListScreens;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

import host.Start;
import host.media.MediaLibrary;
import host.media.TagRetriever;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The album tabs, opened as the launcher opens them (the mime-type intent) over the made library. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagRetriever.class)
public class AlbumBrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The art caches and the service binder are statics, which outlive a test.
        ArtworkCache.clearAllCaches();
        // Cleared so that open's wait sees the binding made by this test's own screen.
        MusicUtils.service = null;
        library();
    }

    /** Starts the screen that the album tab's mime type resolves to and waits for its albums. */
    private Activity open(String layout, Intent extras, int albums) throws Exception {
        // ACTION_PICK with type dir/<layout> resolves to the grid or list browser; Uri.EMPTY
        // supplies no data address.
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/" + layout);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Activity activity = ListScreens.open(intent);
        AbsListView list = list(activity);
        // Waits until the adapter holds the expected count, every row is laid out and the service
        // is bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == albums
                && list.getChildCount() == albums && MusicUtils.service != null);
        return activity;
    }

    private static AbsListView list(Activity activity) {
        // The grid and list browsers keep their list view in different fields.
        return activity instanceof AlbumGridBrowserActivity ? ((AlbumGridBrowserActivity) activity).albumGrid
                : ((AlbumBrowserActivity) activity).albumListView;
    }

    private static Cursor cursor(Activity activity) {
        return ((android.widget.CursorAdapter) list(activity).getAdapter()).getCursor();
    }

    private static int row(Activity activity, String album) {
        Cursor c = cursor(activity);
        // Linear scan of the adapter's cursor; an album not found throws AssertionError with its
        // name.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (album.equals(c.getString(c.getColumnIndexOrThrow("album")))) {
                return c.getPosition();
            }
        }
        throw new AssertionError(album);
    }

    /** The album's songs in track order. */
    private long[] songs(String album) {
        // Sorted by track so the ids match the order the app queues an album in.
        Cursor c = MusicUtils.query(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"},
                "album=?", new String[] {album}, "track");
        long[] ids = MusicUtils.getSongListForCursor(c);
        c.close();
        return ids;
    }

    /** Long-presses the album's row, then picks the context menu entry. */
    private static void contextMenu(Activity activity, String album, int itemId) {
        AbsListView list = list(activity);
        int position = row(activity, album);
        // Child views are indexed from the first visible row; the long press makes the row's album
        // the menu's target.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        // The menu entry is chosen by calling onContextItemSelected directly with its id.
        activity.onContextItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String titles(Activity activity) {
        AbsListView list = list(activity);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            com.lorvirel.playerprolegacy.ViewHolder holder =
                    (com.lorvirel.playerprolegacy.ViewHolder) list.getChildAt(i).getTag();
            // Grid rows have no artist view, so grid rows read as title only and list rows as
            // title / artist.
            s.append(holder.titleText.getText());
            if (holder.artistText != null) {
                s.append(" / ").append(holder.artistText.getText());
            }
            s.append(';');
        }
        return s.toString();
    }

    @Test
    public void gridAndListShowTheAlbumsWithArtistAndYear() throws Exception {
        Activity grid = open("albumgrid", null, 3);
        assertEquals("Coastline;Foundry;Nightfall;", titles(grid));
        Activity list = open("albumlist", null, 3);
        assertEquals("Coastline / Ana Reis;Foundry / The Fourth Gate;Nightfall / Ana Reis;", titles(list));
        assertEquals("Albums", list.getTitle().toString());
        Cursor c = cursor(list);
        c.moveToPosition(row(list, "Coastline"));
        // minyear and maxyear span the album's tracks: Coastline runs from 2011 to 2012.
        assertEquals(2011, c.getInt(c.getColumnIndexOrThrow("minyear")));
        assertEquals(2012, c.getInt(c.getColumnIndexOrThrow("maxyear")));
    }

    @Test
    public void aTapPlaysOrBrowsesAsTheClickActionSays() throws Exception {
        Activity grid = open("albumgrid", null, 3);
        int position = row(grid, "Foundry");
        list(grid).performItemClick(list(grid).getChildAt(position), position, albumId(app, "Foundry"));
        // By default a tap browses: the started intent has type dir/track and the album id as a
        // string extra.
        Intent browse = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.lorvirel.playerprolegacy.dir/track", browse.getType());
        assertEquals(String.valueOf(albumId(app, "Foundry")), browse.getStringExtra("album"));

        // With album_click_action set to play, a tap on a freshly opened list queues the album's
        // songs instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("album_click_action", "play").commit();
        Activity list = open("albumlist", null, 3);
        position = row(list, "Foundry");
        list(list).performItemClick(list(list).getChildAt(position), position, albumId(app, "Foundry"));
        assertArrayEquals(songs("Foundry"), MusicUtils.getQueue());
    }

    @Test
    public void addToNowPlayingAndPlayAllReachTheQueue() throws Exception {
        Activity grid = open("albumgrid", null, 3);
        // Menu item 49 on the grid queues every album; the expected queue is built album by album
        // in title order.
        shadowOf(grid).clickMenuItem(49);
        // Sized 5 because the three albums hold five songs in all; a different total would make
        // arraycopy or the assertion fail.
        long[] all = new long[5];
        int at = 0;
        for (String album : new String[] {"Coastline", "Foundry", "Nightfall"}) {
            long[] ids = songs(album);
            System.arraycopy(ids, 0, all, at, ids.length);
            at += ids.length;
        }
        assertArrayEquals(all, MusicUtils.getQueue());

        // Emptied so the next assertion sees only Nightfall's songs.
        MusicUtils.clearQueue();
        Activity list = open("albumlist", null, 3);
        contextMenu(list, "Nightfall", 12);
        assertArrayEquals(songs("Nightfall"), MusicUtils.getQueue());
    }

    @Test
    public void addToPlaylistPutsTheAlbumsTracksInIt() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road");
        // The playlist is inserted before the screen opens so the picker lists it.
        Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        Activity list = open("albumlist", null, 3);
        contextMenu(list, "Coastline", 1);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's entry at index 2 is the Road playlist.
        assertEquals("Road", picker.getListView().getAdapter().getItem(2));
        shadowOf(picker).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        long id = Long.parseLong(playlist.getLastPathSegment());
        assertArrayEquals(songs("Coastline"), MusicUtils.getSongListForPlaylist(app, id));
    }

    @Test
    public void deleteRemovesTheAlbumsTracks() throws Exception {
        Activity grid = open("albumgrid", null, 3);
        // After the confirm button, Coastline's songs go, Nightfall keeps its one song, and the
        // grid drops Coastline.
        contextMenu(grid, "Coastline", 10);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> songs("Coastline").length == 0);
        assertEquals(1, songs("Nightfall").length);
        waitFor(() -> titles(grid).equals("Foundry;Nightfall;"));
    }

    @Test
    public void albumArtFromTheArtServiceAppearsOnTheRowAndClearingItRemovesIt() throws Exception {
        AlbumBrowserActivity list = (AlbumBrowserActivity) open("albumlist", null, 3);
        // The rows without art asked the art service for it; it runs what it was started with.
        View foundry = list.albumListView.getChildAt(row(list, "Foundry"));
        // The row's tag is its LoadState, which holds the art view being filled.
        LoadState holder = (LoadState) foundry.getTag();
        waitFor(() -> {
            // Each poll runs the commands the art service was started with, until Foundry's row
            // shows art other than the default.
            Start.deliverStarted();
            return holder.albumArt.getDrawable() != list.defaultAlbumArt;
        });
        View nightfall = list.albumListView.getChildAt(row(list, "Nightfall"));
        // Nightfall got no art, so its row keeps the shared default drawable.
        assertSame(list.defaultAlbumArt, ((LoadState) nightfall.getTag()).albumArt.getDrawable());
        // Clear, from the row's art menu
        contextMenu(list, "Foundry", 40);
        // Index 6 of the art dialog clears the art, after which the row falls back to the default
        // and no stored art is left.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        waitFor(() -> ((LoadState) list.albumListView.getChildAt(row(list, "Foundry")).getTag()).albumArt
                .getDrawable() == list.defaultAlbumArt);
        assertNull(AlbumArtHelper.getAlbumArt(app, albumId(app, "Foundry"), 100, 100));
    }

    @Test
    public void artPickedFromTheGalleryIsSavedForTheAlbum() throws Exception {
        AlbumBrowserActivity list = (AlbumBrowserActivity) open("albumlist", null, 3);
        // A gallery image of colour 0x44aa44 added to the media store.
        Uri image = MediaLibrary.addImage(app, new File(Environment.getExternalStorageDirectory(), "Pictures/Pick.jpg"),
                0x44aa44);
        contextMenu(list, "Nightfall", 40);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Index 2 of the art dialog starts a picker; its result is delivered with the image's
        // address as data.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(image));
        waitFor(() -> AlbumArtHelper.getAlbumArt(app, albumId(app, "Nightfall"), 100, 100) != null);
        // The saved album art must carry the picked image's colour.
        assertColor(0x44aa44, AlbumArtHelper.getAlbumArt(app, albumId(app, "Nightfall"), 100, 100));
    }

    @Test
    public void typingFiltersTheList() throws Exception {
        AlbumBrowserActivity list = (AlbumBrowserActivity) open("albumlist", null, 3);
        // Filter text "foun" leaves only Foundry.
        list.albumListView.setFilterText("foun");
        ListAdapter adapter = list.albumListView.getAdapter();
        waitFor(() -> adapter.getCount() == 1 && list.albumListView.getChildCount() == 1);
        assertEquals("Foundry / The Fourth Gate;", titles(list));
        // A word may match the artist as well
        list.albumListView.setFilterText("ana night");
        // Both words must match, one in the artist and one in the title, leaving only Nightfall.
        waitFor(() -> titles(list).equals("Nightfall / Ana Reis;"));
    }

    @Test
    public void anArtistsOrAGenresExtrasShowOnlyTheirAlbums() throws Exception {
        // Looks up the artist's id in the media store, passed to the screen as a string extra.
        long artist = id(app, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Ana Reis");
        Intent extras = new Intent().putExtra("artist", String.valueOf(artist)).putExtra("artistname", "Ana Reis");
        // Restricted to one artist, the grid shows only that artist's two albums, titled with the
        // artist name.
        Activity grid = open("albumgrid", extras, 2);
        assertEquals("Coastline;Nightfall;", titles(grid));
        assertEquals("Ana Reis", grid.getTitle().toString());
        long jazz = id(app, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Jazz");
        // The Jazz genre contains only Nightfall, so the list shows one row.
        Activity list = open("albumlist", new Intent().putExtra("genre", String.valueOf(jazz))
                .putExtra("genrename", "Jazz"), 1);
        assertEquals("Nightfall / Ana Reis;", titles(list));
    }
}
