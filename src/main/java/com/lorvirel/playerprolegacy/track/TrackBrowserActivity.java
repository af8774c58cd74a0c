/*
 * onCreate reads the intent's extras once into fields that choose one of four query paths in
 * queryTracks. Now playing is built in memory from the service queue, a negative playlist id runs
 * a smart playlist rule, any other playlist id queries that playlist's members, and everything
 * else queries the library through librarySelection. Every result ends in onTracksLoaded, which
 * swaps the adapter's cursor and sets the title. The context menu records the pressed song in the
 * selected fields, which later menu, dialog and activity results reuse.
 */
package com.lorvirel.playerprolegacy.track;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.TrackListAdapter;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.playlist.SmartPlaylist;
import com.lorvirel.playerprolegacy.playlist.SmartPlaylistStore;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The songs (mime type dir/track): every song, or those of the album, artist, genre or composer
 * that the extras name ("album", "artist", "genre", "composer"), within the music folder when it is
 * in use; or the songs of a playlist ("playlist", "playlistname"): a smart playlist (negative id),
 * a library playlist, or now playing ("nowplaying"). Opened with ACTION_EDIT, songs can be removed
 * from now playing.
 */
public class TrackBrowserActivity extends FragmentActivity implements OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, PlaylistActionListener, FilterQueryProvider {

    /**
     * Column order matters: queryQueue copies rows by position and reads column 0 as the song id,
     * and the empty smart-playlist cursor uses these same columns.
     */
    private static final String[] projection = new String[] {
            Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media.DURATION,
            Audio.Media.DATA, Audio.Media.ALBUM_ID, Audio.Media.ARTIST_ID
    };
    /**
     * For playlist members, _ID is the membership row and AUDIO_ID holds the song id, so the first
     * column is not the song id as it is in projection.
     */
    private static final String[] memberProjection = new String[] {
            Audio.Playlists.Members._ID, Audio.Playlists.Members.AUDIO_ID, Audio.Media.TITLE, Audio.Media.ARTIST,
            Audio.Media.ALBUM, Audio.Media.DURATION, Audio.Media.DATA, Audio.Media.ALBUM_ID, Audio.Media.ARTIST_ID,
            Audio.Playlists.Members.PLAY_ORDER
    };

    String albumId;
    String artistId;
    String genreId;
    String composer;
    /**
     * Set only while the music folder restriction is on; null means the whole library.
     */
    String folder;
    /** The playlist's id as the extras give it, null without one. */
    String playlist;
    String playlistName;
    boolean nowPlaying;
    boolean editMode;
    boolean withSettings;
    String clickAction;
    ListView listView;
    TrackListAdapter adapter;
    Cursor trackCursor;
    NowPlayingViewIds nowPlayingView;

    private PlayerProSettings settings;
    private TrackQueryHandler queryHandler;
    private ContextHolder serviceToken;
    private DeleteDialogController deleteTask;
    /**
     * selectedPosition and selectedId are saved across recreation; selectedTitle and selectedPath
     * are not, and are filled again on the next long press.
     */
    private int selectedPosition;
    private long selectedId;
    private String selectedTitle;
    private String selectedPath;
    /**
     * These are two separate instances: receiver is registered only between onResume and onPause,
     * and quitReceiver from onCreate until quit or onDestroy, so each can be unregistered on its
     * own.
     */
    private BroadcastReceiver receiver = new TrackBrowserReceiver(this);
    private BroadcastReceiver quitReceiver = new TrackBrowserReceiver(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        albumId = intent.getStringExtra("album");
        artistId = intent.getStringExtra("artist");
        genreId = intent.getStringExtra("genre");
        composer = intent.getStringExtra("composer");
        // A shortcut or a browser names the playlist by a string id, the player by a long.
        Object id = intent.getExtras() != null ? intent.getExtras().get("playlist") : null;
        // toString turns either form into the same text (a long -3 and a string "-3" both give
        // "-3"), which the later branches parse.
        playlist = id != null ? id.toString() : null;
        playlistName = intent.getStringExtra("playlistname");
        nowPlaying = "nowplaying".equals(playlistName);
        // Editing needs both the edit action and the now playing list; ACTION_EDIT on any other
        // list has no effect here.
        editMode = Intent.ACTION_EDIT.equals(intent.getAction()) && nowPlaying;
        withSettings = intent.getBooleanExtra("withsettings", true);
        // Restores the pressed song, so a menu or dialog answered after a rotation still acts on
        // it.
        if (icicle != null) {
            selectedPosition = icicle.getInt("selectedposition");
            selectedId = icicle.getLong("selectedid");
        }

        // Window features must be requested before any content is set, so these come before the
        // skin helper builds the screen.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (intent.getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // While this screen is in front, the volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        serviceToken = MusicUtils.bindToService(this, new TrackServiceConnection(this));
        registerReceiver(quitReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));

