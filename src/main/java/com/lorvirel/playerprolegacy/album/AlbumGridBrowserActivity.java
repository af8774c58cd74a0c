/*
 * Shows album covers in a grid, filtered by the artist, genre and composer from the intent and by
 * the music folder when the settings turn it on, and acts on albums picked through a context menu.
 * onCreate binds the playback service, registers receivers, and then either builds an adapter or
 * takes over a retained one. A new query's cursor comes back asynchronously through
 * onCursorLoaded, which feeds both the adapter and the art prefetcher. The context menu copies the
 * pressed album into selection fields, and the menu, playlist, art and result callbacks all read
 * those fields later. Art tasks report back through the static result methods, which show toasts
 * or refresh one visible cell.
 */
package com.lorvirel.playerprolegacy.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.BatchAlbumArtTask;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.SdcardDialog;
import com.lorvirel.playerprolegacy.dialogs.UpdateDialog;
import com.lorvirel.playerprolegacy.dialogs.WelcomeDialog;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

/**
 * The album grid (mime type dir/albumgrid, the default album layout): the covers of every album, or
 * of those of an artist, a genre or a composer when the intent's extras name one, limited to the
 * music folder when it is in use. A prefetcher warms the art around the scroll position.
 */
public class AlbumGridBrowserActivity extends FragmentActivity implements
        OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener {

    // The filters from the intent's extras; null when not given
    String artistId;
    String artistName;
    String genreId;
    String genreName;
    String composerName;
    String folderPath;

    // The click action, and whether the screens opened from here offer search and settings
    String browseMode;
    boolean withSearch;
    boolean withSettings;

    /**
     * The album last chosen through the context menu. Every later action reads these five fields,
     * and they survive recreation through the saved instance state.
     */
    long albumId;
    private String albumName;
    private String albumArtist;
    private boolean isUnknownAlbum;
    private boolean hasAlbumArt;

    /**
     * useInternet comes from the settings in onCreate. The two option flags and nothingPlaying are
     * never assigned in this class, and they feed the options menu and the browser option handler.
     */
    boolean useInternet;
    boolean primaryOptionEnabled;
    boolean secondaryOptionEnabled;
    boolean nothingPlaying;
    /**
     * Set when a query produced no cursor, so that the next good result hides the database error
     * and redraws the button bar.
     */
    private boolean pendingTab;
    /**
     * True once the adapter has been handed to the next instance, so that onDestroy leaves its
     * cursor open.
     */
    private boolean retaining;
    private boolean positionRestored;
    /**
     * Read from the settings in onCreate and consumed by onStart.
     */
    private boolean showQuickTour;
    private boolean showUpdateNotice;
    private boolean showSdcardWarning;

    /** Static, so the scroll position outlives the activity when the tabs recreate it. */
    private static int savedPosition;

    /**
     * Edge of a grid cell. It sizes the placeholder art, the art drawn into cells, and the
     * prefetcher's loads.
     */
    int gridItemSize;
    int lastScrollPosition;
    Drawable defaultArt;
    ProgressDialog waitDialog;
    GridView albumGrid;
    AlbumGridAdapter albumAdapter;
    Cursor currentCursor;
    AlbumArtPrefetcher artLoader;
    NowPlayingViewIds nowPlayingView;
    /**
     * Passed on through AlbumAdapterPair, so a delete dialog that is open during a configuration
     * change stays bound to the new activity.
     */
    private DeleteDialogController deleteTask;

    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    /**
     * The token from bindToService; onDestroy passes it back to unbind.
     */
    private ContextHolder serviceToken;
    ArtworkServiceConnection intentSender = new ArtworkServiceConnection();

    /**
     * metaChangedReceiver and artUpdateReceiver are unregistered in onPause. mediaReceiver and
     * quitReceiver live from onCreate to onDestroy.
     */
    private BroadcastReceiver metaChangedReceiver = new ListRefreshReceiver(this);
    private BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);
    private BroadcastReceiver quitReceiver = new FinishReceiver(this);
    private BroadcastReceiver artUpdateReceiver = new IntentForwardReceiver(this);
    /**
     * actionHandler receives the art messages built by sendArtMessage, and refreshHandler receives
     * the retry after a failed query. onPause clears both.
     */
    Handler actionHandler = new AlbumActionHandler(this);
    Handler refreshHandler = new ArtRefreshHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        artistId = intent.getStringExtra("artist");
        artistName = intent.getStringExtra("artistname");
        genreId = intent.getStringExtra("genre");
        genreName = intent.getStringExtra("genrename");
        composerName = intent.getStringExtra("composer");
        // Both flags default to true, so a launch without extras offers search and settings on the
        // screens opened from here.
        withSearch = intent.getBooleanExtra("withsearch", true);
        withSettings = intent.getBooleanExtra("withsettings", true);
        if (icicle != null) {
            // Only the selection is restored here; the list itself comes from the retained adapter
            // or from a new query.
            albumId = icicle.getLong("selectedalbumid");
            albumName = icicle.getString("selectedalbumname");
            albumArtist = icicle.getString("selectedartistname");
            isUnknownAlbum = icicle.getBoolean("isunknownalbum");
            hasAlbumArt = icicle.getBoolean("hasalbumart");
        }

        // Window features must be requested before setupMediaPicker sets the content view.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (intent.getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        serviceToken = MusicUtils.bindToService(this, serviceConnection);
        registerReceiver(mediaReceiver, AlbumBrowserActivity.mediaFilter());
        registerReceiver(quitReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));

        PlayerProSettings settings = PlayerProSettings.createDeferred(this);
        SkinHelper skinHelper = new SkinHelper(this, settings);
        nowPlayingView = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_GRID);
        MusicUtils.updateButtonBar(this, R.id.albumtab);

        albumGrid = (GridView) findViewById(R.id.grid);
        albumGrid.setOnCreateContextMenuListener(this);
        albumGrid.setTextFilterEnabled(true);
        albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));
        albumGrid.setOnScrollListener(new AlbumScrollListener(this));

        // Each notice is read once here, and onStart shows at most one of them.
        showQuickTour = settings.checkFirstAccess();
        showUpdateNotice = settings.checkVersionUpgrade();
        showSdcardWarning = settings.isSdcardWarning();

        gridItemSize = ArtworkHelper2.getGridItemSize(this);
        defaultArt = skinHelper.getUnknownGridArt(gridItemSize);
        useInternet = settings.isAlbumAutoArtDownload();
        browseMode = settings.getAlbumClickAction();
        // Without an active music folder, folderPath stays null, and the queries and song lists
        // get no folder limit.
        if (settings.isMusicFolderActivated()) {
            folderPath = settings.getMusicFolder();
        }
        // The prefetcher gets the application context rather than the activity, and onDestroy
        // stops it.
        artLoader = new AlbumArtPrefetcher(getApplicationContext(), "album art prefetcher",
                gridItemSize, useInternet);
        AlbumBrowserActivity.lockOrientation(this, settings);

        // A retained adapter keeps its cursor across a configuration change, and a pending delete
        // dialog is handed to this instance.
        AlbumAdapterPair retained = (AlbumAdapterPair) getLastCustomNonConfigurationInstance();
        deleteTask = retained != null ? retained.helper : null;
        if (deleteTask != null) {
            deleteTask.resume(this);
        }
        albumAdapter = retained != null ? retained.adapter : null;
        if (albumAdapter == null) {
            // A new adapter starts with no cursor, so the title reads as working until
            // onCursorLoaded sets the real one.
            albumAdapter = new AlbumGridAdapter(getApplication(), skinHelper, this, null,
                    new String[] {}, new int[] {});
            albumAdapter.setSectionsEnabled(true);
            albumGrid.setAdapter(albumAdapter);
            setTitle(R.string.working_albums);
            queryAlbums(this, albumAdapter.getQueryHandler(), null);
        } else {
            // A retained adapter is pointed at this instance. Its cursor is bound again at once,
            // and a query runs only if no cursor had arrived yet.
            albumAdapter.setActivity(this);
            albumGrid.setAdapter(albumAdapter);
            currentCursor = albumAdapter.getCursor();
            if (currentCursor != null) {
                onCursorLoaded(currentCursor);
            } else {
                queryAlbums(this, albumAdapter.getQueryHandler(), null);
            }
        }
    }

    /**
     * Starts the album query on the given handler with this screen's filters, passing filter
     * through unchanged (null for the full list). The result arrives through the handler, and
     * every call in this class ignores the returned cursor.
     */
    static Cursor queryAlbums(AlbumGridBrowserActivity activity, AsyncQueryHandler handler,
            String filter) {
        return AlbumBrowserActivity.queryAlbums(activity, handler, filter, activity.artistId,
                activity.genreId, activity.composerName, activity.folderPath);
    }

    /** Binds a finished query; a null cursor shows the database error and retries in a second. */
    void onCursorLoaded(Cursor cursor) {
        // The adapter is null once onDestroy has run, so a late query result is dropped here.
        if (albumAdapter == null) {
            return;
        }
        artLoader.setCursor(cursor);
        albumAdapter.changeCursor(cursor);
        // The branch tests the field currentCursor, which this method does not set. On the error
        // path, the message to refreshHandler retries after 1000 ms, and pendingTab records that
        // the error is on screen.
        if (currentCursor == null) {
            MusicUtils.showDatabaseError(this);
            closeContextMenu();
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
            pendingTab = true;
        } else {
            // savedPosition is applied only once per instance. For example, if the last instance
            // paused with row 24 first on screen, the new grid opens at row 24, and later
            // requeries leave the scroll alone.
            if (!positionRestored) {
                albumGrid.setSelection(savedPosition);
                positionRestored = true;
            }
            if (pendingTab) {
                MusicUtils.hideDatabaseError(this);
                MusicUtils.updateButtonBar(this, R.id.albumtab);
                pendingTab = false;
            }
            setTitle(AlbumBrowserActivity.title(this, artistName, genreName, composerName));
        }
    }

    /** The album's tracks within the screen's filters. */
    private long[] getSongList(long album) {
        return MusicUtils.getSongListForAlbum(this, album, artistId, genreId, composerName,
                folderPath);
    }

    /** Shows the current art of the visible cell of the album. */
    void removeFromList(Long id) {
        // Only the cells on screen (child views) are searched. If no visible cell holds the album,
        // nothing changes.
        if (albumAdapter == null) {
            return;
        }
        int childCount = albumGrid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AlbumViewHolder holder = (AlbumViewHolder) albumGrid.getChildAt(i).getTag();
            if (holder.albumId == id) {
                // The art comes from ArtworkCache at cell size. When none is found, the cell's
                // background shows the default art instead.
                Drawable art = ArtworkCache.getIdDrawable(this, id, gridItemSize, gridItemSize).drawable;
                holder.playIcon.setImageDrawable(art);
                holder.playIcon.setBackgroundDrawable(art != null ? null : defaultArt);
                return;
            }
        }
    }

    void startLoad(int count) {
        // The plural resource picks the form that fits count, so 1 and 5 albums can read
        // differently.
        Toast.makeText(this, getResources().getQuantityString(R.plurals.albumart_success, count,
                count), Toast.LENGTH_SHORT).show();
    }

    /** The art was cleared: says so and queries the albums again. */
    void loadResult() {
        Toast.makeText(this, R.string.albumart_cleared, Toast.LENGTH_SHORT).show();
        if (albumAdapter != null) {
            queryAlbums(this, albumAdapter.getQueryHandler(), null);
        }
    }

    /**
     * Static bridges through which the art tasks report back: a count of albums whose art was
     * found, no result at all, or one album id whose visible cell to refresh.
     */
    static void onCountResult(AlbumGridBrowserActivity activity, Integer count) {
        activity.startLoad(count);
    }

    static void onEmptyResult(AlbumGridBrowserActivity activity) {
        Toast.makeText(activity, R.string.albumart_failure, Toast.LENGTH_SHORT).show();
    }

    static void addResult(AlbumGridBrowserActivity activity, Long id) {
        activity.removeFromList(id);
    }

    /** Sends message code to the action handler for the selected album. */
    private void sendArtMessage(int code) {
        // The intent carries the selected album's name and id as the message object. The handler
        // runs it on a later pass of the loop, and onPause drops it if it is still queued.
        Intent data = new Intent();
        data.putExtra("album", albumName);
        data.putExtra("albumid", albumId);
        Message msg = actionHandler.obtainMessage(code);
        msg.obj = data;
        actionHandler.sendMessage(msg);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // Moves the shared cursor to the pressed row before reading it. The values copied below
        // become the selection that every menu action uses.
        currentCursor.moveToPosition(info.position);
        albumId = currentCursor.getLong(currentCursor.getColumnIndexOrThrow(Audio.Albums._ID));
        albumName = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Audio.Albums.ALBUM));
        albumArtist = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Audio.Albums.ARTIST));
        isUnknownAlbum = MusicUtils.isUnknown(albumName);
        if (!isUnknownAlbum) {
            // Whether the cell shows art decides what the art dialog offers.
            AlbumViewHolder holder = (AlbumViewHolder) info.targetView.getTag();
            hasAlbumArt = holder.playIcon.getDrawable() != null;
        }
        AlbumBrowserActivity.addContextMenu(this, menu, browseMode, albumName);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // These ids act on the album's tracks as limited by the screen's filters. Any other id
        // goes to the shared album handler first and then to the superclass.
        switch (item.getItemId()) {
            case 5:
                MusicUtils.playAll(this, getSongList(albumId), 0);
                return true;
            case 12:
                MusicUtils.enqueue(this, getSongList(albumId));
                return true;
            case 39:
                MusicUtils.shuffleAll(this, getSongList(albumId));
                return true;
            case 27:
                // Opens the album's track list with this screen's filters, and passes on the
                // search and settings flags.
                MusicUtils.playAlbum(this, "browse_tracks", albumId, artistId, artistName, genreId,
                        genreName, composerName, withSearch, withSettings);
                return true;
            case 36:
                Intent intent = new Intent();
                intent.setClass(this, EditActivity.class);
                intent.putExtra("trackids", getSongList(albumId));
                intent.putExtra("trackalbum", albumName);
                intent.putExtra("albumid", albumId);
                // Request code 36 is not matched in onActivityResult, so its result goes to
                // MusicUtils.onBrowserResult.
                startActivityForResult(intent, 36);
                return true;
            case 10:
                // With a genre filter, the prompt names both the album and the genre, because
                // getSongList then returns only the album's tracks in that genre.
                String desc = genreName != null
                        ? String.format(getString(R.string.delete_album_genre_desc), albumName, genreName)
                        : String.format(getString(R.string.delete_album_desc), albumName);
                // Made before showDialog, since onCreateDialog hands it to MusicUtils.createDialog.
                deleteTask = new DeleteDialogController(desc, getSongList(albumId), this);
                showDialog(10);
                return true;
        }
        return AlbumBrowserActivity.onAlbumItemSelected(this, item.getItemId(), albumId, albumName,
                albumArtist, hasAlbumArt) || super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id goes to MusicUtils.createDialog with the delete controller. The
        // controller is null unless a delete was started here or retained.
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The two option flags are merged, so either one being set gives the same argument.
        AlbumBrowserActivity.addOptionsMenu(menu, withSettings,
                primaryOptionEnabled || secondaryOptionEnabled, withSearch, nothingPlaying);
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
            case 9:
                // Every album of the grid in its order, each limited to the screen's filters
                AlbumBrowserActivity.playAlbums(this, currentCursor, item.getItemId() == 9, artistId,
                        genreId, composerName, folderPath);
                break;
            case 44:
                // Unregistered first, so that onDestroy does not unregister it twice.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.exitApp(this);
                finish();
                break;
            case android.R.id.home:
                // The up button just closes this screen.
                finish();
                break;
            default:
                // Unmatched items go to the shared browser handler first and then to the
                // superclass.
                return MusicUtils.onBrowserOptionSelected(this, item.getItemId(), primaryOptionEnabled,
                        secondaryOptionEnabled) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPlaylistAction(int action, long playlistId) {
        switch (action) {
            case 12:
                MusicUtils.enqueue(this, getSongList(albumId));
                break;
            case 4:
                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylist.class);
                startActivityForResult(intent, 4);
                break;
            case 3:
                MusicUtils.addToPlaylist(this, getSongList(albumId), playlistId);
                break;
        }
    }

    @Override
    public void onArtAction(int action) {
        switch (action) {
            case 13:
                // Starts a batch art search for the selected album, using the internet only if the
                // setting allows it.
                new BatchAlbumArtTask(this, albumName, albumArtist, null, null, null, albumId,
                        useInternet, new AlbumLookupTask(this, albumName, albumId)).execute();
                break;
            case 14:
                // Code 14 posts message 15527 for the selected album. Every other action goes to
                // the shared picker.
                sendArtMessage(15527);
                break;
            default:
                AlbumBrowserActivity.pickArt(this, action, albumId, albumName, albumArtist);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                // A cancelled result closes the screen, and any other result queries the albums
                // again.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryAlbums(this, albumAdapter.getQueryHandler(), null);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK && data.getData() != null) {
                    // The last segment of the result URI is parsed as the playlist id; for
                    // example, a URI ending in /17 adds the album's tracks to playlist 17.
                    MusicUtils.addToPlaylist(this, getSongList(albumId),
                            Long.parseLong(data.getData().getLastPathSegment()));
                }
                break;
            case 33:
                if (resultCode == RESULT_OK) {
                    // The wait dialog cannot be cancelled while the picked image is saved, and
                    // onDestroy dismisses it if it is still showing.
                    waitDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_saving_album_art), true, false);
                    new AlbumArtLoadTask(this, null, albumName, albumId, data.getData(),
                            new AlbumEditDoneListener(this, (byte) 0)).execute();
                }
                break;
            case 32:
            case 34:
            case 35:
            case 73:
                // The pickers and the cropper tell through "success" whether the art changed.
                if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                    // The selection fields are restored in onCreate, so this message still names
                    // the right album if the activity was recreated while the picker was open.
                    sendArtMessage(15528);
                }
                break;
            default:
                MusicUtils.onBrowserResult(this, R.id.albumtab, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the selection that the next onCreate reads from its bundle.
        outState.putLong("selectedalbumid", albumId);
        outState.putString("selectedalbumname", albumName);
        outState.putString("selectedartistname", albumArtist);
        outState.putBoolean("isunknownalbum", isUnknownAlbum);
        outState.putBoolean("hasalbumart", hasAlbumArt);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The next instance takes over the adapter's cursor, so onDestroy leaves it open.
        retaining = true;
        // The pair also carries the delete controller, so a delete dialog that is open survives
        // the change.
        return new AlbumAdapterPair(albumAdapter, deleteTask);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // At most one notice per start.
        if (showQuickTour) {
            showQuickTour = false;
            WelcomeDialog.newInstance().show(getSupportFragmentManager(), "PPOQuickTourFragment");
        } else if (showUpdateNotice) {
            showUpdateNotice = false;
            UpdateDialog.newInstance().show(getSupportFragmentManager(), "PPOUpdateFragment");
        } else if (showSdcardWarning) {
            showSdcardWarning = false;
            SdcardDialog.newInstance().show(getSupportFragmentManager(), "PPOSDCardFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receivers passed here are the two that onPause unregisters.
        AlbumBrowserActivity.resumeBrowser(this, R.id.albumtab, artUpdateReceiver, metaChangedReceiver);
    }

    @Override
    public void onPause() {
        unregisterReceiver(metaChangedReceiver);
        unregisterReceiver(artUpdateReceiver);
        // Drops any pending retry and art messages, so none of them runs while the screen is
        // paused.
        refreshHandler.removeCallbacksAndMessages(null);
        actionHandler.removeCallbacksAndMessages(null);
        // Stored in the static field, so the next instance, even a new one, opens at this row.
        savedPosition = albumGrid.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        savedPosition = albumGrid.getFirstVisiblePosition();
        MusicUtils.unbindFromService(serviceToken);
        intentSender.release(this);
        // changeCursor(null) closes the adapter's cursor. This is skipped when the next instance
        // has taken over the adapter.
        if (!retaining && albumAdapter != null) {
            albumAdapter.changeCursor(null);
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (deleteTask != null) {
            // Detaches the controller from this activity. If it was retained, the next instance
            // resumes it.
            deleteTask.detach();
        }
        artLoader.stop();
        // After the adapter is dropped, onCursorLoaded and removeFromList return early for results
        // that arrive late.
        albumGrid.setAdapter(null);
        albumAdapter = null;
        unregisterReceiver(mediaReceiver);
        // quitReceiver is null when the quit item has already unregistered it.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }
}
