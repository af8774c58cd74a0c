/*
 * Lists one folder at a time from the media store. queryFolder asks for every music row whose path
 * lies under the folder. onFolderQueryComplete wraps that result in a FolderCursor together with
 * the current folder, the root and the title flag. updateFolder and goUp move between folders by
 * running a new query. Taps and the context menu act on folderCursor's rows, collecting song ids
 * from the cursor or from fresh queries. The adapter and a pending delete controller pass to the
 * next instance through FolderAdapterState, while the path goes into the saved state. Receivers
 * and handlers are set up in onCreate and onResume and removed in matching pairs in onPause and
 * onDestroy.
 */
package com.lorvirel.playerprolegacy.folder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.album.AlbumBrowserActivity;
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.BatchAlbumArtTask;
import com.lorvirel.playerprolegacy.dialogs.AlbumArtDialog;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The music by folder (mime type dir/folder): the sub-folders of a folder, then its songs, from the
 * music folder (or the storage) down. A tap opens a folder or plays a song as the folder click
 * action says; the player's "go to folder" opens it at the song's folder ("selectedfolder").
 */
public class FolderBrowserActivity extends FragmentActivity implements
        OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener {

    /**
     * The columns every queryFolder call reads, with a handler or without, so FolderCursor gets
     * the same shape either way.
     */
    private static final String[] projection = new String[] {
            Audio.Media._ID, Audio.Media.DATA, Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM,
            Audio.Media.ALBUM_ID, Audio.Media.DURATION
    };

    ListView listView;
    FolderBrowserAdapter adapter;
    /**
     * The rows the click and context menu code read; each use positions it first, since other code
     * may have moved it.
     */
    Cursor folderCursor;
    /** The folder shown. */
    File currentPath;
    /** The top of the tree: the music folder when it is in use, else the storage. */
    File displayMode;
    /** Songs show their title tag rather than their file name. */
    boolean displayFlags;
    /** The now-playing bar's views. */
    NowPlayingViewIds sortOrder;
    /**
     * Takes the art messages posted by sendArtMessage; pending ones are dropped in onPause.
     */
    Handler albumArtHandler = new AlbumArtMessageHandler(this);
    /**
     * Carries the delayed retry after a failed query; onPause removes it.
     */
    Handler refreshHandler = new RefreshHandler(this);
    /**
     * Released with this activity in onDestroy.
     */
    ArtworkServiceConnection artFetcher = new ArtworkServiceConnection();
    /**
     * Set while a picked image is being saved as album art, so onDestroy can dismiss it.
     */
    ProgressDialog saveProgressDialog;
    /**
     * Starts at -1 and is set from the pressed row's album_id each time a context menu opens.
     */
    long selectedAlbumId = -1;
    /**
     * The row art size in pixels; scaleAlbumArt shrinks art to this size minus both insets.
     */
    int albumArtSize;
    /**
     * Half of how much wider the folder drawing is than albumArtSize, never below 0: widths 80 and
     * 64 give 8.
     */
    int artInset;
    /**
     * Whether the batch art search may go online; it is passed to BatchAlbumArtTask.
     */
    boolean internetAllowed;
    /** Nothing is playing: "save now playing" is left out of the menu. */
    boolean storageUnavailable;
    Drawable defaultAlbumArt;
    Drawable artBackground;
    Drawable artOverlay;

    /**
     * "enqueue" and "play" act on the tapped song alone; any other value plays the folder's songs
     * starting from it.
     */
    private String clickAction;
    /**
     * The selected fields are set when a context menu opens. The menu, dialog and result callbacks
     * that follow read them, so all of them act on the row pressed last.
     */
    private String selectedPath;
    private String selectedName;
    private String selectedType;
    private DeleteDialogController deleteTask;
    /**
     * Set when state is handed over, so onDestroy leaves the adapter's cursor for the next
     * instance.
     */
    private boolean retaining;
    private ContextHolder serviceToken;
    private BroadcastReceiver metaChangedReceiver = new ExternalChangeReceiver(this);
    private BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);
    /**
     * Nulled after the quit item unregisters it, so onDestroy does not unregister it again.
     */
    private BroadcastReceiver quitReceiver = new FinishReceiver(this);
    private BroadcastReceiver artUpdateReceiver = new AlbumArtUpdateReceiver(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        // Window features must be requested before a content view is set, so they come first,
        // ahead of the skin setup below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (intent.getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The token is kept so onDestroy can unbind.
        serviceToken = MusicUtils.bindToService(this, new FolderServiceConnection(this));

        PlayerProSettings settings = PlayerProSettings.createDeferred(this);
        displayMode = settings.isMusicFolderActivated() ? new File(settings.getMusicFolder())
                : Environment.getExternalStorageDirectory();
        displayFlags = settings.isDisplayTitleTag();
        clickAction = settings.getFolderClickAction();
        internetAllowed = settings.isAlbumAutoArtDownload();
        // A path saved by a previous instance wins over the intent's selectedfolder; with neither,
        // the list opens at displayMode.
        String start = icicle != null ? icicle.getString("currentpath") : intent.getStringExtra("selectedfolder");
        currentPath = start != null ? new File(start) : displayMode;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media scanner and mount broadcasts carry a file URI, so without the file scheme this
        // filter would match none of them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);
        registerReceiver(quitReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));

        SkinHelper skinHelper = new SkinHelper(this, settings);
        sortOrder = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_LIST);
        MusicUtils.updateButtonBar(this, R.id.foldertab);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new ItemClickListener(this));

        albumArtSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        defaultAlbumArt = skinHelper.getUnknownAlbumListIcon();
        artBackground = skinHelper.getFolderBackIcon();
        artOverlay = skinHelper.getFolderFrontIcon();
        // Centers the art inside the folder drawing; the inset is 0 when the drawing is no wider
        // than albumArtSize.
        artInset = Math.max(0, (artBackground.getIntrinsicWidth() - albumArtSize) / 2);

        // Non-null only when a previous instance handed over its state across a configuration
        // change.
        FolderAdapterState retained = (FolderAdapterState) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            deleteTask = retained.folderData;
            if (deleteTask != null) {
                // Lets the pending delete controller work with this instance.
                deleteTask.resume(this);
            }
            adapter = retained.adapter;
            // Points the retained adapter's callbacks at this instance instead of the destroyed
            // one.
            adapter.setActivity(this);
            listView.setAdapter(adapter);
            // Reuses the retained rows so taps work before any new query; no query is started on
            // this path.
            folderCursor = adapter.getCursor();
            setTitle(currentPath.getName());
        } else {
            // Starts with no cursor; the first rows arrive through onFolderQueryComplete.
            adapter = new FolderBrowserAdapter(getApplication(), skinHelper, this, null, new String[] {},
                    new int[] {});
            listView.setAdapter(adapter);
            queryFolder(adapter.getQueryHandler(), currentPath, null);
        }
    }

    /**
     * The songs in the folder or below it whose title, artist or album holds every word of the
     * filter, in path order. With a handler the query runs on it and null is returned.
     */
    Cursor queryFolder(AsyncQueryHandler handler, File folder, String filter) {
        // The trailing "/%" matches songs at any depth below the folder but not in a sibling that
        // merely shares the prefix: /music/a/% skips /music/ab/x.mp3.
        StringBuilder where = new StringBuilder(Audio.Media.IS_MUSIC + "=1 AND " + Audio.Media.DATA + " LIKE ?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(folder.getPath() + "/%");
        if (filter != null) {
            // Each space-separated word adds one AND clause, so every word must match, though each
            // may match a different column.
            for (String word : filter.split(" ")) {
                // The word is turned into key form because the *_KEY columns hold keys. Then
                // backslash, % and _ are escaped so they match literally under ESCAPE. Backslash
                // goes first so the escapes added after it are not doubled.
                String key = "%" + Audio.keyFor(word).replace("\\", "\\\\").replace("%", "\\%")
                        .replace("_", "\\_") + "%";
                where.append(" AND (" + Audio.Media.TITLE_KEY + " LIKE ? ESCAPE '\\' OR "
                        + Audio.Media.ARTIST_KEY + " LIKE ? ESCAPE '\\' OR " + Audio.Media.ALBUM_KEY
                        + " LIKE ? ESCAPE '\\')");
                // Three copies, one per placeholder of the clause, added after the folder argument
                // to match the order of the ? marks.
                args.add(key);
                args.add(key);
                args.add(key);
            }
        }
        String[] whereArgs = args.toArray(new String[args.size()]);
        if (handler != null) {
            // Token 0 and no cookie; the cursor comes back through the handler, ordered by path.
            handler.startQuery(0, null, Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(),
                    whereArgs, Audio.Media.DATA);
            return null;
        }
        // Runs on the calling thread, and the caller closes the returned cursor, as getSongsUnder
        // does.
        return MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(),
                whereArgs, Audio.Media.DATA);
    }

    /** Shows the folder's rows; without a cursor the database error shows and a retry is queued. */
    void onFolderQueryComplete(Cursor cursor) {
        // The adapter was cleared by onDestroy, so a late result is closed here rather than left
        // open.
        if (adapter == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        if (cursor == null) {
            MusicUtils.showDatabaseError(this);
            // Message 0 after 1000 ms; onPause removes it if it is still pending.
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
            return;
        }
        MusicUtils.hideDatabaseError(this);
        // The wrapper gets the folder, the root and the title flag along with the raw song rows,
        // which it needs to build the folder's rows.
        adapter.changeCursor(new FolderCursor(cursor, currentPath, displayMode, displayFlags));
        setTitle(currentPath.getName());
    }

    /**
     * Lists the folder, filtered as given: after a change of folder, a delete or a scan. The rows
     * shown so far (cursor) stay until the folder's arrive.
     */
    void updateFolder(Cursor cursor, File folder, String filter) {
        // Set before the query returns, so any goUp in between already works from the new folder
        // while the old rows stay on screen.
        currentPath = folder;
        queryFolder(adapter.getQueryHandler(), folder, filter);
    }

    private String rowString(String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name, so each
        // column asked for must exist in the cursor.
        return folderCursor.getString(folderCursor.getColumnIndexOrThrow(column));
    }

    /** The ids of the songs in or below the folder, in path order. */
    private long[] getSongsUnder(String folder) {
        // With no handler the query runs at once, and the cursor is closed here after the ids are
        // read.
        Cursor cursor = queryFolder(null, new File(folder), null);
        long[] list = MusicUtils.getSongListForCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /** The songs of the selected row: a folder's, or the song's. */
    private long[] getSelectedSongs() {
        // A song row is matched by its exact path, giving only that song's id; any other row type
        // is treated as a folder and gets everything below it.
        if ("AUDIO_FILE".equals(selectedType)) {
            Cursor cursor = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, new String[] {Audio.Media._ID},
                    Audio.Media.DATA + "=?", new String[] {selectedPath}, null);
            long[] list = MusicUtils.getSongListForCursor(cursor);
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        return getSongsUnder(selectedPath);
    }

    /** ".." goes up, a folder opens, a song plays as the folder click action says. */
    void handleItemClick(ListView list, int position) {
        // Covers a tap before any rows exist, and a position past the end after the rows changed.
        if (folderCursor == null || !folderCursor.moveToPosition(position)) {
            return;
        }
        String type = rowString("FILE_TYPE");
        if ("PARENT_FOLDER".equals(type)) {
            goUp();
        } else if (!"AUDIO_FILE".equals(type)) {
            // Any type other than the parent row and a song opens as a folder at its _data path.
            updateFolder(folderCursor, new File(rowString("_data")), null);
        } else {
            long audioId = folderCursor.getLong(folderCursor.getColumnIndexOrThrow("AUDIO_ID"));
            if ("enqueue".equals(clickAction)) {
                MusicUtils.enqueue(this, new long[] {audioId});
            } else if ("play".equals(clickAction)) {
                MusicUtils.playAll(this, new long[] {audioId}, 0);
            } else {
                // Every song of the folder, from the tapped one on.
                ArrayList<Long> songs = new ArrayList<Long>();
                int start = 0;
                // Walks every row, so the cursor ends away from the tapped one. Only songs count,
                // so start is the tapped song's index among them. For example, rows .., dirA, s1,
                // s2, s3 with s2 tapped at position 3 give ids s1, s2, s3 and start 1.
                for (folderCursor.moveToFirst(); !folderCursor.isAfterLast(); folderCursor.moveToNext()) {
                    if ("AUDIO_FILE".equals(rowString("FILE_TYPE"))) {
                        if (folderCursor.getPosition() == position) {
                            start = songs.size();
                        }
                        songs.add(folderCursor.getLong(folderCursor.getColumnIndexOrThrow("AUDIO_ID")));
                    }
                }
                // playAll takes a long array, so the boxed ids are copied out.
                long[] ids = new long[songs.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = songs.get(i);
                }
                MusicUtils.playAll(this, ids, start);
            }
        }
    }

    private boolean goUp() {
        // Stops at the root and at the top of the file system, returning false so Back gets its
        // default handling.
        if (currentPath.equals(displayMode) || currentPath.getParentFile() == null) {
            return false;
        }
        updateFolder(folderCursor, currentPath.getParentFile(), null);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one folder while it can; at the root it falls through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && goUp()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Draws again the visible rows of the album's folders. */
    void updateAlbumArt(Long albumId) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Only the rows on screen are scanned; one match redraws them all once.
            ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
            if (holder != null && holder.albumId == albumId) {
                listView.invalidateViews();
                return;
            }
        }
    }

    void refreshFolderArt() {
        listView.invalidateViews();
    }

    /** Art was found for count albums. */
    void refreshAdapter(int count) {
        adapter.notifyDataSetChanged();
        Toast.makeText(this, getResources().getQuantityString(R.plurals.albumart_success, count, count),
                Toast.LENGTH_SHORT).show();
    }

    /** No art was found. */
    void refreshStorage() {
        Toast.makeText(this, R.string.albumart_failure, Toast.LENGTH_SHORT).show();
    }

    /** The album art as a folder row shows it, inside the folder drawing. */
    static Bitmap scaleAlbumArt(FolderBrowserActivity activity, Bitmap bitmap) {
        // Size 64 and inset 8 give 48 by 48; when the insets use up the whole size, the bitmap is
        // returned unscaled.
        int size = activity.albumArtSize - 2 * activity.artInset;
        return size > 0 ? MusicUtils.scaleBitmap(bitmap, size, size) : bitmap;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The row's values go into the selected fields because the cursor may move before an item
        // is chosen.
        folderCursor.moveToPosition(info.position);
        selectedType = rowString("FILE_TYPE");
        // The parent row gets no menu, and the other selected fields keep the previous row's
        // values.
        if ("PARENT_FOLDER".equals(selectedType)) {
            return;
        }
        selectedPath = rowString("_data");
        selectedName = rowString("FILE_NAME");
        selectedAlbumId = folderCursor.getLong(folderCursor.getColumnIndexOrThrow("album_id"));
        menu.setHeaderTitle(selectedName);
        // These item ids are the ones onContextItemSelected switches on, so both must change
        // together.
        menu.add(0, 5, 0, R.string.play_selection);
        menu.add(0, 12, 0, R.string.enqueue);
        menu.add(0, 39, 0, R.string.shuffle);
        menu.add(0, 1, 0, R.string.add_to_playlist);
        if ("ALBUM_FOLDER".equals(selectedType)) {
            // Only album folders offer art management, since the art actions use selectedAlbumId.
            menu.add(0, 40, 0, R.string.manage_album_art);
        }
        menu.add(0, 10, 0, R.string.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5:
                MusicUtils.playAll(this, getSelectedSongs(), 0);
                return true;
            case 12:
                MusicUtils.enqueue(this, getSelectedSongs());
                return true;
            case 39:
                MusicUtils.shuffleAll(this, getSelectedSongs());
                return true;
            case 1:
                // No songs are collected here; onPlaylistAction gathers them from the selected
                // fields when it runs.
                PlaylistPickerDialog.newInstance().show(getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            case 40:
                // Whether the row shows art is read from the pressed row's view tag, not from the
                // cursor.
                AlbumArtDialog.newInstance(((ViewHolder) ((AdapterContextMenuInfo) item.getMenuInfo())
                        .targetView.getTag()).hasArt).show(getSupportFragmentManager(), "ManageArtworkFragment");
                return true;
            case 10:
                // The ids are collected now. The controller is kept in deleteTask so that
                // onCreateDialog and a later instance can reach it.
                deleteTask = new DeleteDialogController(getString(R.string.delete_song_desc, selectedName),
                        getSelectedSongs(), this, new ResultListener(this));
                // onCreateDialog builds this dialog from deleteTask, which is why deleteTask is
                // set first.
                showDialog(10);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id goes to MusicUtils together with the current deleteTask.
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public void onPlaylistAction(int action, long playlistId) {
        switch (action) {
            case 12:
                MusicUtils.enqueue(this, getSelectedSongs());
                break;
            case 4:
                // The new playlist comes back under request 4 in onActivityResult, which then adds
                // the selected songs.
                startActivityForResult(new Intent(this, CreatePlaylist.class), 4);
                break;
            case 3:
                MusicUtils.addToPlaylist(this, getSelectedSongs(), playlistId);
                break;
        }
    }

    /** The album name of the selected album folder, as the library has it. */
    private String selectedAlbumName() {
        Cursor cursor = MusicUtils.query(this, Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {Audio.Albums.ALBUM},
                Audio.Albums._ID + "=?", new String[] {String.valueOf(selectedAlbumId)}, null);
        // Falls back to the row's folder name when the id has no album row or the query gives no
        // cursor.
        String name = selectedName;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    @Override
    public void onArtAction(int action) {
        // Resolved once from selectedAlbumId before the switch, so every branch uses the library's
        // name.
        String album = selectedAlbumName();
        switch (action) {
            case 13:
                // No artist is given: the art lookup reads it from the album's row.
                new BatchAlbumArtTask(this, album, null, null, null, null, selectedAlbumId,
                        internetAllowed, new FolderLoadTask(this, album, selectedAlbumId)).execute();
                break;
            case 14:
                sendArtMessage(11117);
                break;
            case 32:
            case 33:
            case 34:
            case 35:
                // The action doubles as the request code, which is why onActivityResult handles 32
                // to 35.
                AlbumBrowserActivity.pickArt(this, action, selectedAlbumId, album, null);
                break;
        }
    }

    private void sendArtMessage(int code) {
        // The album id travels in an Intent, set as the message object, under "albumid".
        Intent data = new Intent();
        data.putExtra("albumid", selectedAlbumId);
        Message msg = albumArtHandler.obtainMessage(code);
        msg.obj = data;
        albumArtHandler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all), R.drawable.ic_menu_play_clip);
        MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all), R.drawable.ic_menu_shuffle);
        menu.add(0, 8, 0, R.string.party_shuffle);
        // Settings show unless the intent sets withsettings to false.
        if (getIntent().getBooleanExtra("withsettings", true)) {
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
                // Takes the current folder and everything below it, not only the rows on screen.
                MusicUtils.playAll(this, getSongsUnder(currentPath.getPath()), 0);
                return true;
            case 9:
                MusicUtils.shuffleAll(this, getSongsUnder(currentPath.getPath()));
                return true;
            case 44:
                // Unregistered and nulled before finish, so onDestroy skips it.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.exitApp(this);
                finish();
                return true;
        }
        // Other ids go to the shared browser handler first, then to the framework.
        return MusicUtils.onBrowserOptionSelected(this, item.getItemId(), false, false)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                // A cancel here closes the screen; otherwise the current folder is queried again.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryFolder(adapter.getQueryHandler(), currentPath, null);
                }
                break;
            case 4:
                // The playlist id is the URI's last segment: .../playlists/42 gives 42.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    MusicUtils.addToPlaylist(this, getSelectedSongs(),
                            Long.parseLong(data.getData().getLastPathSegment()));
                }
                break;
            case 33:
                if (resultCode == RESULT_OK) {
                    // Not cancelable. It is kept in saveProgressDialog so onDestroy can dismiss it
                    // if the activity goes first.
                    saveProgressDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_saving_album_art), true, false);
                    // Relies on selectedAlbumId still holding the album from the context menu that
                    // started the pick.
                    new AlbumArtLoadTask(this, null, selectedAlbumName(), selectedAlbumId, data.getData(),
                            new AlbumSaveCallback(this)).execute();
                }
                break;
            case 32:
            case 34:
            case 35:
                // Only a result flagged as success posts the art message.
                if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                    sendArtMessage(11118);
                }
                break;
            default:
                // Any other request goes to the shared browser result handling with this tab's id.
                MusicUtils.onBrowserResult(this, R.id.foldertab, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the path is saved; onCreate reads it under the same key, ahead of the intent's
        // extra.
        outState.putString("currentpath", currentPath.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Flags the hand-over before onDestroy runs, so the adapter's cursor stays open; the third
        // state argument is null here.
        retaining = true;
        return new FolderAdapterState(adapter, deleteTask, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the two receivers that onPause unregisters, keeping them paired.
        AlbumBrowserActivity.resumeBrowser(this, R.id.foldertab, artUpdateReceiver, metaChangedReceiver);
    }

    @Override
    public void onPause() {
        unregisterReceiver(metaChangedReceiver);
        unregisterReceiver(artUpdateReceiver);
        // Pending retries and art messages are dropped so none runs while paused.
        refreshHandler.removeCallbacksAndMessages(null);
        albumArtHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(serviceToken);
        artFetcher.release(this);
        // Without a hand-over the adapter lets go of its cursor; a retained adapter keeps it for
        // the next instance.
        if (!retaining && adapter != null) {
            adapter.changeCursor(null);
        }
        if (saveProgressDialog != null) {
            saveProgressDialog.dismiss();
        }
        if (deleteTask != null) {
            // Unhooks the controller from this instance; a retained one is resumed in the next
            // onCreate.
            deleteTask.detach();
        }
        listView.setAdapter(null);
        // With the adapter cleared, onFolderQueryComplete closes any result that still arrives.
        adapter = null;
        unregisterReceiver(mediaReceiver);
        // Null when the quit menu item already unregistered it.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }
}
