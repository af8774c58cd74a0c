/*
 * Lists playlists and acts on them. The media library's playlists are merged after a MatrixCursor
 * of smart playlists from SmartPlaylistStore, and both use the same two columns. The sign of the
 * id tells the two apart everywhere: library playlists are zero or more, smart playlists negative,
 * and taps, context actions, renaming, deleting and shortcut icons all branch on it. Queries run
 * through the adapter's AsyncQueryHandler, updateCursor shows the result, and the adapter survives
 * configuration changes. Receivers and the list are set up only when onCreate does not return
 * early for ACTION_VIEW, which is why onResume, onPause and onDestroy check listView first.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

import java.util.ArrayList;

/**
 * The playlists (mime type dir/playlist): the smart playlists that the settings show, then the
 * media library's playlists. A tap opens a playlist's songs. Started with ACTION_VIEW (a home-screen
 * shortcut) it plays the playlist the extras name and closes; with ACTION_CREATE_SHORTCUT a tap
 * returns such a shortcut.
 */
public class PlaylistBrowserActivity extends FragmentActivity implements OnCreateContextMenuListener {

    /** Ids of the default smart playlists (SmartPlaylistStore) and of those made in the editor. */
    static final int RECENTLY_ADDED = -1, TOP_RATED = -2, RECENTLY_PLAYED = -3, MOST_PLAYED = -4,
            LEAST_PLAYED = -5, PODCASTS = -7, USER_SMART_PLAYLIST = -20;

    /**
     * Used by both the library query and the smart-playlist MatrixCursor, so the merged rows have
     * the same columns: id, then name.
     */
    private static final String[] projection = new String[] {Playlists._ID, Playlists.NAME};

    PlaylistCursorAdapter cursorAdapter;
    Cursor currentCursor;
    ListView listView;
    /**
     * mainHandler receives the one-second retry from updateCursor. messageHandler receives the
     * delayed progress messages from loadSmartPlaylist, with what 0 for play and 1 for enqueue.
     */
    Handler mainHandler = new RefreshHandler(this);
    Handler messageHandler = new ProgressDialogHandler(this);
    ProgressDialog progressDialog;
    ProgressDialog queueProgressDialog;
    ServiceConnection serviceConnection;
    /** Set when the screen picks a playlist for a home-screen shortcut (ACTION_CREATE_SHORTCUT). */
    boolean creatingShortcut;
    /** Nothing is playing: "save now playing" is left out of the menu. */
    boolean sdCardMissing;
    boolean shuffleOn;
    boolean repeatOn;
    /**
     * Rebuilt in onActivityResult after the editor saves, so it holds the editor's changes.
     */
    SmartPlaylistStore smartPlaylistStore;
    PlayerProSettings contentSource;
    /** The music folder that smart playlists keep to, when it is in use. */
    String sortOrder;
    NowPlayingViewIds nowPlayingView;

    /**
     * Returned by bindToService and given back to unbindFromService in onDestroy.
     */
    private ContextHolder serviceToken;
    /**
     * The filter of the last queryPlaylists call; matchesFilter applies it to smart playlist
     * names.
     */
    private String filter;
    /**
     * Set after a failed query, so the next good cursor hides the database error and redraws the
     * tab bar.
     */
    private boolean pendingTab;
    /**
     * Set in onRetainCustomNonConfigurationInstance and read in onDestroy.
     */
    private boolean retaining;
    /**
     * The playlist that context actions and the rename dialog work on. It is saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private long selectedId;
    private String selectedName;

    /**
     * rescanReceiver and finishReceiver are registered from onCreate until onDestroy;
     * mediaChangeReceiver only from onResume until onPause.
     */
    private BroadcastReceiver mediaChangeReceiver = new MediaChangeReceiver(this);
    private BroadcastReceiver rescanReceiver = new RescanReceiver(this);
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        String action = intent.getAction();
        creatingShortcut = Intent.ACTION_CREATE_SHORTCUT.equals(action);
        // Restored here so that menu actions, and a rename dialog rebuilt after recreation, still
        // name the same playlist.
        if (icicle != null) {
            selectedId = icicle.getLong("selectedplaylist");
            selectedName = icicle.getString("selectedplaylistname");
        }
        contentSource = PlayerProSettings.createDeferred(this);
        smartPlaylistStore = new SmartPlaylistStore(this, contentSource);
        // The music folder is used only when the settings activate it; otherwise sortOrder stays
        // null.
        if (contentSource.isMusicFolderActivated()) {
            sortOrder = contentSource.getMusicFolder();
        }
        serviceConnection = new PlaylistServiceConnection(this, action, intent);
        serviceToken = MusicUtils.bindToService(this, serviceConnection);
        if (Intent.ACTION_VIEW.equals(action)) {
            // The service connection plays the playlist and closes the screen.
            return;
        }

