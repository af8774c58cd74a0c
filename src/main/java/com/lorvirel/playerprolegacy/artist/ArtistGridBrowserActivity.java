/*
 * Shows the device's music artists as a grid read from MediaStore, optionally narrowed to one
 * genre, to a chosen music folder, or to artists that have albums. onCreate reads saved state,
 * binds the playback service, registers broadcast receivers and builds the skinned UI, then either
 * reuses an adapter retained across a configuration change or starts an asynchronous query through
 * queryArtists, whose result reaches onQueryComplete. onQueryComplete may collapse track rows into
 * one row per artist, hands the cursor to the art preloader and the adapter, and sets the title.
 * Long-pressing a cell stores that artist in artistId and artistName, and the context-menu,
 * playlist-dialog, art-dialog and activity-result handlers all act on those shared fields. Static
 * helpers take the activity as a parameter to refresh a visible cell's art or show art toasts.
 */
package com.lorvirel.playerprolegacy.artist;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ViewHolder;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtistArtPreloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtistArtSetTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.ArtistArtDialog;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.dialogs.SdcardDialog;
import com.lorvirel.playerprolegacy.dialogs.UpdateDialog;
import com.lorvirel.playerprolegacy.dialogs.WelcomeDialog;
import com.lorvirel.playerprolegacy.equalizer.EqualizerActivity;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

import java.text.Collator;

/**
 * The PlaylistActionListener and ArtActionListener callbacks, onPlaylistAction and onArtAction,
 * act on the artist last chosen from the context menu.
 */