        settings = PlayerProSettings.createDeferred(this);
        clickAction = settings.getSongClickAction();
        if (settings.isMusicFolderActivated()) {
            // folder stays null when the restriction is off, so neither librarySelection nor the
            // smart playlists see a folder.
            folder = settings.getMusicFolder();
        }
        SkinHelper skinHelper = new SkinHelper(this, settings);
        nowPlayingView = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_LIST);
        MusicUtils.updateButtonBar(this, R.id.songtab);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
        adapter = new TrackListAdapter(getApplication(), skinHelper, null, false);
        listView.setAdapter(adapter);
        // Filtering is enabled only when there is no playlist id; runQuery then rebuilds the
        // library query with the words typed.
        if (playlist == null) {
            listView.setTextFilterEnabled(true);
            adapter.setFilterQueryProvider(this);
        }
        queryHandler = new TrackQueryHandler(this);
        // The working title stays until onTracksLoaded succeeds and sets the real one.
        setTitle(R.string.working_songs);
        queryTracks();
    }

    /** Lists the songs; they arrive through onTracksLoaded. */
    void queryTracks() {
        if (nowPlaying) {
            // The queue is built on the main thread and delivered at once, not through the
            // handler.
            onTracksLoaded(queryQueue());
        } else if (playlist != null && Long.parseLong(playlist) < 0) {
            SmartPlaylist smart = new SmartPlaylistStore(this, settings).getRuleOrDefault(playlistName,
                    Integer.parseInt(playlist));
            if (smart == null) {
                // An unknown rule still gets an empty cursor, so the list and title are set rather
                // than left loading.
                onTracksLoaded(new MatrixCursor(projection));
            } else {
                // The rule runs its own query and is handed queryHandler to deliver the result.
                smart.queryAsync(getApplicationContext(), settings, folder, null, queryHandler);
            }
        } else if (playlist != null) {
            queryHandler.startQuery(0, null,
                    Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist)), memberProjection,
                    null, null, Audio.Playlists.Members.DEFAULT_SORT_ORDER);
        } else {
            // Each placeholder's argument is appended to args in the same order, so the where
            // clause and the array always line up.
            ArrayList<String> args = new ArrayList<String>();
            String where = librarySelection(null, args);
            queryHandler.startQuery(0, null, libraryUri(), projection, where,
                    args.toArray(new String[args.size()]), librarySortOrder());
        }
    }

    private android.net.Uri libraryUri() {
        // A genre switches to that genre's members table; the album, artist, composer and folder
        // conditions still apply to it.
        return genreId != null ? Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId))
                : Audio.Media.EXTERNAL_CONTENT_URI;
    }

    private String librarySortOrder() {
        return albumId != null ? Audio.Media.TRACK + ", " + Audio.Media.TITLE_KEY : Audio.Media.TITLE_KEY;
    }

    /** The music of the album, artist and composer given, in the music folder, matching the filter. */
    private String librarySelection(String filter, ArrayList<String> args) {
        // IS_MUSIC=1 leaves out ringtones, alarms and other audio that isn't music.
        StringBuilder where = new StringBuilder(Audio.Media.IS_MUSIC + "=1");
        if (albumId != null) {
            where.append(" AND " + Audio.Media.ALBUM_ID + "=?");
            args.add(albumId);
        }
        if (artistId != null) {
            where.append(" AND " + Audio.Media.ARTIST_ID + "=?");
            args.add(artistId);
        }
        if (composer != null) {
            where.append(" AND " + Audio.Media.COMPOSER + "=?");
            args.add(composer);
        }
        if (folder != null) {
            where.append(" AND " + Audio.Media.DATA + " LIKE ?");
            // For example, folder "/sdcard/Music" gives "/sdcard/Music/%", which also matches
            // files in its subfolders but not "/sdcard/Music2".
            args.add(folder + "/%");
        }
        if (filter != null) {
            // Each word adds its own AND condition, so "love song" needs both words somewhere in
            // the joined artist, album and title keys.
            for (String word : filter.split(" ")) {
                // Each word is turned into a collation key like the stored columns, and backslash,
                // % and _ are escaped so that a typed "_" matches only itself. The backslash is
                // doubled first so that the escapes added after it are not doubled again.
                String key = "%" + Audio.keyFor(word).replace("\\", "\\\\").replace("%", "\\%")
                        .replace("_", "\\_") + "%";
                where.append(" AND " + Audio.Media.ARTIST_KEY + "||" + Audio.Media.ALBUM_KEY + "||"
                        + Audio.Media.TITLE_KEY + " LIKE ? ESCAPE '\\'");
                args.add(key);
            }
        }
        return where.toString();
    }

    /** Type-to-filter: the songs whose artist, album and title hold every word typed. */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        // An empty constraint means no filter and gives back the full list.
        String filter = constraint == null || constraint.length() == 0 ? null : constraint.toString();
        ArrayList<String> args = new ArrayList<String>();
        String where = librarySelection(filter, args);
        // Runs synchronously, because the list filter calls this off the main thread.
        return MusicUtils.query(this, libraryUri(), projection, where, args.toArray(new String[args.size()]),
                librarySortOrder());
    }

    /** The songs of now playing, in its order. */
    private Cursor queryQueue() {
        MatrixCursor queue = new MatrixCursor(projection);
        long[] ids = MusicUtils.getQueue();
        // An empty queue yields an empty cursor with the right columns, not null.
        if (ids == null || ids.length == 0) {
            return queue;
        }
        // Reads every song in the library once and indexes it by id, instead of running one query
        // per queued song.
        Cursor cursor = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            // A null result makes onTracksLoaded show the database error.
            return null;
        }
        HashMap<Long, Object[]> rows = new HashMap<Long, Object[]>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < row.length; c++) {
                // Integer columns are kept as longs and everything else as strings, so the id,
                // duration, album id and artist id keep their numeric type.
                row[c] = cursor.getType(c) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(c)
                        : cursor.getString(c);
            }
            // Column 0 is _ID in projection.
            rows.put(cursor.getLong(0), row);
        }
        cursor.close();
        // Rows are added in queue order, and a queued id that is missing from the library is
        // skipped; a song queued twice appears twice.
        for (long id : ids) {
            if (rows.containsKey(id)) {
                queue.addRow(rows.get(id));
            }
        }
        return queue;
    }

    /** Shows the songs; a null cursor shows the database error. */
    void onTracksLoaded(Cursor cursor) {
        // A result that arrives after onDestroy cleared the adapter is closed and ignored.
        if (adapter == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        adapter.setLoading(false);
        // changeCursor closes the previous cursor, so trackCursor always refers to the cursor now
        // shown.
        adapter.changeCursor(cursor);
        trackCursor = cursor;
        setProgressBarIndeterminateVisibility(false);
        if (cursor == null) {
            MusicUtils.showDatabaseError(this);
            return;
        }
        MusicUtils.hideDatabaseError(this);
        setTitle(title());
    }

    private String title() {
        if (nowPlaying) {
            return getString(R.string.nowplaying_title);
        } else if (playlistName != null) {
            return playlistName;
        } else if (genreId != null && getIntent().getStringExtra("genrename") != null) {
            return getIntent().getStringExtra("genrename");
        } else if (albumId != null && trackCursor.moveToFirst()) {
            // Reached only when the album's list has a first row; the album name is read from that
            // row and passed through getAlbumDisplayName.
            return MusicUtils.getAlbumDisplayName(this,
                    trackCursor.getString(trackCursor.getColumnIndexOrThrow(Audio.Media.ALBUM)));
        } else if (artistId != null && trackCursor.moveToFirst()) {
            return MusicUtils.getArtistDisplayName(this,
                    trackCursor.getString(trackCursor.getColumnIndexOrThrow(Audio.Media.ARTIST)));
        }
        return getString(R.string.tracks_title);
    }

    private long[] allSongs() {
        // The ids come from the cursor now shown, so after filtering only the visible songs are
        // played.
        return MusicUtils.getSongListForCursor(adapter.getCursor());
    }

    /** A tap plays the list from the song, the song alone, or adds it, as the song click action says. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long audioId = adapter.getAudioId(position);
        // In now playing a tap always plays from the tapped position, whatever the click action;
        // elsewhere "enqueue" adds only this song to the queue.
        if (!nowPlaying && "enqueue".equals(clickAction)) {
            MusicUtils.enqueue(this, new long[] {audioId});
        } else if (!nowPlaying && "play".equals(clickAction)) {
            MusicUtils.playAll(this, new long[] {audioId}, 0);
        } else {
            // Plays the whole list from the tapped row, so tapping the third row starts at index
            // 2.
            MusicUtils.playAll(this, allSongs(), position);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        selectedPosition = info.position;
        selectedId = adapter.getAudioId(info.position);
        Cursor cursor = adapter.getCursor();
        selectedTitle = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.TITLE));
        selectedPath = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA));
        menu.setHeaderTitle(selectedTitle);
        // The menu ids are plain numbers matched in onContextItemSelected, so 5, 12, 1, 20, 36 and
        // 10 must stay in step there.
        menu.add(0, 5, 0, R.string.play_selection);
        menu.add(0, 12, 0, R.string.enqueue);
        menu.add(0, 1, 0, R.string.add_to_playlist);
        if (editMode) {
            menu.add(0, 20, 0, R.string.remove_from_playlist);
        }
        menu.add(0, 36, 0, R.string.edit_item);
        menu.add(0, 10, 0, R.string.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5:
                MusicUtils.playAll(this, new long[] {selectedId}, 0);
                return true;
            case 12:
                MusicUtils.enqueue(this, new long[] {selectedId});
                return true;
            case 1:
                PlaylistPickerDialog.newInstance().show(getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            case 20:
                removeItem(selectedPosition);
                return true;
            case 36:
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("trackid", selectedId);
                intent.putExtra("trackpath", selectedPath);
                // Request code 36 matches no case in onActivityResult, so the editor's result goes
                // to MusicUtils.onBrowserResult.
                startActivityForResult(intent, 36);
                return true;
            case 10:
                deleteTask = new DeleteDialogController(getString(R.string.delete_song_desc, selectedTitle),
                        new long[] {selectedId}, this);
                // onCreateDialog builds dialog 10 from deleteTask, which is set just before.
                showDialog(10);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /** Takes the song at the position out of now playing. */
    void removeItem(int position) {
        try {
            // Without a bound service nothing is removed, but the list is still rebuilt from the
            // queue.
            if (MusicUtils.service != null) {
                MusicUtils.service.removeTrack(adapter.getAudioId(position));
            }
        } catch (RemoteException e) {
        }
        // Re-reads now playing so the removed row disappears.
        queryTracks();
    }

    /**
     * Acts on the song last long-pressed: 12 queues it, 4 opens playlist creation and
     * onActivityResult handles its result, and 3 adds the song to playlistId.
     */
    @Override
    public void onPlaylistAction(int action, long playlistId) {
        switch (action) {
            case 12:
                MusicUtils.enqueue(this, new long[] {selectedId});
                break;
            case 4:
                startActivityForResult(new Intent(this, CreatePlaylist.class), 4);
                break;
            case 3:
                MusicUtils.addToPlaylist(this, new long[] {selectedId}, playlistId);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all), R.drawable.ic_menu_play_clip);
        MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all), R.drawable.ic_menu_shuffle);
        menu.add(0, 8, 0, R.string.party_shuffle);
        if (withSettings) {
            MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
        }
        MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit), R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MusicUtils.prepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 49:
                MusicUtils.playAll(this, allSongs(), 0);
                return true;
            case 9:
                MusicUtils.shuffleAll(this, allSongs());
                return true;
            case 44:
                // Unregistered here and set to null so that onDestroy does not unregister it a
                // second time, which would throw.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.exitApp(this);
                finish();
                return true;
        }
        return MusicUtils.onBrowserOptionSelected(this, item.getItemId(), false, false)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                // The new playlist's id is the last segment of the returned uri, so
                // ".../playlists/42" adds the song to playlist 42.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    MusicUtils.addToPlaylist(this, new long[] {selectedId},
                            Long.parseLong(data.getData().getLastPathSegment()));
                }
                break;
            default:
                MusicUtils.onBrowserResult(this, R.id.songtab, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedposition", selectedPosition);
        outState.putLong("selectedid", selectedId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.queuechanged");
        // Registered only while the screen is visible; onPause undoes it, so the two calls must
        // stay balanced.
        registerReceiver(receiver, filter);
        // Refreshes the now-playing bar, which may have changed while the screen was paused.
        MusicUtils.updateNowPlaying(this, nowPlayingView);
        MusicUtils.selectTab(this, R.id.songtab);
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(serviceToken);
        // Cancels any pending query with token 0, the token every query started here uses.
        queryHandler.cancelOperation(0);
        if (deleteTask != null) {
            deleteTask.detach();
        }
        // Detaches the list, then closes the cursor it showed.
        listView.setAdapter(null);
        adapter.changeCursor(null);
        // With adapter null, a query that finishes later is closed by onTracksLoaded instead of
        // being shown.
        adapter = null;
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }
}
