/*
 * Builds the album list from a MediaStore albums query whose WHERE clause comes from the intent's
 * filters, runs it through the adapter's AsyncQueryHandler and binds the result in init. onCreate
 * reads the filters and settings, binds the service and registers the media and quit receivers.
 * onResume and onPause register and unregister the art and meta receivers.
 * onRetainCustomNonConfigurationInstance hands the adapter and any pending delete dialog to the
 * next instance, which is why onDestroy then keeps the cursor open. A context menu press records
 * the selected album, and every later menu, dialog callback and activity result acts on it.
 */
package com.lorvirel.playerprolegacy.album;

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
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.BatchAlbumArtTask;
import com.lorvirel.playerprolegacy.dialogs.AlbumArtDialog;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.dialogs.SdcardDialog;
import com.lorvirel.playerprolegacy.dialogs.UpdateDialog;
import com.lorvirel.playerprolegacy.dialogs.WelcomeDialog;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

import java.util.ArrayList;

/**
 * The album list (mime type dir/albumlist): every album, or those of an artist, a genre or a
 * composer when the intent's extras name one, limited to the music folder when it is in use.
 */
public class AlbumBrowserActivity extends FragmentActivity implements
        OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener {

    /**
     * Every cursor from queryAlbums carries these columns; onCreateContextMenu and playAlbums read
     * _id, album and artist from it by name.
     */
    private static final String[] projection = new String[] {
            Audio.Albums._ID,
            Audio.Albums.ALBUM,
            Audio.Albums.ARTIST,
            Audio.Albums.NUMBER_OF_SONGS,
            Audio.Albums.FIRST_YEAR,
            Audio.Albums.LAST_YEAR
    };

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
     * The album of the last context menu press; it is saved in the instance state, so dialog and
     * activity results still find it after recreation.
     */
    long selectedAlbumId;
    private String selectedAlbumName;
    private String selectedArtistName;
    private boolean isUnknownAlbum;
    /**
     * Copied from the row holder's cancelled flag, which refreshAlbum sets when cached art is
     * shown; an unknown album leaves it as it was.
     */
    private boolean hasAlbumArt;

    boolean internetAllowed;
    /**
     * Either flag adds the effects entry to the options menu and is passed to MusicUtils for the
     * entries it handles; nothingPlaying removes save-now-playing.
     */
    boolean primaryFeatureEnabled;
    boolean secondaryFeatureEnabled;
    boolean nothingPlaying;
    /**
     * Set when a query fails, so the next successful init hides the database error and redraws the
     * button bar.
     */
    private boolean pendingTab;
    /**
     * True once this instance has handed its adapter on; onDestroy then leaves the cursor open.
     */
    private boolean retaining;
    /**
     * The static scroll position is applied once per instance, at the first bound cursor, so later
     * requeries do not move the list.
     */
    private boolean positionRestored;
    /**
     * These notice flags are read from the settings at creation, and onStart shows at most one of
     * them per start, in this order.
     */
    private boolean showQuickTour;
    private boolean showUpdateNotice;
    private boolean showSdcardWarning;

    /** Static, so the scroll position outlives the activity when the tabs recreate it. */
    private static int savedPosition;
    private static int savedOffset;

    /**
     * Pixel size used for both the width and the height of list art in refreshAlbum.
     */
    int artworkSize;
    Drawable defaultAlbumArt;
    ProgressDialog progressDialog;
    ListView albumListView;
    AlbumListAdapter adapter;
    Cursor albumCursor;
    NowPlayingViewIds nowPlayingView;
    private DeleteDialogController deleteTask;

    /**
     * mediaReceiver and quitReceiver live from onCreate to onDestroy, while artUpdateReceiver and
     * metaChangedReceiver are registered only between onResume and onPause.
     */
    private ServiceConnection serviceConnection = new AlbumServiceConnection(this);
    private ContextHolder serviceToken;
    ArtworkServiceConnection artworkFetcher = new ArtworkServiceConnection();

    private BroadcastReceiver metaChangedReceiver = new AlbumRefreshReceiver(this);
    private BroadcastReceiver mediaReceiver = new AlbumListUnmountReceiver(this);
    private BroadcastReceiver quitReceiver = new AlbumListFinishReceiver(this);
    private BroadcastReceiver artUpdateReceiver = new AlbumArtUpdateReceiver(this);
    /**
     * Gets the sendArtMessage codes, 11117 and 11118, each with an Intent naming the album in obj.
     */
    Handler artworkHandler = new AlbumMessageHandler(this);
    /**
     * Gets message 0 one second after a query yields no cursor; onPause drops all of its messages.
     */
    Handler rescanHandler = new AlbumUpdateHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        // Filters arrive as strings; queryAlbums parses artistId as a long, so a non-numeric id
        // throws there.
        artistId = intent.getStringExtra("artist");
        artistName = intent.getStringExtra("artistname");
        genreId = intent.getStringExtra("genre");
        genreName = intent.getStringExtra("genrename");
        composerName = intent.getStringExtra("composer");
        // Both default to true and are passed on to the screens opened from here.
        withSearch = intent.getBooleanExtra("withsearch", true);
        withSettings = intent.getBooleanExtra("withsettings", true);
        // Only the selection comes back from icicle; the filters are read from the intent again
        // each time.
        if (icicle != null) {
            selectedAlbumId = icicle.getLong("selectedalbumid");
            selectedAlbumName = icicle.getString("selectedalbumname");
            selectedArtistName = icicle.getString("selectedartistname");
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

        // The token is released in onDestroy.
        serviceToken = MusicUtils.bindToService(this, serviceConnection);
        registerReceiver(mediaReceiver, mediaFilter());
        registerReceiver(quitReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));

        PlayerProSettings settings = PlayerProSettings.createDeferred(this);
        SkinHelper skinHelper = new SkinHelper(this, settings);
        nowPlayingView = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_LIST);
        MusicUtils.updateButtonBar(this, R.id.albumtab);

        albumListView = (ListView) findViewById(android.R.id.list);
        albumListView.setOnCreateContextMenuListener(this);
        albumListView.setTextFilterEnabled(true);
        albumListView.setOnItemClickListener(new AlbumListItemClickListener(this));

        showQuickTour = settings.checkFirstAccess();
        showUpdateNotice = settings.checkVersionUpgrade();
        showSdcardWarning = settings.isSdcardWarning();

        defaultAlbumArt = skinHelper.getUnknownAlbumListIcon();
        // Filtering and dither are turned off for the placeholder, which refreshAlbum sets on
        // every row without art.
        defaultAlbumArt.setFilterBitmap(false);
        defaultAlbumArt.setDither(false);
        artworkSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        internetAllowed = settings.isAlbumAutoArtDownload();
        browseMode = settings.getAlbumClickAction();
        // folderPath stays null unless the music folder is switched on, and null means no folder
        // filter in queryAlbums.
        if (settings.isMusicFolderActivated()) {
            folderPath = settings.getMusicFolder();
        }
        lockOrientation(this, settings);

        // A retained adapter keeps its cursor across a configuration change, and a pending delete
        // dialog is handed to this instance.
        ArtworkPair retained = (ArtworkPair) getLastCustomNonConfigurationInstance();
        // retained is null on a fresh start; its key is the adapter and its value the delete
        // dialog controller.
        deleteTask = retained != null ? retained.value : null;
        if (deleteTask != null) {
            deleteTask.resume(this);
        }
        adapter = retained != null ? retained.key : null;
        // A fresh adapter starts the async query, and the result arrives through the adapter's
        // query handler.
        if (adapter == null) {
            adapter = new AlbumListAdapter(getApplication(), skinHelper, this, null,
                    new String[] {}, new int[] {});
            adapter.setSectionIndexEnabled(true);
            albumListView.setAdapter(adapter);
            // The working title shows until init sets the filter title.
            setTitle(R.string.working_albums);
            queryAlbums(this, adapter.getQueryHandler(), null);
        } else {
            adapter.setActivity(this);
            albumListView.setAdapter(adapter);
            // A retained cursor is reused as it is, with no new query.
            albumCursor = adapter.getCursor();
            if (albumCursor != null) {
                init(albumCursor);
            } else {
                queryAlbums(this, adapter.getQueryHandler(), null);
            }
        }
    }

    /** Media scanner, unmount and tag changes, which carry a file: Uri. */
    static IntentFilter mediaFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction("ACTION_MEDIA_TAG_MODIFIED");
        // Without a data scheme the filter would reject every intent that carries data, so none of
        // these broadcasts would arrive.
        filter.addDataScheme("file");
        return filter;
    }

    static void lockOrientation(FragmentActivity activity, PlayerProSettings settings) {
        String lock = settings.getLockOrientation();
        // Any other value, null included, leaves the requested orientation unchanged.
        if ("lock_portrait".equals(lock)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("lock_landscape".equals(lock)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** The screen's title: the filter it shows, or "Albums". */
    static String title(Context context, String artistName, String genreName, String composer) {
        // The first non-null name wins, artist before genre before composer; for example, with
        // both an artist and a genre the artist's display name is shown.
        if (artistName != null) {
            return MusicUtils.getArtistDisplayName(context, artistName);
        } else if (genreName != null) {
            return genreName;
        } else if (composer != null) {
            return composer;
        }
        return context.getString(R.string.albums_title);
    }

    /** Binds a finished query; a null cursor shows the database error and retries in a second. */
    void init(Cursor cursor) {
        // onDestroy sets adapter to null, so a query result that arrives afterwards is dropped
        // here.
        if (adapter == null) {
            return;
        }
        adapter.changeCursor(cursor);
        // A null albumCursor counts as a failed query: the error shows, any open context menu
        // closes, message 0 goes to rescanHandler after 1000 ms, and pendingTab marks that the
        // next success must undo this.
        if (albumCursor == null) {
            MusicUtils.showDatabaseError(this);
            closeContextMenu();
            rescanHandler.sendEmptyMessageDelayed(0, 1000);
            pendingTab = true;
        } else {
            if (!positionRestored) {
                // savedPosition and savedOffset come from the last saveScrollPosition, in this or
                // an earlier instance.
                albumListView.setSelectionFromTop(savedPosition, savedOffset);
                positionRestored = true;
            }
            if (pendingTab) {
                MusicUtils.hideDatabaseError(this);
                MusicUtils.updateButtonBar(this, R.id.albumtab);
                pendingTab = false;
            }
            setTitle(title(this, artistName, genreName, composerName));
        }
    }

    /**
     * Queries with the activity's own filters.
     */
    static Cursor queryAlbums(AlbumBrowserActivity activity, AsyncQueryHandler handler, String filter) {
        return queryAlbums(activity, handler, filter, activity.artistId, activity.genreId,
                activity.composerName, activity.folderPath);
    }

    /**
     * The albums of the artist (when given) that have music in the genre, by the composer and in
     * the folder (each when given), whose album or artist matches every word of the filter. With a
     * handler the query runs on it and null is returned; without one the cursor is returned.
     */
    static Cursor queryAlbums(Context context, AsyncQueryHandler handler, String filter,
            String artistId, String genreId, String composer, String folder) {
        // Albums with an empty name are always left out.
        StringBuilder where = new StringBuilder(Audio.Albums.ALBUM + " != ''");
        ArrayList<String> args = new ArrayList<String>();
        // The audio_meta subquery is built only when a track-level filter is given, with each
        // filter ANDed inside it; for example, genre 7 and folder /music give is_music=1 AND _id
        // IN (... genre_id=?) AND _data LIKE ?, with args 7 and /music/%.
        if (genreId != null || composer != null || folder != null) {
            where.append(" AND " + Audio.Albums._ID + " IN (SELECT album_id FROM audio_meta WHERE is_music=1");
            if (genreId != null) {
                where.append(" AND _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id=?)");
                args.add(genreId);
            }
            if (composer != null) {
                where.append(" AND composer=?");
                args.add(composer);
            }
            if (folder != null) {
                where.append(" AND _data LIKE ?");
                // Matches files anywhere below the folder; for example, /music/% takes both
                // /music/a.mp3 and /music/x/b.mp3.
                args.add(folder + "/%");
            }
            where.append(")");
        }
        if (filter != null) {
            // Each word is matched, as a key, against the album's and the artist's keys.
            for (String word : filter.split(" ")) {
                // keyFor turns the word into the same form the provider uses for its key columns,
                // so the match is made against keys rather than raw text.
                String key = MediaStore.Audio.keyFor(word);
                // Backslash is escaped first, so the backslashes added for % and _ are not
                // doubled; for example, the key a_b becomes %a\_b%, which ESCAPE '\' reads as a
                // literal underscore.
                key = "%" + key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
                where.append(" AND (" + Audio.Albums.ALBUM_KEY + " LIKE ? ESCAPE '\\' OR "
                        + Audio.Albums.ARTIST_KEY + " LIKE ? ESCAPE '\\')");
                args.add(key);
                args.add(key);
            }
        }
        // With an artist, the artist's album Uri is queried instead, so the artist filter needs no
        // WHERE clause.
        Uri uri = artistId != null
                ? Audio.Artists.Albums.getContentUri("external", Long.parseLong(artistId))
                : Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] whereArgs = args.toArray(new String[args.size()]);
        if (handler != null) {
            // Token 0 and no cookie; the cursor arrives in the handler's onQueryComplete.
            handler.startQuery(0, null, uri, projection, where.toString(), whereArgs,
                    Audio.Albums.DEFAULT_SORT_ORDER);
            return null;
        }
        return MusicUtils.query(context, uri, projection, where.toString(), whereArgs,
                Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /** The album's tracks within the screen's filters. */
    private long[] getSongList(long albumId) {
        return MusicUtils.getSongListForAlbum(this, albumId, artistId, genreId, composerName,
                folderPath);
    }

    /** Shows the current art of the visible row of the album. */
    static void refreshAlbum(AlbumBrowserActivity activity, Long albumId) {
        if (activity.adapter == null) {
            return;
        }
        // Only rows currently attached to the list are searched; when the album's row is off
        // screen nothing changes.
        int childCount = activity.albumListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LoadState holder = (LoadState) activity.albumListView.getChildAt(i).getTag();
            if (holder.timestamp == albumId) {
                Drawable art = ArtworkCache.getIdDrawableCached(activity, albumId,
                        activity.artworkSize, activity.artworkSize, false).drawable;
                holder.albumArt.setImageDrawable(art != null ? art : activity.defaultAlbumArt);
                // cancelled records whether real art is shown; onCreateContextMenu reads it as
                // hasAlbumArt.
                holder.cancelled = art != null;
                return;
            }
        }
    }

    /** The art was cleared: says so and queries the albums again. */
    static void reloadAlbums(AlbumBrowserActivity activity) {
        Toast.makeText(activity, R.string.albumart_cleared, Toast.LENGTH_SHORT).show();
        // After onDestroy the adapter is null, so a late call only shows the toast.
        if (activity.adapter != null) {
            queryAlbums(activity, activity.adapter.getQueryHandler(), null);
        }
    }

    static void updateProgress(AlbumBrowserActivity activity, int count) {
        // count both picks the plural form and fills its format argument.
        Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.albumart_success,
                count, count), Toast.LENGTH_SHORT).show();
    }

    static void onOperationFinished(AlbumBrowserActivity activity) {
        Toast.makeText(activity, R.string.albumart_failure, Toast.LENGTH_SHORT).show();
    }

    /** Sends message code to the art handler for the selected album. */
    private void sendArtMessage(int code) {
        Intent data = new Intent();
        // The name and id are copied into the Intent now, so a later context menu press on another
        // row does not change what this message refers to.
        data.putExtra("album", selectedAlbumName);
        data.putExtra("albumid", selectedAlbumId);
        Message msg = artworkHandler.obtainMessage(code);
        msg.obj = data;
        artworkHandler.sendMessage(msg);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // Reads the row under the press from albumCursor, so albumCursor must be the cursor the
        // list shows.
        albumCursor.moveToPosition(info.position);
        selectedAlbumId = albumCursor.getLong(albumCursor.getColumnIndexOrThrow(Audio.Albums._ID));
        selectedAlbumName = albumCursor.getString(albumCursor.getColumnIndexOrThrow(Audio.Albums.ALBUM));
        selectedArtistName = albumCursor.getString(albumCursor.getColumnIndexOrThrow(Audio.Albums.ARTIST));
        isUnknownAlbum = MusicUtils.isUnknown(selectedAlbumName);
        if (!isUnknownAlbum) {
            // Whether the row shows art decides what the art dialog offers.
            LoadState holder = (LoadState) info.targetView.getTag();
            hasAlbumArt = holder.cancelled;
        }
        addContextMenu(this, menu, browseMode, selectedAlbumName);
    }

    /**
     * The context menu the album screens share: the entry that a tap already performs is left out,
     * and an unknown album offers no info, art or search.
     */
    static void addContextMenu(Context context, ContextMenu menu, String browseMode, String albumName) {
        // The ids here must match the cases of onContextItemSelected and onAlbumItemSelected; for
        // example, browseMode "play" drops id 5 and keeps 12 and 27.
        if (!"play".equals(browseMode)) {
            menu.add(0, 5, 0, R.string.play_selection);
        }
        if (!"enqueue".equals(browseMode)) {
            menu.add(0, 12, 0, R.string.enqueue);
        }
        // Shuffle, add to playlist, edit and delete are always offered.
        menu.add(0, 39, 0, R.string.shuffle);
        if (!"browse_tracks".equals(browseMode)) {
            menu.add(0, 27, 0, R.string.browse);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist);
        boolean unknown = MusicUtils.isUnknown(albumName);
        if (unknown) {
            menu.setHeaderTitle(context.getString(R.string.unknown_album_name));
        } else {
            menu.setHeaderTitle(albumName);
            menu.add(0, 16, 0, R.string.get_album_info);
            menu.add(0, 40, 0, R.string.manage_album_art);
        }
        menu.add(0, 36, 0, R.string.edit_item);
        if (!unknown) {
            menu.add(0, 37, 0, R.string.search_title);
        }
        menu.add(0, 10, 0, R.string.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Every track list here is built with the screen's filters passed along, not for the
            // whole album alone.
            case 5:
                MusicUtils.playAll(this, getSongList(selectedAlbumId), 0);
                return true;
            case 12:
                MusicUtils.enqueue(this, getSongList(selectedAlbumId));
                return true;
            case 39:
                MusicUtils.shuffleAll(this, getSongList(selectedAlbumId));
                return true;
            case 27:
                // Browse passes on the same filters and this screen's search and settings choices.
                MusicUtils.playAlbum(this, "browse_tracks", selectedAlbumId, artistId, artistName,
                        genreId, genreName, composerName, withSearch, withSettings);
                return true;
            case 36:
                Intent intent = new Intent();
                intent.setClass(this, EditActivity.class);
                intent.putExtra("trackids", getSongList(selectedAlbumId));
                intent.putExtra("trackalbum", selectedAlbumName);
                intent.putExtra("albumid", selectedAlbumId);
                // The editor's result comes back under 36, which the default branch of
                // onActivityResult hands to MusicUtils.onBrowserResult.
                startActivityForResult(intent, 36);
                return true;
            case 10:
                // With a genre filter, the confirmation names the genre as well.
                String desc = genreName != null
                        ? String.format(getString(R.string.delete_album_genre_desc), selectedAlbumName, genreName)
                        : String.format(getString(R.string.delete_album_desc), selectedAlbumName);
                // Made before showDialog, since onCreateDialog hands it to MusicUtils.createDialog.
                deleteTask = new DeleteDialogController(desc, getSongList(selectedAlbumId), this);
                showDialog(10);
                return true;
        }
        // Ids not handled above go to the shared handler first, then to the platform.
        return onAlbumItemSelected(this, item.getItemId(), selectedAlbumId, selectedAlbumName,
                selectedArtistName, hasAlbumArt) || super.onContextItemSelected(item);
    }

    /**
     * The context menu entries of the album screens that need the album alone: add to a playlist
     * (1), the album's info (16), its art (40) and a search for it (37). False for other entries.
     */
    static boolean onAlbumItemSelected(FragmentActivity activity, int itemId, long albumId,
            String albumName, String artistName, boolean hasAlbumArt) {
        Intent intent;
        switch (itemId) {
            case 1:
                // The dialog is given no album; onPlaylistAction applies the choice to
                // selectedAlbumId.
                PlaylistPickerDialog.newInstance().show(activity.getSupportFragmentManager(),
                        "AddToPlaylistFragment");
                return true;
            case 16:
                intent = new Intent();
                intent.setClass(activity, AlbumGetInfoActivity.class);
                intent.putExtra("album", albumName);
                intent.putExtra("artist", artistName);
                intent.putExtra("albumid", albumId);
                activity.startActivity(intent);
                return true;
            case 40:
                // The dialog is told whether art is shown, and its choice comes back through
                // onArtAction.
                AlbumArtDialog.newInstance(hasAlbumArt).show(activity.getSupportFragmentManager(),
                        "ManageArtworkFragment");
                return true;
            case 37:
                intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, albumName);
                // An unknown artist name is not sent, so the album name alone narrows the search.
                if (!MusicUtils.isUnknown(artistName)) {
                    intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artistName);
                }
                intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, Audio.Albums.ENTRY_CONTENT_TYPE);
                intent.putExtra(SearchManager.QUERY, albumName);
                activity.startActivity(Intent.createChooser(intent,
                        activity.getString(R.string.mediasearch, albumName)));
                return true;
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // deleteTask must be set before showDialog(10); after recreation it is the retained
        // controller.
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Effects show when either feature flag is on.
        addOptionsMenu(menu, withSettings, primaryFeatureEnabled || secondaryFeatureEnabled,
                withSearch, nothingPlaying);
        return true;
    }

    /** The options menu the album screens share. */
    static void addOptionsMenu(Menu menu, boolean withSettings, boolean withEffects,
            boolean withSearch, boolean nothingPlaying) {
        MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all), R.drawable.ic_menu_play_clip);
        MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all), R.drawable.ic_menu_shuffle);
        menu.add(0, 8, 0, R.string.party_shuffle);
        if (withSettings) {
            MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
        }
        if (withEffects) {
            MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel), R.drawable.ic_menu_eq);
        }
        if (withSearch) {
            MusicUtils.setMenuIcon(menu.add(0, 37, 0, R.string.search_title), R.drawable.ic_menu_search);
        }
        // Save now playing appears only while something plays; clear now playing is always
        // offered.
        if (!nothingPlaying) {
            MusicUtils.setMenuIcon(menu.add(0, 53, 0, R.string.save_now_playing), R.drawable.ic_menu_save);
        }
        MusicUtils.setMenuIcon(menu.add(0, 54, 0, R.string.clear_now_playing),
                R.drawable.ic_menu_clear_playlist);
        MusicUtils.setMenuIcon(menu.add(0, 50, 0, R.string.sleep_timer_title), R.drawable.ic_menu_more);
        MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit), R.drawable.ic_menu_close_clear_cancel);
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
                // Every listed album in list order, each limited to the screen's filters
                playAlbums(this, albumCursor, item.getItemId() == 9, artistId, genreId, composerName,
                        folderPath);
                break;
            case 44:
                // Unregistered first, so that onDestroy does not unregister it twice.
                unregisterReceiver(quitReceiver);
                // Null marks the receiver as already gone for the check in onDestroy.
                quitReceiver = null;
                MusicUtils.exitApp(this);
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                // Party shuffle, settings, effects, search, save, clear and sleep timer all land
                // here, with the feature flags passed along.
                return MusicUtils.onBrowserOptionSelected(this, item.getItemId(), primaryFeatureEnabled,
                        secondaryFeatureEnabled) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Plays, or shuffles, the tracks of every album of the cursor in its order, each within the
     * filters given; nothing without albums.
     */
    static void playAlbums(Context context, Cursor cursor, boolean shuffle, String artistId,
            String genreId, String composer, String folder) {
        // An empty or missing album list returns before anything is played or shuffled.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        long[] albums = new long[cursor.getCount()];
        // The loop leaves the cursor past its last row, so callers that share it must reposition
        // it before reading.
        cursor.moveToFirst();
        int column = cursor.getColumnIndexOrThrow(Audio.Albums._ID);
        int i = 0;
        do {
            albums[i++] = cursor.getLong(column);
        } while (cursor.moveToNext());
        // For example, albums 3 and 9 in that order give 3's tracks followed by 9's.
        long[] list = MusicUtils.getSongListForAlbums(context, albums, artistId, genreId, composer, folder);
        if (shuffle) {
            MusicUtils.shuffleAll(context, list);
        } else {
            MusicUtils.playAll(context, list, 0);
        }
    }

    @Override
    public void onPlaylistAction(int action, long playlistId) {
        // 12 enqueues the album, 4 asks CreatePlaylist for a new playlist whose result arrives
        // under 4, and 3 adds to the chosen playlistId; other actions are ignored.
        switch (action) {
            case 12:
                MusicUtils.enqueue(this, getSongList(selectedAlbumId));
                break;
            case 4:
                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylist.class);
                startActivityForResult(intent, 4);
                break;
            case 3:
                MusicUtils.addToPlaylist(this, getSongList(selectedAlbumId), playlistId);
                break;
        }
    }

    @Override
    public void onArtAction(int action) {
        switch (action) {
            case 13:
                // internetAllowed, read from the auto-download setting, is passed on, and
                // AlbumOperationTask gets the outcome for this album.
                new BatchAlbumArtTask(this, selectedAlbumName, selectedArtistName, null, null, null,
                        selectedAlbumId, internetAllowed,
                        new AlbumOperationTask(this, selectedAlbumName, selectedAlbumId)).execute();
                break;
            case 14:
                // The art handler gets 11117 with the album; 11118 is sent instead after a picker
                // reports success.
                sendArtMessage(11117);
                break;
            default:
                // Every other action goes to pickArt, which starts nothing for one it does not
                // know.
                pickArt(this, action, selectedAlbumId, selectedAlbumName, selectedArtistName);
        }
    }

    /**
     * Starts what the art dialog of the album screens asks for the album: the art search (32), an
     * image from the gallery (33), the art in its tracks' tags (34) or in its folder (35), or the
     * cropper (73). Each answers in onActivityResult under its action.
     */
    public static void pickArt(FragmentActivity activity, int action, long albumId, String albumName,
            String artistName) {
        Intent intent = new Intent();
        switch (action) {
            case 32:
                intent.setClass(activity, AlbumArtPickerActivity.class);
                intent.putExtra("album", albumName);
                intent.putExtra("artist", artistName);
                intent.putExtra("albumid", albumId);
                activity.startActivityForResult(intent, 32);
                break;
            case 33:
                // Any app that returns image content can answer; the chosen Uri arrives in
                // onActivityResult under 33.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(Intent.createChooser(intent,
                        activity.getString(R.string.pick_art_app)), 33);
                break;
            case 34:
            case 35:
                // The source: the tags of the album's tracks, or its folder
                intent.setClass(activity, ArtPickerActivity.class);
                intent.putExtra("album", albumName);
                intent.putExtra("albumid", albumId);
                // The request code stays the action, 34 or 35, and onActivityResult handles both
                // alike.
                intent.putExtra("source", action == 34 ? 15421 : 25421);
                activity.startActivityForResult(intent, action);
                break;
            case 73:
                intent.setClass(activity, ArtCropperActivity.class);
                intent.putExtra("album", albumName);
                intent.putExtra("artist", artistName);
                intent.putExtra("albumid", albumId);
                activity.startActivityForResult(intent, 73);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryAlbums(this, adapter.getQueryHandler(), null);
                }
                break;
            case 4:
                // The new playlist's id is the last segment of the returned Uri; for example,
                // .../playlists/42 gives 42.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    MusicUtils.addToPlaylist(this, getSongList(selectedAlbumId),
                            Long.parseLong(data.getData().getLastPathSegment()));
                }
                break;
            case 33:
                if (resultCode == RESULT_OK) {
                    // The dialog cannot be cancelled while the art is saved; onDestroy dismisses
                    // it if the screen goes first.
                    progressDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_saving_album_art), true, false);
                    // The picked image Uri is loaded for the album selected when the picker was
                    // opened.
                    new AlbumArtLoadTask(this, null, selectedAlbumName, selectedAlbumId,
                            data.getData(), new AlbumDialogCallback(this, (byte) 0)).execute();
                }
                break;
            case 32:
            case 34:
            case 35:
            case 73:
                // The pickers and the cropper tell through "success" whether the art changed.
                if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                    // The art handler is told only on success, with the album taken from the
                    // selection at this moment.
                    sendArtMessage(11118);
                }
                break;
            default:
                MusicUtils.onBrowserResult(this, R.id.albumtab, requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the selection is saved; the filters come from the intent and the scroll position
        // lives in statics.
        outState.putLong("selectedalbumid", selectedAlbumId);
        outState.putString("selectedalbumname", selectedAlbumName);
        outState.putString("selectedartistname", selectedArtistName);
        outState.putBoolean("isunknownalbum", isUnknownAlbum);
        outState.putBoolean("hasalbumart", hasAlbumArt);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The next instance takes over the adapter's cursor, so onDestroy leaves it open.
        retaining = true;
        // The adapter goes in as the key and the delete controller as the value, which is how
        // onCreate reads them back.
        return new ArtworkPair(adapter, deleteTask);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // At most one notice per start.
        if (showQuickTour) {
            // Each flag is cleared before its dialog shows, so the next start of this instance
            // shows the next notice; for example, the tour now and the update notice on the next
            // start.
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
        resumeBrowser(this, R.id.albumtab, artUpdateReceiver, metaChangedReceiver);
    }

    /**
     * Registers a browser's receivers of art updates (ALBUM_ART_UPDATE) and of the playing track
     * and queue, refreshes the playing state and the now-playing bar through the latter at once
     * rather than at the next broadcast, and selects the browser's tab.
     */
    public static void resumeBrowser(FragmentActivity activity, int tabId,
            BroadcastReceiver artUpdateReceiver, BroadcastReceiver metaChangedReceiver) {
        activity.registerReceiver(artUpdateReceiver, new IntentFilter("ALBUM_ART_UPDATE"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.queuechanged");
        activity.registerReceiver(metaChangedReceiver, filter);
        // Called directly with a null context and intent, so the receiver must not read either.
        metaChangedReceiver.onReceive(null, null);
        MusicUtils.selectTab(activity, tabId);
    }

    @Override
    public void onPause() {
        unregisterReceiver(metaChangedReceiver);
        unregisterReceiver(artUpdateReceiver);
        // No retry and no art message runs while the screen is not in front.
        rescanHandler.removeCallbacksAndMessages(null);
        artworkHandler.removeCallbacksAndMessages(null);
        saveScrollPosition();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        saveScrollPosition();
        MusicUtils.unbindFromService(serviceToken);
        artworkFetcher.release(this);
        // adapter is null when onDestroy has already run, so the cursor is closed at most once.
        if (!retaining && adapter != null) {
            adapter.changeCursor(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The controller is detached from this instance; a retained one is resumed by the next
        // instance in onCreate.
        if (deleteTask != null) {
            deleteTask.detach();
        }
        // With the adapter null, late query results, refreshAlbum and reloadAlbums all return
        // early.
        albumListView.setAdapter(null);
        adapter = null;
        unregisterReceiver(mediaReceiver);
        // Null when Quit has already unregistered it.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }

    private void saveScrollPosition() {
        if (albumListView != null) {
            savedPosition = albumListView.getFirstVisiblePosition();
            // The offset is the first visible row's top, negative when that row is partly scrolled
            // off; with no rows the old offset stays.
            View child = albumListView.getChildAt(0);
            if (child != null) {
                savedOffset = child.getTop();
            }
        }
    }
}