public class ArtistGridBrowserActivity extends
        FragmentActivity implements PlaylistActionListener, ArtActionListener {

    /**
     * Genre id kept as text and parsed with Long.valueOf or Long.parseLong wherever it is used, so
     * it must hold a number; null means all artists.
     */
    String genreId;
    String genreName;

    private boolean hasTabs;
    private boolean selectionRestored;
    /**
     * Stays null unless the music folder setting is active; when set, queries add a DATA LIKE
     * clause bound to folderPath + "/%", so "/music" matches "/music/a.mp3" but not
     * "/musicx/a.mp3".
     */
    String folderPath;
    boolean showArtistArt;
    /**
     * Compared with "play", "enqueue" and "browse_tracks" in onCreateContextMenu; whichever one
     * matches is left out of the menu.
     */
    String defaultAction;
    private PlayerProSettings settings;
    String listStyle;
    /**
     * Read by onCreateOptionsMenu and item 48; the effects item appears only when this or
     * effectsPanelEnabled is true, and the equalizer screen wins when both are.
     */
    boolean equalizerEnabled;
    boolean effectsPanelEnabled;
    /**
     * When true, onCreateOptionsMenu leaves out the save-now-playing item.
     */
    boolean hideSaveNowPlaying;
    /**
     * Created only when artist art is displayed, so it stays null otherwise and every use checks
     * for null first.
     */
    ArtistArtLoader artPreloader;
    boolean preloadEnabled;
    int scrollState;

    /**
     * Grid cell size from ArtworkHelper2, used for the default artist drawable and as both width
     * and height in the cache lookups of updateArtistArt.
     */
    int artSize;
    private boolean artistsWithAlbums;
    /**
     * Non-cancelable progress dialog shown while ArtistArtSetTask saves a picked picture;
     * onDestroy dismisses it if it is still open.
     */
    ProgressDialog savingDialog;
    private boolean showQuickTour;
    private boolean showUpdateNotice;
    private boolean showSdcardWarning;

    GridView gridView;

    /**
     * Static, so it outlives this instance; saveScrollPosition writes it and onQueryComplete
     * restores it, both only when the activity has tabs.
     */
    private static int listScrollPosition;

    /**
     * Set when a query yields no cursor, so the next good result hides the database error and
     * rebuilds the button bar exactly once.
     */
    private boolean pendingTabSelect;

    Drawable defaultArtDrawable;

    private ServiceConnection serviceConnection =
            new ArtistGridServiceConnection(this);
    private ContextHolder serviceToken;

    ArtworkServiceConnection artLoader = new ArtworkServiceConnection();

    ArtistGridAdapter adapter;
    /**
     * Set once the adapter is handed to the next instance, so onDestroy leaves that adapter's
     * cursor open.
     */
    private boolean retainingState;

    /**
     * Read by the context menu and by Play all and Shuffle all; onCreateContextMenu positions it
     * at the pressed cell, so it must be non-null there.
     */
    Cursor cursor;
    /**
     * Selected artist fields: written in onCreateContextMenu, saved in onSaveInstanceState and
     * restored in onCreate, so results that come back after the activity is recreated still target
     * the same artist.
     */
    long artistId;
    String artistName;
    private boolean isUnknownArtist;
    private boolean hasArtPicture;

    /**
     * Delete confirmation controller: created by context item 10, passed to
     * MusicUtils.createDialog, retained across configuration changes with the adapter, resumed in
     * onCreate and detached in onDestroy.
     */
    private DeleteDialogController deleteTask;

    /**
     * Used for the folder, album-artist and genre queries, whose rows are tracks; aliasing
     * artist_id as _id gives each row the _id column that CursorAdapter requires and that the
     * context menu reads as Audio.Artists._ID.
     */
    private static final String[] mediaProjection = new String[] {
            "artist_id AS _id",
            Audio.Media.ARTIST,
            Audio.Media.ALBUM_ID
    };
    /**
     * Used only for the plain artists-table query, whose rows are already one per artist and carry
     * album and track counts.
     */
    private static String[] artistProjection = new String[] {
            Audio.Artists._ID,
            Audio.Artists.ARTIST,
            Audio.Artists.NUMBER_OF_ALBUMS,
            Audio.Artists.NUMBER_OF_TRACKS
    };
    NowPlayingViewIds mediaHelper;

    /**
     * Each listener and handler below is built with this activity and reads or drives its fields;
     * metaChangedReceiver and artArtReceiver are registered only between onResume and onPause.
     */
    private BroadcastReceiver metaChangedReceiver = new ArtistGridMetaChangedReceiver(this);
    private BroadcastReceiver mediaScanReceiver = new ArtistGridMediaScanReceiver(this);
    private BroadcastReceiver quitReceiver = new ArtistGridQuitReceiver(this);
    private OnItemClickListener itemClickListener =
            new ArtistGridItemClickListener(this);
    private AbsListView.OnScrollListener scrollListener =
            new ArtistGridScrollListener(this);
    private BroadcastReceiver artArtReceiver = new ArtistGridArtReceiver(this);
    /**
     * messageHandler receives artist name and id packed in an Intent as msg.obj; delayedHandler
     * gets message 0 one second after a query returns no cursor; onPause drops anything pending on
     * both.
     */
    Handler messageHandler = new ArtistGridMessageHandler(this);
    Handler delayedHandler = new ArtistGridRefreshHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();

        // Get intent parameters first, so we can change UI parameters as needed
        if (icicle != null) {
            genreId = icicle.getString("genre");
            genreName = icicle.getString("genrename");
            artistId = icicle.getLong("selectedartistid");
            artistName = icicle.getString("selectedartistname");
            isUnknownArtist = icicle.getBoolean("isselectedunknownartist");
            hasArtPicture = icicle.getBoolean("haspicture");
        } else if (intent != null) {
            genreId = intent.getStringExtra("genre");
            genreName = intent.getStringExtra("genrename");
        }

        // Window features must be requested before any content is added, so these run ahead of the
        // skin setup below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // A tabbed launch hides the title bar.
        if (intent != null && intent.getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // The token is kept so onDestroy can unbind the same connection.
        serviceToken = MusicUtils.bindToService(this, serviceConnection);

        // Listen for media scanner, unmount and tag changes
        final IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction("ACTION_MEDIA_TAG_MODIFIED");
        // A filter with a data scheme matches only intents whose data has that scheme; scanner and
        // unmount broadcasts carry a file URI, and the tag-modified action must carry one too or
        // it is not received.
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaScanReceiver, mediaFilter);

        final IntentFilter quitFilter = new IntentFilter();
        // Registered for the whole life of the instance; the Quit menu item unregisters it early
        // and nulls it so onDestroy does not unregister twice.
        quitFilter.addAction("com.lorvirel.playerprolegacy.quit");
        registerReceiver(quitReceiver, quitFilter);

        // Set up UI
        settings = PlayerProSettings.createImmediate(this);
        SkinHelper uiHelper = new SkinHelper(this, settings);
        mediaHelper = uiHelper.setupMediaPicker(this, PlayerConstants.ARTIST_GRID);
        // hasTabs decides whether the scroll position is saved and restored across instances.
        hasTabs = MusicUtils.updateButtonBar(this, R.id.artisttab);
        gridView = (GridView) findViewById(R.id.grid);
        // Text filtering is on; queryArtists takes the filter text as its filterString argument.
        gridView.setTextFilterEnabled(true);
        gridView.setOnCreateContextMenuListener(this);
        listStyle = settings.getAlbumLayout();
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);

        // Check if this is the first time the activity starts
        showQuickTour = settings.checkFirstAccess();
        showUpdateNotice = settings.checkVersionUpgrade();
        showSdcardWarning = settings.isSdcardWarning();

        pendingTabSelect = false;

        // Default click action and music folder
        defaultAction = settings.getArtistClickAction();
        if (settings.isMusicFolderActivated()) {
            folderPath = settings.getMusicFolder();
        }

        // Setup artist art
        artSize = ArtworkHelper2.getGridItemSize(this);
        defaultArtDrawable = uiHelper.getUnknownArtistArt(artSize);
        artistsWithAlbums = settings.isShowAlbumArtist();
        showArtistArt = settings.isDisplayArtistArt();
        preloadEnabled = settings.isArtistAutoArtDownload();
        if (showArtistArt) {
            artPreloader = new ArtistArtLoader(getApplicationContext(),
                    "artist art preloader", artSize, preloadEnabled);
        }

        // Set orientation
        String lockOrient = settings.getLockOrientation();
        // Any other setting value leaves orientation to the system.
        if ("lock_portrait".equals(lockOrient)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("lock_landscape".equals(lockOrient)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Set up adapter
        AdapterDataPair retained = (AdapterDataPair)getLastCustomNonConfigurationInstance();
        deleteTask = retained != null ? retained.dataSource : null;
        if (deleteTask != null) {
            deleteTask.resume(this);
        }
        adapter = retained != null ? retained.adapter : null;
        // A fresh adapter starts empty with no column mapping and gets its data once the
        // asynchronous query completes.
        if (adapter == null) {
            // Create empty adapter
            adapter = new ArtistGridAdapter(getApplication(), uiHelper,
                    this, new String[] {}, new int[] {});
            gridView.setAdapter(adapter);
            setTitle(R.string.working_artists);

            // The result comes back through onQueryComplete.
            queryArtists(adapter.getQueryHandler(), null);
        } else {
            // A retained adapter is pointed at the new activity and its cursor reused; passing it
            // through onQueryComplete reapplies sections, art preloading and the title without a
            // new query.
            adapter.setActivity(this);
            gridView.setAdapter(adapter);
            cursor = adapter.getCursor();
            if (cursor != null) {
                onQueryComplete(cursor);
            } else {
                queryArtists(adapter.getQueryHandler(), null);
            }
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Tells onDestroy, which runs next on this instance, not to close the cursor now owned by
        // the next instance.
        retainingState = true;
        return new AdapterDataPair(adapter, deleteTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each request code matches a startActivityForResult call in this class, except 11, which
        // is only handled here: a cancel there finishes the activity, anything else re-runs the
        // query.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryArtists(adapter.getQueryHandler(), null);
                }
                break;
            // From onPlaylistAction 4: the new playlist's id is the last path segment of the
            // returned URI, so ".../playlists/7" adds the artist's songs, limited to the genre
            // when one is set, to playlist 7.
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        long [] playlist = genreId != null
                                ? MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId),
                                        folderPath)
                                : MusicUtils.getSongListForArtist(this, artistId, folderPath);
                        MusicUtils.addToPlaylist(this, playlist,
                                Long.parseLong(uri.getLastPathSegment()));
                    }
                }
                break;
            // From the settings item: a confirmed result rebuilds the tab layout.
            case 24:
                if (resultCode == RESULT_OK) {
                    MusicUtils.reloadTabLayout(this, R.id.artisttab);
                }
                break;
            // From context item 36, the tag editor; its result is passed to
            // MusicUtils.handleEditResult.
            case 36:
                if (resultCode == RESULT_OK) {
                    MusicUtils.handleEditResult(this, intent, true);
                }
                break;
            // From options item 53: the whole current queue goes into the newly created playlist;
            // a null queue adds nothing.
            case 53:
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        long [] playlist = MusicUtils.getQueue();
                        if (playlist != null) {
                            MusicUtils.addToPlaylist((Context) this, playlist,
                                    (long) Integer.parseInt(uri.getLastPathSegment()));
                        }
                    }
                }
                break;
            // Results of the art screens started by onArtAction; only a result whose extras say
            // success=true hands the artist, as an Intent in msg.obj, to messageHandler with code
            // 15428.
            case 29:
            case 31:
            case 45:
            case 74:
                if (resultCode == Activity.RESULT_OK && intent.getBooleanExtra("success", false)) {
                    Intent data = new Intent();
                    data.putExtra("artist", artistName);
                    data.putExtra("artistid", artistId);

                    Message msg = messageHandler.obtainMessage(15428);
                    msg.obj = data;
                    messageHandler.sendMessage(msg);
                }
                break;
            // From onArtAction 30: the chosen image URI is saved for the selected artist by
            // ArtistArtSetTask while a non-cancelable progress dialog shows;
            // ArtistGridDoneCallback receives completion.
            case 30:
                if (resultCode == RESULT_OK) {
                    savingDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_saving_pic), true, false);
                    ArtistArtSetTask task = new ArtistArtSetTask(this, artistId, artistName,
                            intent.getData(), new ArtistGridDoneCallback(this));
                    task.execute();
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        // Create base menu
        if (!"play".equals(defaultAction)) {
            menu.add(0, 5, 0, R.string.play_selection);
        }
        if (!"enqueue".equals(defaultAction)) {
            menu.add(0, 12, 0, R.string.enqueue);
        }
        menu.add(0, 39, 0, R.string.shuffle);

        if (!"browse_tracks".equals(defaultAction)) {
            menu.add(0, 27, 0, R.string.browse);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The cursor must be non-null and hold a row at info.position; the menu relies on cell
        // positions matching cursor rows.
        cursor.moveToPosition(info.position);
        artistId = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Artists._ID));
        artistName = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Artists.ARTIST));
        // Unknown artists get a fixed header and no info, art or search items, since their name is
        // not a usable lookup key.
        isUnknownArtist = MusicUtils.isUnknown(artistName);
        if (isUnknownArtist) {
            menu.setHeaderTitle(getString(R.string.unknown_artist_name));
        } else {
            menu.setHeaderTitle(artistName);
            menu.add(0, 20, 0, R.string.get_artist_info);
            if (showArtistArt) {
                // Whether the cell currently shows a picture is taken from its icon drawable and
                // later passed to ArtistArtDialog.
                ViewHolder holder = (ViewHolder)info.targetView.getTag();
                hasArtPicture = holder.playIcon.getDrawable() != null;
                menu.add(0, 41, 0, R.string.manage_artist_art);
            }
        }
        menu.add(0, 36, 0, R.string.edit_item);
        if (!isUnknownArtist) {
            menu.add(0, 37, 0, R.string.search_title);
        }
        menu.add(0, 10, 0, R.string.delete_item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For id 10 the delete controller built in onContextItemSelected supplies the dialog's
        // text and track ids.
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MusicUtils.setMenuIcon(menu.add(0, 49, 0,
                R.string.play_all), R.drawable.ic_menu_play_clip);
        MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all),
                R.drawable.ic_menu_shuffle);
        menu.add(0, 8, 0, R.string.party_shuffle);
        MusicUtils.setMenuIcon(menu.add(0, 24, 0,
                R.string.settings), R.drawable.ic_menu_preferences);
        // The effects item appears only when either the equalizer or the effects panel is enabled.
        if (equalizerEnabled || effectsPanelEnabled) {
            MusicUtils.setMenuIcon(menu.add(0, 48, 0,
                    R.string.effectspanel), R.drawable.ic_menu_eq);
        }
        MusicUtils.setMenuIcon(menu.add(0, 37, 0,
                R.string.search_title), R.drawable.ic_menu_search);

        // onOptionsItemSelected handles the sort ids 57, 60, 61 and 67 from this submenu.
        SubMenu sub = menu.addSubMenu(0, 56, 0,
                R.string.sort_title);
        MusicUtils.prepareSortSubMenu(sub);
        MusicUtils.addArtistSortItems(sub, this, settings, genreId);
        if (!hideSaveNowPlaying) {
            MusicUtils.setMenuIcon(menu.add(0, 53, 0,
                    R.string.save_now_playing), R.drawable.ic_menu_save);
        }
        MusicUtils.setMenuIcon(menu.add(0, 54, 0,
                R.string.clear_now_playing), R.drawable.ic_menu_clear_playlist);
        MusicUtils.setMenuIcon(menu.add(0, 50, 0,
                R.string.sleep_timer_title), R.drawable.ic_menu_more);
        MusicUtils.setMenuIcon(menu.add(0, 44, 0,
                R.string.quit), R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public void onDestroy() {
        // Order matters: the scroll position is read before the adapter is detached from the grid
        // below.
        saveScrollPosition();
        MusicUtils.unbindFromService(serviceToken);
        artLoader.release(this);
        // changeCursor(null) closes the old cursor, which is skipped when the adapter passes to
        // the next instance.
        if (!retainingState && adapter != null) {
            adapter.changeCursor(null);    
        }
        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog = null;
        }
        if (deleteTask != null) {
            // The controller is detached from this instance rather than dropped, so a retained one
            // can be resumed by the next.
            deleteTask.detach();
        }
        if (artPreloader != null) {
            artPreloader.stop();
        }
        gridView.setAdapter(null);
        adapter = null;
        unregisterReceiver(mediaScanReceiver);
        // quitReceiver is null when the Quit item already unregistered it; unregistering twice
        // would throw IllegalArgumentException.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Undoes the registrations made in onResume, and drops pending handler messages so none
        // reach the UI while paused.
        unregisterReceiver(metaChangedReceiver);
        unregisterReceiver(artArtReceiver);
        delayedHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        saveScrollPosition();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MusicUtils.prepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();        
        filter.addAction("ARTIST_ART_UPDATE");
        registerReceiver(artArtReceiver, filter);

        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvirel.playerprolegacy.metachanged");
        f.addAction("com.lorvirel.playerprolegacy.queuechanged");
        registerReceiver(metaChangedReceiver, f);
        // Called directly with null context and intent to sync now-playing state at once instead
        // of waiting for the next broadcast.
        metaChangedReceiver.onReceive(null, null);
        MusicUtils.updateNowPlaying(this);
        MusicUtils.selectTab(this, R.id.artisttab);
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        // These keys mirror the ones onCreate reads back from the saved state.
        outcicle.putString("genre", genreId);
        outcicle.putString("genrename", genreName);
        outcicle.putLong("selectedartistid", artistId);
        outcicle.putString("selectedartistname", artistName);
        outcicle.putBoolean("isselectedunknownartist", isUnknownArtist);
        outcicle.putBoolean("haspicture", hasArtPicture);
        super.onSaveInstanceState(outcicle);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Show quick tour if that's the first time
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
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Opens a chooser for media search apps, with the artist as both the query text and
            // the artist focus.
            case 37:
                Intent i = new Intent();
                i.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String artist = artistName;
                String query = artist;
                i.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
                i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE);
                String title = getString(R.string.mediasearch, query);
                i.putExtra(SearchManager.QUERY, query);
                startActivity(Intent.createChooser(i, title));
                handled = true;
                break;
            // Plays the artist's songs, limited to the genre when one is set, from the first
            // track.
            case 5: {
                long [] artists = genreId != null
                        ? MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath)
                        : MusicUtils.getSongListForArtist(this, artistId, folderPath);
                MusicUtils.playAll(this, artists, 0);
                handled = true;
                break;
            }
            case 12:
                enqueueArtist();
                handled = true;
                break;
            case 39: {
                long [] artists = genreId != null
                        ? MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath)
                        : MusicUtils.getSongListForArtist(this, artistId, folderPath);
                MusicUtils.shuffleAll(this, artists);
                handled = true;
                break;
            }
            // Opens the track browser through ACTION_PICK with this app's directory MIME type; the
            // artist id travels as a string.
            case 27: {
                i = new Intent(Intent.ACTION_PICK);
                i.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
                i.putExtra("artist", String.valueOf(artistId));
                i.putExtra("artistname", artistName);
                i.putExtra("genre", genreId);
                i.putExtra("genrename", genreName);
                MusicUtils.startBrowseActivity(this, i, "artist");
                handled = true;
                break;
            }
            case 20: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                Intent intent = new Intent();
                intent.setClass(this, ArtistGetInfoActivity.class);
                intent.putExtras(bundle);    
                startActivity(intent);
                handled = true;
                break;
            }
            case 1:
                PlaylistPickerDialog.newInstance().show(getSupportFragmentManager(),
                        "AddToPlaylistFragment");
                handled = true;
                break;
            // Counts on the genre to choose both the track list and the description text;
            // showDialog(10) then builds the dialog from this controller through onCreateDialog.
            case 10: {
                // Find the track IDs and names
                long [] tracks;
                String desc;
                if (genreId != null) {
                    tracks = MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId),
                            folderPath);
                    desc = String.format(getString(R.string.delete_artist_genre_desc),
                            artistName, genreName);
                } else {
                    tracks = MusicUtils.getSongListForArtist(this, artistId, folderPath);
                    desc = String.format(getString(R.string.delete_artist_desc), artistName);
                }

                // Create deletion task
                deleteTask = new DeleteDialogController(desc, tracks, this);
                showDialog(10);
                handled = true;
                break;
            }
            // hasArtPicture was set when the context menu was built, so the dialog can offer
            // clearing only if art exists.
            case 41:
                ArtistArtDialog.newInstance(hasArtPicture).show(getSupportFragmentManager(),
                        "ManagePictureFragment");
                handled = true;
                break;
            // The editor returns through onActivityResult code 36.
            case 36: {
                // Find the track IDs
                long [] songs = genreId == null
                        ? MusicUtils.getSongListForArtist(this, artistId, folderPath)
                        : MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId),
                                folderPath);

                // Start tag editor activity for selected track IDs
                Intent intent = new Intent();
                intent.setClass(this, EditActivity.class);
                intent.putExtra("trackids", songs);
                intent.putExtra("trackartist", artistName);
                intent.putExtra("artistid", artistId);
                startActivityForResult(intent, 36);
                handled = true;
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent i;
        switch (item.getItemId()) {
            // The home button simply closes this screen.
            case android.R.id.home: {
                finish();
                break;
            }
            case 24: {
                i = new Intent();
                i.setClass(this, PlayerProSettingsActivity.class);
                startActivityForResult(i, 24);
                break;
            }
            case 54: {
                MusicUtils.clearQueue();
                break;
            }
            // Collects the id of every artist row, then expands those ids into songs; a cursor of
            // 3 artists yields 3 ids and all their tracks, while a null or empty cursor does
            // nothing. This moves the cursor, but the context menu repositions it before use.
            case 49:
            case 9: {
                if (cursor != null && cursor.getCount() > 0) {
                    long[] list = new long[cursor.getCount()];
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(Audio.Artists._ID);
                    int j = 0;
                    do {
                        list[j++] = cursor.getLong(columnIndex);
                    } while (cursor.moveToNext());
                    list = MusicUtils.getSongListForArtists(this, list, folderPath);

                    if (item.getItemId() == 49) {
                        MusicUtils.playAll(this, list, 0);
                    } else if (item.getItemId() == 9) {
                        MusicUtils.shuffleAll(this, list);
                    }
                }
                break;
            }
            case 37: {
                onSearchRequested();
                break;
            }
            // Unregisters and nulls the quit receiver first so onDestroy, which follows finish,
            // skips it.
            case 44: {
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.exitApp((Context) this);
                finish();
                break;
            }
            case 8: {
                MusicUtils.togglePartyShuffle();
                break;
            }
            case 53: {
                i = new Intent();
                i.setClass(this, CreatePlaylist.class);
                startActivityForResult(i, 53);
                break;
            }
            case 50: {
                showDialog(50);
                break;
            }
            // The full equalizer screen takes precedence; otherwise the effects panel opens as
            // dialog 48.
            case 48:
                if (equalizerEnabled) {
                    i = new Intent();
                    i.setClass(this, EqualizerActivity.class);
                    startActivity(i);
                } else if (effectsPanelEnabled) {
                    showDialog(48);
                }
                break;
            // Sort choices are stored separately for genre and all-artist views, then the query is
            // re-run.
            case 57: {
                setSortOrder(item, "sorting_title");
                break;
            }
            case 60: {
                setSortOrder(item, "sorting_numalbums");
                break;
            }
            case 61: {
                setSortOrder(item, "sorting_numsongs");
                break;
            }
            // Toggles the check mark and stores the new reversed state for the current view before
            // re-querying.
            case 67: {
                item.setChecked(!item.isChecked());
                settings.setArtistSortingReversed(genreId != null ? true : false,
                        item.isChecked());
                queryArtists(adapter.getQueryHandler(), null);
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    // Handlers for PlaylistActionListener

    @Override
    public final void onPlaylistAction(int action, long playlistd) {
        // 12 enqueues the selected artist, 4 opens playlist creation and finishes in
        // onActivityResult code 4, and 3 adds the artist's songs to the existing playlist
        // playlistd.
        switch (action) {
            case 12: {
                enqueueArtist();
                break;
            }
            case 4: {
                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylist.class);
                startActivityForResult(intent, 4);
                break;
            }
            case 3: {
                long [] trackIds = genreId != null
                        ? MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId),
                                folderPath)
                        : MusicUtils.getSongListForArtist(this, artistId, folderPath);
                MusicUtils.addToPlaylist(this, trackIds, playlistd);
                break;
            }
        }
    }

    // Handler for ArtActionListener

    @Override
    public final void onArtAction(int action) {
        // Each art action starts a screen whose request code equals the action, so
        // onActivityResult handles them by the same number; 17 and 19 work without another screen.
        switch (action) {
            case 29: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                Intent intent = new Intent();
                intent.setClass(this, ArtistArtPickerActivity.class);                
                intent.putExtras(bundle);    
                startActivityForResult(intent, 29);
                break;
            }
            // Any image-providing app may answer; the picked URI comes back through
            // onActivityResult code 30.
            case 30: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.pick_art_app)), 30);
                break;
            }
            // Cases 31 and 45 open the same picker and differ only in the source extra they pass.
            case 31: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                bundle.putInt("source", 15421);

                Intent intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 31);
                break;
            }
            case 45: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);
                bundle.putInt("source", 35421);

                Intent intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 45);
                break;
            }
            case 74: {
                Bundle bundle = new Bundle();
                bundle.putString("artist", artistName);
                bundle.putLong("artistid", artistId);

                Intent intent = new Intent();
                intent.setClass(this, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 74);
                break;
            }
            // Runs ArtistArtPreloadTask for the selected artist, with an ArtistGridTask carrying
            // the same name and id as its callback.
            case 17: {
                ArtistArtPreloadTask task = new ArtistArtPreloadTask(this, artistId, artistName,
                        new ArtistGridTask(this, artistName, artistId));
                task.execute();
                break;
            }
            // Hands the artist to messageHandler as code 15427 at once, without opening another
            // screen.
            case 19: {
                Intent data = new Intent();
                data.putExtra("artist", artistName);
                data.putExtra("artistid", artistId);

                Message msg = messageHandler.obtainMessage(15427);
                msg.obj = data;
                messageHandler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Receives each finished query; a null adapter means onDestroy already ran, so a late result
     * is ignored.
     */
    public final void onQueryComplete(Cursor cursor) {
        if (adapter == null) {
            return;
        }
        // Track-row cursors from folder, album-artist or genre queries are collapsed into one row
        // per artist; a cursor already wrapped as ArtistSortCursor, such as one reused in
        // onCreate, is left alone so it is not wrapped twice.
        if (cursor != null
                && (folderPath != null || artistsWithAlbums || genreId != null)
                && !(cursor instanceof ArtistSortCursor)) {
                cursor = MusicUtils.sortArtistCursor(settings, genreId, cursor);
        }
        if (artPreloader != null) {
            artPreloader.loadCursor(cursor);
        }
        // Section headers are shown only with the default sort order for the current view.
        if (settings.isArtistSortingDefault(genreId != null)) {
            adapter.setSectionsEnabled(true);
        } else {
            adapter.setSectionsEnabled(false);
        }
        adapter.changeCursor(cursor);
        // With no cursor, the database error is shown and a retry message is sent one second
        // later; pendingTabSelect makes the next good result undo the error state.
        if (this.cursor == null) {
            MusicUtils.showDatabaseError(this);
            closeContextMenu();
            delayedHandler.sendEmptyMessageDelayed(0, 1000L);
            pendingTabSelect = true;
        } else {
            // Scroll restore happens once per instance, on the first good result.
            if (hasTabs && !selectionRestored) {
                gridView.setSelection(listScrollPosition);
                selectionRestored = true;
            }
            if (pendingTabSelect) {
                MusicUtils.hideDatabaseError(this);
                MusicUtils.updateButtonBar(this, R.id.artisttab);
                pendingTabSelect = false;
            }
            if (genreName != null) {
                setTitle(genreName);
            } else {
                setTitle(R.string.artists_title);
            }
        }
    }

    /**
     * With a handler the query runs asynchronously, returns null, and the result comes back
     * through the handler; with a null handler it runs here and returns the cursor, already
     * collapsed to one row per artist when rows are tracks.
     */
    Cursor queryArtists(AsyncQueryHandler handler, final String filterString) {
        Cursor ret = null;
        StringBuilder where = new StringBuilder();

        // Build where selection
        if (genreId == null) {
            if (folderPath == null) {
                if (!artistsWithAlbums) {
                    where.append(Audio.Media.ARTIST + " != ''");
                } else {
                    where.append(Audio.Media.ARTIST +
                            " IN (SELECT " + Audio.Media.ARTIST + " FROM album_info)" +
                            " AND " + Audio.Media.IS_MUSIC + "=1" +
                            " AND " + Audio.Media.ARTIST + " != ''");
                }
            } else {
                if (!artistsWithAlbums) {
                    where.append(Audio.Media.DATA + " LIKE ?" +
                            " AND " + Audio.Media.IS_MUSIC + "=1" +
                            " AND " + Audio.Media.ARTIST + " != ''");
                } else {
                    where.append(Audio.Media.DATA + " LIKE ?" +
                            " AND " + Audio.Media.ARTIST +
                            " IN (SELECT " + Audio.Media.ARTIST + " FROM album_info)" +
                            " AND " + Audio.Media.IS_MUSIC + "=1" +
                            " AND " + Audio.Media.ARTIST + " != ''");
                }
            }
        } else {
            if (folderPath == null) {
                if (!artistsWithAlbums) {
                    where.append(Audio.Media.ARTIST + " != ''");
                } else {
                    where.append(Audio.Media.ARTIST +
                            " IN (SELECT " + Audio.Media.ARTIST + " FROM album_info)" +
                            " AND " + Audio.Media.IS_MUSIC + "=1" +
                            " AND " + Audio.Media.ARTIST + " != ''");
                }
            } else {
                if (!artistsWithAlbums) {
                    where.append(Audio.Media.DATA + " LIKE ?" +
                            " AND " + Audio.Media.IS_MUSIC + "=1" +
                            " AND " + Audio.Media.ARTIST + " != ''");
                } else {
                    where.append(Audio.Media.DATA + " LIKE ?" +
                            " AND " + Audio.Media.ARTIST +
                            " IN (SELECT " + Audio.Media.ARTIST + " FROM album_info)" +
                            " AND " + Audio.Media.IS_MUSIC + "=1" +
                            " AND " + Audio.Media.ARTIST + " != ''");
                }
            }
        }
        String whereClause;
        String [] selectionArgs;
        // Each space-separated word becomes a key from MediaStore.Audio.keyFor, wrapped as "%key%"
        // and bound to its own ARTIST_KEY LIKE clause, so every word must match; the folder
        // argument, when present, takes slot 0 and shifts the words by one, e.g. "a b" with a
        // folder gives [folder/%, %key(a)%, %key(b)%].
        if (filterString != null) {
            // Build string array for new selection
            String [] keywords = filterString.split(" ");
            if (folderPath == null) {
                selectionArgs = new String[keywords.length];
            } else {
                selectionArgs = new String[keywords.length + 1];
                selectionArgs[0] = folderPath + "/%";
            }

            final Collator col = Collator.getInstance();
            col.setStrength(Collator.PRIMARY);

            // Append extra search conditions
            String likeString;
            for (int i = 0; i < keywords.length; i++) {
                likeString = MediaStore.Audio.keyFor(keywords[i]);

                // Escape LIKE wildcards in the key
                likeString = likeString.replace("\\", "\\\\");
                likeString = likeString.replace("%", "\\%");
                likeString = likeString.replace("_", "\\_");
                likeString = "%" + likeString + "%";

                if (folderPath == null) {
                    selectionArgs[i] = likeString;
                } else {
                    selectionArgs[i + 1] = likeString;
                }
            }
            for (int i = 0; i < keywords.length; i++) {
                where.append(" AND " + Audio.Media.ARTIST_KEY + " LIKE ? ESCAPE '\\'");
            }
            whereClause = where.toString();
        } else {
            whereClause = where.toString();
            if (folderPath != null) {
                selectionArgs = new String [] { folderPath + "/%" };
            } else {
                selectionArgs = null;
            }
        }

        // The artists table serves the plain case, with the sort order from settings; folder and
        // album-artist filters need the media table, sorted by artist then album key, and a genre
        // uses that genre's members URI sorted by artist key.
        if (genreId == null) {
            if (handler != null) {
                if (folderPath != null || artistsWithAlbums) {
                    handler.startQuery(0, null, Audio.Media.EXTERNAL_CONTENT_URI,
                            mediaProjection, whereClause, selectionArgs,
                            Audio.Media.ARTIST_KEY + "," + Audio.Media.ALBUM_KEY);
                } else {
                    String sortOrder = MusicUtils.getArtistSortOrder(settings,
                            genreId);
                    handler.startQuery(0, null, Audio.Artists.EXTERNAL_CONTENT_URI,
                            artistProjection, whereClause, selectionArgs, sortOrder);
                }
            } else { 
                if (folderPath != null || artistsWithAlbums) {
                    ret = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI,
                            mediaProjection, whereClause, selectionArgs,
                            Audio.Media.ARTIST_KEY + "," + Audio.Media.ALBUM_KEY);
                } else {
                    String sortOrder = MusicUtils.getArtistSortOrder(settings,
                            genreId);
                    ret = MusicUtils.query(this, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                            artistProjection, whereClause, selectionArgs,
                            sortOrder);
                }
            }
        } else {
            if (handler != null) {
                handler.startQuery(0, null, Audio.Genres.Members.getContentUri("external",
                        Long.parseLong(genreId)), mediaProjection, whereClause,
                        selectionArgs, Audio.Media.ARTIST_KEY);
            } else {
                ret = MusicUtils.query(this, Audio.Genres.Members.getContentUri("external",
                        Long.parseLong(genreId)), mediaProjection, whereClause, selectionArgs,
                        Audio.Media.ARTIST_KEY);
            }
        }
        // Rows of tracks (a genre, the music folder, album artists) become one row per artist.
        if (ret != null && (folderPath != null || artistsWithAlbums || genreId != null)) {
            ret = MusicUtils.sortArtistCursor(settings, genreId, ret);
        }
        return ret;
    }

    // Helper methods for menu callbacks

    private void setSortOrder(MenuItem item, String sortOrder) {
        // The choice is stored per view, the item checked, and the query re-run through the
        // adapter's handler.
        settings.setArtistSorting(genreId != null,
                sortOrder);
        item.setChecked(true);
        queryArtists(adapter.getQueryHandler(), null);        
    }

    private void saveScrollPosition() {
        // Only tabbed views keep a position; the static field lets the next instance restore it.
        if (hasTabs) {
            listScrollPosition = gridView.getFirstVisiblePosition();
        }
    }

    private void enqueueArtist() {
        // Enqueues the selected artist's songs, limited to the genre when one is set.
        long [] list = genreId != null
                ? MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId),
                        folderPath)
                : MusicUtils.getSongListForArtist(this, artistId, folderPath);
        MusicUtils.enqueue(this, list);
    }

    // Refreshes the art of the visible grid item showing the given artist
    static void updateArtistArt(ArtistGridBrowserActivity activity, String artist, long artistId) {
        // Scans only the cells now on screen, matching by artist id, and stops at the first match;
        // off-screen artists are not touched. A cache miss sets a null image with the default
        // drawable as background, and the holder is marked checked either way.
        if (activity.adapter != null) {
            int childCount = activity.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ArtistGridViewHolder holder = (ArtistGridViewHolder) activity.gridView.getChildAt(i).getTag();
                if (holder.artistId == artistId) {
                    ImageView artView = holder.playIcon;
                    Drawable art = ArtworkCache.getLargeDrawable(activity, Long.valueOf(artistId), artist,
                            activity.artSize, activity.artSize).drawable;
                    artView.setImageDrawable(art);
                    if (art != null) {
                        artView.setBackgroundDrawable(null);
                    } else {
                        artView.setBackgroundDrawable(activity.defaultArtDrawable);
                    }
                    holder.checked = true;
                    return;
                }
            }
        }
    }

    /**
     * count both picks the plural form and fills it in, so 1 and 3 can produce differently worded
     * messages.
     */
    static void showArtSuccess(ArtistGridBrowserActivity activity, int count) {
        Toast.makeText(activity,
                activity.getResources().getQuantityString(R.plurals.artistart_success, count, count),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Short toast confirming the artist picture was removed.
     */
    static void showArtCleared(ArtistGridBrowserActivity activity) {
        Toast.makeText(activity, activity.getResources().getString(R.string.artistart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Short toast reporting that setting artist art failed.
     */
    static void showArtFailure(ArtistGridBrowserActivity activity) {
        Toast.makeText(activity, activity.getResources().getString(R.string.artistart_failure),
                Toast.LENGTH_SHORT).show();
    }
}