        // Window features are requested before the skin sets up the screen, because the framework
        // does not accept them once content has been set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (intent.getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        scanFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // With the file scheme added, the filter matches only intents that carry a file: data URI.
        scanFilter.addDataScheme("file");
        registerReceiver(rescanReceiver, scanFilter);
        registerReceiver(finishReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));

        SkinHelper skinHelper = new SkinHelper(this, contentSource);
        nowPlayingView = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_LIST);
        MusicUtils.updateButtonBar(this, R.id.playlisttab);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new ItemClickListener(this));

        // A retained adapter comes back after a configuration change. It is pointed at this
        // activity and its cursor is reused, so no new query is needed.
        cursorAdapter = (PlaylistCursorAdapter) getLastCustomNonConfigurationInstance();
        if (cursorAdapter == null) {
            cursorAdapter = new PlaylistCursorAdapter(getApplication(), skinHelper, this, null,
                    new String[] {}, new int[] {});
            listView.setAdapter(cursorAdapter);
            // This title stays until updateCursor sets the final one.
            setTitle(R.string.working_playlists);
            queryPlaylists(cursorAdapter.getQueryHandler(), null);
        } else {
            cursorAdapter.setBrowser(this);
            listView.setAdapter(cursorAdapter);
            currentCursor = cursorAdapter.getCursor();
            if (currentCursor != null) {
                updateCursor(currentCursor);
            } else {
                queryPlaylists(cursorAdapter.getQueryHandler(), null);
            }
        }
        new LibraryScanTask(this).execute();
    }

    /**
     * The media library's playlists whose name holds every word of the filter. With a handler the
     * query runs on it and null is returned; without one the list, smart playlists first, is.
     */
    Cursor queryPlaylists(AsyncQueryHandler handler, String filter) {
        // Stored first, so processQueryResult filters smart playlists by the same text.
        this.filter = filter;
        // Unnamed playlists are always left out. Each space-separated word adds one LIKE term, and
        // all are ANDed. For example, "rock live" gives NAME != '' AND NAME LIKE ? AND NAME LIKE ?
        // with %rock% and %live%.
        StringBuilder where = new StringBuilder(Playlists.NAME + " != ''");
        ArrayList<String> args = new ArrayList<String>();
        if (filter != null) {
            for (String word : filter.split(" ")) {
                where.append(" AND " + Playlists.NAME + " LIKE ?");
                args.add("%" + word + "%");
            }
        }
        String[] whereArgs = args.toArray(new String[args.size()]);
        // The asynchronous path returns null at once, and AsyncQueryHandler delivers the cursor
        // later through onQueryComplete.
        if (handler != null) {
            handler.startQuery(0, null, Playlists.EXTERNAL_CONTENT_URI, projection, where.toString(),
                    whereArgs, Playlists.NAME);
            return null;
        }
        Cursor cursor = MusicUtils.query(this, Playlists.EXTERNAL_CONTENT_URI, projection,
                where.toString(), whereArgs, Playlists.NAME);
        // A null result from the query is passed on as null, without smart playlists.
        return cursor != null ? processQueryResult(cursor) : null;
    }

    /** Whether the settings show the smart playlist; those made in the editor always show. */
    private boolean isShown(int id) {
        switch (id) {
            case RECENTLY_ADDED:
                return contentSource.isRecentlyAddedPlaylistOn();
            case TOP_RATED:
                return contentSource.isSmartTracksPlaylistOn();
            case RECENTLY_PLAYED:
                return contentSource.isRecentlyPlayedPlaylistOn();
            case MOST_PLAYED:
                return contentSource.isMostPlayedPlaylistOn();
            case LEAST_PLAYED:
                return contentSource.isLeastPlayedPlaylistOn();
            case PODCASTS:
                return contentSource.isPdPlaylistEnabled();
            default:
                return true;
        }
    }

    /** Puts the smart playlists that are shown and match the filter before the library's playlists. */
    Cursor processQueryResult(Cursor cursor) {
        // The ids are listed in display order: the default types first, user-made ones last. A
        // type that is off in the settings adds no rows, even if the store holds rules for it.
        MatrixCursor smart = new MatrixCursor(projection);
        for (int id : new int[] {RECENTLY_ADDED, TOP_RATED, RECENTLY_PLAYED, MOST_PLAYED, LEAST_PLAYED,
                PODCASTS, USER_SMART_PLAYLIST}) {
            if (!isShown(id)) {
                continue;
            }
            for (SmartPlaylist playlist : smartPlaylistStore.getRulesOfType(id)) {
                if (matchesFilter(playlist.getName())) {
                    // Every rule of a type gets that type's id, so all user smart playlists share
                    // -20 and are told apart by name.
                    smart.addRow(new Object[] {Long.valueOf(id), playlist.getName()});
                }
            }
        }
        // Smart rows come first, so a row's position runs through them before reaching the library
        // rows.
        return new MergeCursor(new Cursor[] {smart, cursor});
    }

    private boolean matchesFilter(String name) {
        if (filter != null) {
            for (String word : filter.split(" ")) {
                // Each word must appear somewhere in the name, ignoring case. An empty word, as
                // from two spaces in a row, matches every name, just as %% does in the query.
                if (!name.toLowerCase().contains(word.toLowerCase())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Shows the list; a null cursor shows the database error and retries in a second. */
    void updateCursor(Cursor cursor) {
        // Once onDestroy has cleared the adapter, a late result is ignored.
        if (cursorAdapter == null) {
            return;
        }
        cursorAdapter.changeCursor(cursor);
        // The test reads currentCursor after the swap. A null there shows the error, closes any
        // context menu on the old list and schedules a retry in one second.
        if (currentCursor == null) {
            MusicUtils.showDatabaseError(this);
            closeContextMenu();
            mainHandler.sendEmptyMessageDelayed(0, 1000);
            pendingTab = true;
            return;
        }
        if (pendingTab) {
            MusicUtils.hideDatabaseError(this);
            MusicUtils.updateButtonBar(this, R.id.playlisttab);
            pendingTab = false;
        }
        setTitle(R.string.playlists_title);
    }

    private String nameAt(int position) {
        // Moves the shared cursor, so later reads of currentCursor start from this row.
        currentCursor.moveToPosition(position);
        return currentCursor.getString(currentCursor.getColumnIndexOrThrow(Playlists.NAME));
    }

    /** A tap opens the playlist's songs, or makes the shortcut that plays it. */
    void onPlaylistItemClick(View view, int position, long id) {
        String name = nameAt(position);
        // The shortcut's ACTION_VIEW intent of type dir/playlist carries the id and name as
        // strings, which is what this activity plays when it is started from the shortcut.
        // Negative ids get the smart icon.
        if (creatingShortcut) {
            Intent shortcut = new Intent(Intent.ACTION_VIEW);
            shortcut.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/playlist");
            shortcut.putExtra("playlist", String.valueOf(id));
            shortcut.putExtra("playlistname", name);
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
                    id < 0 ? R.drawable.ic_mp_playlist_smart_list : R.drawable.ic_mp_playlist_list));
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // ACTION_PICK of type dir/track opens the track list. The id travels as a string, negative
        // for smart playlists.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
        intent.putExtra("playlist", String.valueOf(id));
        intent.putExtra("playlistname", name);
        startActivity(intent);
    }

    /** Smart playlist names may not hold the separators that they are stored with. */
    boolean isValidPlaylistName(long id, String name) {
        // Library playlists (id >= 0) accept any name. Smart names are refused if they contain
        // SPL{, Rule{, ^, |, ~ or }: with id -20, "Rock|Pop" is false and "Rock Pop" is true.
        return id >= 0 || (name.indexOf("SPL{") == -1 && name.indexOf("Rule{") == -1
                && name.indexOf("^") == -1 && name.indexOf("|") == -1 && name.indexOf("~") == -1
                && name.indexOf("}") == -1);
    }

    boolean playlistNameExists(long id, String name) {
        // Negative ids check the name against smart rules, others against the library, where
        // getPlaylistId must return 0 or more for a match.
        return id < 0 ? smartPlaylistStore.hasRule(name) : MusicUtils.getPlaylistId(this, name) >= 0;
    }

    /** Plays a smart playlist, or adds it to now playing, once its songs are found. */
    private void loadSmartPlaylist(boolean queue) {
        // The rule is picked from both the selected name and the id. Without a match, nothing is
        // played or queued.
        SmartPlaylist playlist = smartPlaylistStore.getRuleOrDefault(selectedName, (int) selectedId);
        if (playlist == null) {
            return;
        }
        // The progress dialog shows only when finding the songs takes a while.
        messageHandler.sendEmptyMessageDelayed(queue ? 1 : 0, 500);
        // Songs are found with the settings and the music folder (sortOrder). The callback type
        // decides whether they play or are queued.
        playlist.queryAsync(this, contentSource, sortOrder, null,
                queue ? new QueueLoadCallback(this) : new PlaylistLoadCallback(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        // No context menu while picking for a shortcut.
        if (creatingShortcut) {
            return;
        }
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // Id and name are stored because onContextItemSelected receives only the menu item. nameAt
        // moves the cursor to the long-pressed row to read the name.
        selectedId = info.id;
        selectedName = nameAt(info.position);
        menu.setHeaderTitle(selectedName);
        menu.add(0, 5, 0, R.string.play_selection);
        menu.add(0, 12, 0, R.string.enqueue);
        // Smart playlists get the rule editor; library playlists get export.
        if (selectedId < 0) {
            menu.add(0, 41, 0, R.string.edit_smart_playlist);
        } else {
            menu.add(0, 42, 0, R.string.playlist_export);
        }
        menu.add(0, 79, 0, R.string.rename_playlist_menu);
        // Delete is offered for library playlists and user smart playlists (-20). The other
        // negative ids can be renamed but not deleted.
        if (selectedId >= 0 || selectedId == USER_SMART_PLAYLIST) {
            menu.add(0, 10, 0, R.string.delete_item);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5:
                // Smart playlists play or queue once their songs are found asynchronously; library
                // ones do so directly by id.
                if (selectedId < 0) {
                    loadSmartPlaylist(false);
                } else {
                    MusicUtils.playPlaylist(this, selectedId);
                }
                return true;
            case 12:
                if (selectedId < 0) {
                    loadSmartPlaylist(true);
                } else {
                    MusicUtils.enqueue(this, MusicUtils.getSongListForPlaylist(this, selectedId));
                }
                return true;
            case 41:
                Intent intent = new Intent(this, SPLEditActivity.class);
                intent.putExtra("name", selectedName);
                // Request code 41 brings the result back to onActivityResult, which reloads the
                // store on RESULT_OK.
                startActivityForResult(intent, 41);
                return true;
            case 42:
                // The export runs as a task, and the toast appears as soon as the task starts.
                new PlaylistQueryTask(getApplicationContext(), selectedName, selectedId).execute();
                Toast.makeText(this, R.string.playlist_exported, Toast.LENGTH_SHORT).show();
                return true;
            case 79:
                showDialog(79);
                return true;
            case 10:
                // Smart rules are removed from the store by name, and library playlists are
                // deleted by content URI. Either way, the list is queried again.
                if (selectedId < 0) {
                    smartPlaylistStore.removeRule(selectedName);
                } else {
                    getContentResolver().delete(ContentUris.withAppendedId(Playlists.EXTERNAL_CONTENT_URI,
                            selectedId), null, null);
                }
                Toast.makeText(this, R.string.playlist_deleted_message, Toast.LENGTH_SHORT).show();
                queryPlaylists(cursorAdapter.getQueryHandler(), null);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the rename dialog (79) is built here; other ids go to the shared dialogs in
        // MusicUtils.
        if (id != 79) {
            return MusicUtils.createDialog(id, this, null);
        }
        EditText input = new EditText(this);
        input.setSingleLine(true);
        // The field starts with the current name. Both listeners keep the id and name as they are
        // when the dialog is built.
        input.setText(selectedName);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.rename_playlist_prompt, selectedName))
                .setView(input)
                .setPositiveButton(R.string.create_playlist_create_text,
                        new RenameClickListener(this, input, selectedId, selectedName))
                .setNegativeButton(R.string.cancel, new DismissDialogOnClick(this))
                .setOnCancelListener(new DismissDialogOnCancel(this))
                .create();
        input.addTextChangedListener(new NameTextWatcher(this, input, dialog, selectedId, selectedName));
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false shows no options menu while picking for a shortcut.
        if (creatingShortcut) {
            return false;
        }
        menu.add(0, 43, 0, R.string.new_smart_playlist);
        menu.add(0, 45, 0, R.string.playlist_export);
        menu.add(0, 8, 0, R.string.party_shuffle);
        MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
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
            case 43:
                startActivityForResult(new Intent(this, SPLEditActivity.class), 43);
                return true;
            case 45:
                new PlaylistQueryTask(getApplicationContext()).execute();
                Toast.makeText(this, R.string.playlist_exported, Toast.LENGTH_SHORT).show();
                return true;
            case 44:
                // Unregistered and set to null so that onDestroy, which skips a null
                // finishReceiver, does not unregister it a second time, which would throw.
                unregisterReceiver(finishReceiver);
                finishReceiver = null;
                MusicUtils.exitApp(this);
                finish();
                return true;
        }
        // Items not handled above go to the shared browser handler, then to the superclass.
        return MusicUtils.onBrowserOptionSelected(this, item.getItemId(), false, false)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                // A cancelled request 11 closes the screen; any other result queries the playlists
                // again.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryPlaylists(cursorAdapter.getQueryHandler(), null);
                }
                break;
            case 41:
            case 43:
                if (resultCode == RESULT_OK) {
                    // The editor saved through its own store: read the smart playlists again.
                    smartPlaylistStore = new SmartPlaylistStore(this, contentSource);
                    queryPlaylists(cursorAdapter.getQueryHandler(), null);
                }
                break;
            default:
                // All other results go to the shared browser handling, with this tab's id.
                MusicUtils.onBrowserResult(this, R.id.playlisttab, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreate.
        outState.putLong("selectedplaylist", selectedId);
        outState.putString("selectedplaylistname", selectedName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The next instance takes over the adapter's cursor, so onDestroy leaves it open.
        retaining = true;
        return cursorAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // listView is null when onCreate returned early for ACTION_VIEW. In that case no receivers
        // were registered, and none are touched here.
        if (listView == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.queuechanged");
        registerReceiver(mediaChangeReceiver, filter);
        // Run once directly with nulls, so the screen catches up on changes missed while paused.
        mediaChangeReceiver.onReceive(null, null);
        MusicUtils.selectTab(this, R.id.playlisttab);
    }

    @Override
    public void onPause() {
        if (listView != null) {
            unregisterReceiver(mediaChangeReceiver);
            // Also drops any pending retry from updateCursor.
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(serviceToken);
        // Pending progress messages are removed before the dialogs are dismissed, so none arrive
        // after teardown.
        messageHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (queueProgressDialog != null) {
            queueProgressDialog.dismiss();
        }
        if (listView != null) {
            // The cursor is released only when no next instance has taken over the adapter.
            if (!retaining && cursorAdapter != null) {
                cursorAdapter.changeCursor(null);
            }
            listView.setAdapter(null);
            unregisterReceiver(rescanReceiver);
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        }
        // Cleared so that updateCursor ignores query results that arrive after destruction.
        cursorAdapter = null;
        super.onDestroy();
    }
}
