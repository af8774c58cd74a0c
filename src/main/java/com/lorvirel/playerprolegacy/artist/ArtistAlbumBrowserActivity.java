/*
 * Browses the media store's artists as an expandable list whose children are each artist's albums,
 * optionally narrowed to tracks under a chosen music folder. The artist query runs asynchronously
 * through the adapter's query handler and is bound in setArtistCursor, while album children are
 * read synchronously by queryArtistAlbums. The context menu records the pressed row in fields that
 * every later action reads: play, playlist, edit, delete, art dialogs and their results. These
 * fields are saved in the instance state. Art changes arrive as broadcasts, handler messages or
 * task callbacks and reach only visible rows, through visibleRow.
 */
package com.lorvirel.playerprolegacy.artist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.album.AlbumArtPickerActivity;
import com.lorvirel.playerprolegacy.album.AlbumGetInfoActivity;
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtistArtPreloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtistArtSetTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.BatchAlbumArtTask;
import com.lorvirel.playerprolegacy.dialogs.AlbumArtDialog;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.ArtistArtDialog;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.dialogs.SdcardDialog;
import com.lorvirel.playerprolegacy.dialogs.UpdateDialog;
import com.lorvirel.playerprolegacy.dialogs.WelcomeDialog;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

/**
 * The artists (mime type dir/artistalbum), each expandable into its albums; a tap on an album
 * runs the album click action. The row the context menu was opened on is kept in fields:
 * selectedArtistId is -1 for an album row and editedAlbumId -1 for an artist row.
 */
public class ArtistAlbumBrowserActivity extends FragmentActivity implements
        View.OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener {

    /**
     * Columns read when the artists table is queried directly, that is when no music folder is
     * set.
     */
    private static final String[] artistProjection = new String[] {
            Audio.Artists._ID,
            Audio.Artists.ARTIST,
            Audio.Artists.NUMBER_OF_ALBUMS,
            Audio.Artists.NUMBER_OF_TRACKS
    };
    /** Track rows of the music folder, read as artist rows (see ArtistSortCursor). */
    private static final String[] trackProjection = new String[] {
            Audio.Media.ARTIST_ID + " AS " + Audio.Artists._ID,
            Audio.Media.ARTIST,
            Audio.Media.ALBUM_ID
    };
    /**
     * Package-visible; queryArtistAlbums requests these columns and onCreateContextMenu reads the
     * album title and artist from them.
     */
    static final String[] albumProjection = new String[] {
            Audio.Albums._ID,
            Audio.Albums.ALBUM,
            Audio.Albums.ARTIST,
            Audio.Albums.NUMBER_OF_SONGS,
            Audio.Albums.FIRST_YEAR,
            Audio.Albums.LAST_YEAR
    };

    /**
     * Static, so the scroll position outlives this instance: saveScrollPosition writes it on pause
     * and destroy, and the next instance restores it once in setArtistCursor.
     */
    private static int savedPosition;
    /**
     * Pixel top of the first visible row, zero or negative when that row is partly scrolled off;
     * passed as the offset to setSelectionFromTop.
     */
    private static int savedOffset;

    // The artist group of the last album tapped, as ArtistAlbumClickListener sets them
    long selectedChildId;
    long albumId;
    String albumArtist;

    // The row of the context menu
    private long selectedArtistId;
    private String selectedArtistName;
    /**
     * Set to -1 while an artist row is selected, and still sent as the album id by sendArtMessage
     * in that case.
     */
    long editedAlbumId;
    private String selectedAlbumName;
    private String selectedAlbumArtist;
    /**
     * Group artist id of the selected album row, used to narrow the album's songs to that artist
     * in getSongList and the browse action.
     */
    private long artistIdForAlbum;
    /**
     * Whether the selected row's name is the unknown placeholder; such rows get no info, art or
     * search items.
     */
    private boolean isUnknown;
    /**
     * Copied from the pressed row's holder and passed to both art dialogs.
     */
    private boolean hasArt;

    String clickAction;
    /**
     * Root of the music folder when that setting is active, else null; every query and song list
     * here is narrowed by it.
     */
    String folderPath;
    boolean hasEqualizer;
    boolean hasEffectsPanel;
    boolean hideSaveNowPlaying;
    /**
     * Read once in onCreate; artistArtShown decides whether the artist art item is offered in the
     * context menu.
     */
    boolean artistArtShown;
    boolean artistArtFetched;
    /**
     * Passed to BatchAlbumArtTask when album art is fetched from the context menu.
     */
    boolean albumArtFetched;
    int artSize;
    Drawable defaultArtistArt;
    Drawable defaultAlbumArt;
    /**
     * Shown while a picked image is saved (request codes 30 and 33) and dismissed in onDestroy if
     * still up.
     */
    ProgressDialog progressDialog;
    ExpandableListView listView;
    ArtistAlbumAdapter adapter;
    /**
     * The artist (group) cursor; setArtistCursor tests it to choose between the error path and the
     * loaded path, and the menu handlers read group rows from it by position.
     */
    Cursor albumCursor;
    NowPlayingViewIds serviceListener;
    private PlayerProSettings settings;
    /**
     * Pending delete confirmation; created before showDialog(10) so onCreateDialog can hand it to
     * MusicUtils.createDialog, and carried across configuration changes in ArtistAlbumState.
     */
    private DeleteDialogController deleteTask;
    /**
     * Set when the adapter is handed to the next instance, so onDestroy leaves its cursor open.
     */
    private boolean retaining;
    /**
     * True after a database error, so the next successful load hides the error and redraws the tab
     * bar.
     */
    private boolean pendingTab;
    /**
     * Keeps the saved scroll position from being applied again on later requeries of the same
     * instance.
     */
    private boolean positionRestored;
    private boolean showQuickTour;
    private boolean showUpdateNotice;
    private boolean showSdcardWarning;

    private ServiceConnection serviceConnection = new ArtistServiceConnection(this);
    private ContextHolder serviceToken;
    ArtworkServiceConnection artworkFetcher = new ArtworkServiceConnection();
    private BroadcastReceiver metaChangedReceiver = new ArtistAlbumMetaReceiver(this);
    private BroadcastReceiver mediaReceiver = new ArtistMediaReceiver(this);
    private BroadcastReceiver quitReceiver = new ArtistFinishReceiver(this);
    private BroadcastReceiver artUpdateReceiver = new ArtistArtUpdateReceiver(this);
    /**
     * Receives the art message codes from sendArtMessage and from ArtistAlbumSaveCallback.
     */
    Handler artworkHandler = new ArtistAlbumMessageHandler(this);
    /**
     * Gets the retry message one second after a failed artist load; its pending messages are
     * cleared in onPause.
     */
    Handler rescanHandler = new ArtistAlbumRefreshHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Restores the context-menu row, so a dialog or picker result that arrives after
        // recreation still targets it.
        if (icicle != null) {
            selectedArtistId = icicle.getLong("selectedartistid");
            selectedArtistName = icicle.getString("selectedartistname");
            editedAlbumId = icicle.getLong("selectedalbumid");
            selectedAlbumName = icicle.getString("selectedalbumname");
            selectedAlbumArtist = icicle.getString("selectedalbumartist");
            artistIdForAlbum = icicle.getLong("selectedartistidforalbum");
            isUnknown = icicle.getBoolean("isunknown");
            hasArt = icicle.getBoolean("hasart");
        }
        // Window features are requested before the skin installs the layout, since Android rejects
        // them once content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (getIntent().getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Bound for the activity's lifetime; the token is released in onDestroy.
        serviceToken = MusicUtils.bindToService(this, serviceConnection);
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction("ACTION_MEDIA_TAG_MODIFIED");
        // The file scheme is required because these media broadcasts carry a file Uri, and a
        // filter without a data scheme would not match them.
        mediaFilter.addDataScheme("file");
        // Media and quit receivers stay registered until onDestroy, unlike the art and meta
        // receivers, which follow onResume and onPause.
        registerReceiver(mediaReceiver, mediaFilter);
        registerReceiver(quitReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));

        settings = PlayerProSettings.createImmediate(this);
        SkinHelper skinHelper = new SkinHelper(this, settings);
        // The list is looked up after this call, which installs the layout for the expandable list
        // picker.
        serviceListener = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_EXPANDABLE_LIST);
        MusicUtils.updateButtonBar(this, R.id.artisttab);
        listView = (ExpandableListView) findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(true);
        // A tap on an album child goes to ArtistAlbumClickListener; groups keep the default expand
        // and collapse on tap.
        listView.setOnChildClickListener(new ArtistAlbumClickListener(this));
        listView.setGroupIndicator(null);

        // Each of these three flags yields at most one dialog, shown by onStart.
        showQuickTour = settings.checkFirstAccess();
        showUpdateNotice = settings.checkVersionUpgrade();
        showSdcardWarning = settings.isSdcardWarning();
        clickAction = settings.getAlbumClickAction();
        if (settings.isMusicFolderActivated()) {
            folderPath = settings.getMusicFolder();
        }
        // Square size in pixels for every art lookup in this class.
        artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        defaultArtistArt = skinHelper.getUnknownArtistListIcon();
        defaultAlbumArt = skinHelper.getUnknownAlbumListIcon();
        artistArtShown = settings.isDisplayArtistArt();
        artistArtFetched = settings.isArtistAutoArtDownload();
        albumArtFetched = settings.isAlbumAutoArtDownload();
        // Any other value leaves the orientation to the system.
        String lock = settings.getLockOrientation();
        if ("lock_portrait".equals(lock)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("lock_landscape".equals(lock)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Non-null only after a configuration change; reusing its adapter keeps the loaded cursor
        // and avoids a requery.
        ArtistAlbumState retained = (ArtistAlbumState) getLastCustomNonConfigurationInstance();
        deleteTask = retained != null ? retained.deleteTask : null;
        if (deleteTask != null) {
            // Reattaches the in-progress delete to this instance.
            deleteTask.resume(this);
        }
        adapter = retained != null ? retained.adapter : null;
        // First start: the title shows the working text until setArtistCursor sets the artists
        // title.
        if (adapter == null) {
            adapter = new ArtistAlbumAdapter(getApplication(), skinHelper, this);
            listView.setAdapter(adapter);
            setTitle(R.string.working_artists);
            queryAlbums(adapter.getQueryHandler(), null);
        } else {
            // The reused adapter still refers to the old activity until it is pointed here.
            adapter.setActivity(this);
            listView.setAdapter(adapter);
            albumCursor = adapter.getCursor();
            // The cursor can still be null if the earlier query had not finished; the query is
            // then started again.
            if (albumCursor != null) {
                setArtistCursor(albumCursor);
            } else {
                queryAlbums(adapter.getQueryHandler(), null);
            }
        }
    }

    /**
     * The artists (the groups), in the order of the artist sort setting, whose name matches every
     * word of the filter; those of the music folder when it is in use. With a handler the query
     * runs on it and null is returned.
     */
    Cursor queryAlbums(AsyncQueryHandler handler, String filter) {
        // Empty artist names are always excluded; each further condition is ANDed on with its own
        // ? argument added to args in the same order.
        StringBuilder where = new StringBuilder(Audio.Artists.ARTIST + " != ''");
        java.util.ArrayList<String> args = new java.util.ArrayList<String>();
        // Folder mode queries track rows, so the folder test applies to each track's path; for
        // folderPath "/music" the argument is "/music/%".
        if (folderPath != null) {
            where.append(" AND " + Audio.Media.IS_MUSIC + "=1 AND " + Audio.Media.DATA + " LIKE ?");
            args.add(folderPath + "/%");
        }
        if (filter != null) {
            // Each space-separated word must occur in the artist key: "rolling stones" adds two
            // LIKE clauses, so both words must match, in any order.
            for (String word : filter.split(" ")) {
                // The word becomes a key in the same way artist keys are built; backslash is
                // escaped first so the backslashes added for % and _ are not doubled, and the
                // ESCAPE clause makes those wildcards literal.
                String key = MediaStore.Audio.keyFor(word).replace("\\", "\\\\").replace("%", "\\%")
                        .replace("_", "\\_");
                where.append(" AND " + Audio.Artists.ARTIST_KEY + " LIKE ? ESCAPE '\\'");
                args.add("%" + key + "%");
            }
        }
        // Folder mode reads the media table ordered by artist then album key and applies the
        // artist sort setting afterwards through sortArtistCursor; otherwise the sort order comes
        // straight from the settings.
        Uri uri = folderPath != null ? Audio.Media.EXTERNAL_CONTENT_URI : Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = folderPath != null ? trackProjection : artistProjection;
        String order = folderPath != null ? Audio.Media.ARTIST_KEY + "," + Audio.Media.ALBUM_KEY
                : MusicUtils.getArtistSortOrder(settings, null);
        String[] whereArgs = args.toArray(new String[args.size()]);
        // Asynchronous path with token 0 and no cookie; the cursor is delivered through the
        // handler instead of returned, and setArtistCursor applies the folder sort there.
        if (handler != null) {
            handler.startQuery(0, null, uri, projection, where.toString(), whereArgs, order);
            return null;
        }
        // Synchronous path; a null result is returned unchanged.
        Cursor c = MusicUtils.query(this, uri, projection, where.toString(), whereArgs, order);
        return c != null && folderPath != null ? MusicUtils.sortArtistCursor(settings, null, c) : c;
    }

    /** The albums of the artist (a group's children), within the music folder when it is in use. */
    Cursor queryArtistAlbums(long artistId) {
        // In folder mode the subquery on audio_meta keeps only albums with a track whose _data
        // path lies under the folder.
        return MusicUtils.query(this, Audio.Artists.Albums.getContentUri("external", artistId),
                albumProjection,
                folderPath != null ? Audio.Albums._ID + " IN (SELECT album_id FROM audio_meta WHERE _data LIKE ?)" : null,
                folderPath != null ? new String[] { folderPath + "/%" } : null, Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /** Binds a finished artist query; a null cursor shows the database error and retries in a second. */
    public void setArtistCursor(Cursor cursor) {
        // A query can finish after onDestroy has cleared the adapter; the result is then dropped.
        if (adapter == null) {
            return;
        }
        // Cursors from the asynchronous folder query arrive unsorted and are wrapped here; one
        // already wrapped passes through.
        if (cursor != null && folderPath != null && !(cursor instanceof ArtistSortCursor)) {
            cursor = MusicUtils.sortArtistCursor(settings, null, cursor);
        }
        // Sections are refreshed on every load, so a sort change made from the options menu takes
        // effect with the new cursor.
        adapter.setSectionsEnabled(settings.isArtistSortingDefault(false));
        adapter.changeCursor(cursor);
        // albumCursor is tested here, not the argument; with none, the error is shown, an open
        // context menu is closed since its handlers read rows from albumCursor, and a retry is
        // scheduled after 1000 ms.
        if (albumCursor == null) {
            MusicUtils.showDatabaseError(this);
            closeContextMenu();
            rescanHandler.sendEmptyMessageDelayed(0, 1000);
            pendingTab = true;
        } else {
            // Restores the static scroll position only on the first successful load of this
            // instance.
            if (!positionRestored) {
                listView.setSelectionFromTop(savedPosition, savedOffset);
                positionRestored = true;
            }
            if (pendingTab) {
                MusicUtils.hideDatabaseError(this);
                MusicUtils.updateButtonBar(this, R.id.artisttab);
                pendingTab = false;
            }
            setTitle(R.string.artists_title);
        }
    }

    /** Shows the current picture of the visible row of the artist. */
    void refreshArtistArt(String name, Long artistId) {
        ArtistAlbumHolder holder = visibleRow(artistId.longValue(), -1);
        if (holder != null) {
            // The artist picture is looked up by id and name at the list size; with none, the
            // default icon is shown and hasArt is cleared for the art dialogs.
            Drawable art = ArtworkCache.getSquareDrawable(artistId, name, artSize, artSize).drawable;
            holder.icon.setImageDrawable(art != null ? art : defaultArtistArt);
            holder.hasArt = art != null;
        }
    }

    /** Shows the current art of the visible row of the album. */
    void refreshAlbumArt(Long albumId) {
        ArtistAlbumHolder holder = visibleRow(-1, albumId.longValue());
        if (holder != null) {
            // As for artists, the holder's hasArt follows whether a drawable was found.
            Drawable art = ArtworkCache.getIdDrawableCached(this, albumId, artSize, artSize, true).drawable;
            holder.icon.setImageDrawable(art != null ? art : defaultAlbumArt);
            holder.hasArt = art != null;
        }
    }

    /** The holder of the visible artist row (albumId -1) or album row (artistId -1), or null. */
    private ArtistAlbumHolder visibleRow(long artistId, long albumId) {
        if (adapter == null) {
            return null;
        }
        // Only attached row views are scanned, so rows scrolled off screen are not touched; both
        // ids must match exactly, which is why callers pass -1 for the kind they are not looking
        // for.
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object tag = listView.getChildAt(i).getTag();
            if (tag instanceof ArtistAlbumHolder && ((ArtistAlbumHolder) tag).artistId == artistId
                    && ((ArtistAlbumHolder) tag).albumId == albumId) {
                return (ArtistAlbumHolder) tag;
            }
        }
        return null;
    }

    void reloadArtists() {
        Toast.makeText(this, R.string.artistart_cleared, Toast.LENGTH_SHORT).show();
    }

    /**
     * The plural form is chosen by count and count is also the format argument, so 3 gives the
     * plural's form for three with 3 inserted.
     */
    void refreshArtistCount(int count) {
        Toast.makeText(this, getResources().getQuantityString(R.plurals.artistart_success, count, count),
                Toast.LENGTH_SHORT).show();
    }

    void onArtistArtFailed() {
        Toast.makeText(this, R.string.artistart_failure, Toast.LENGTH_SHORT).show();
    }

    void reloadAlbums() {
        Toast.makeText(this, R.string.albumart_cleared, Toast.LENGTH_SHORT).show();
    }

    /**
     * Album counterpart of refreshArtistCount, with the same plural handling.
     */
    void updateProgress(Integer count) {
        Toast.makeText(this, getResources().getQuantityString(R.plurals.albumart_success, count, count),
                Toast.LENGTH_SHORT).show();
    }

    void onTaskComplete() {
        Toast.makeText(this, R.string.albumart_failure, Toast.LENGTH_SHORT).show();
    }

    /** The songs of the row of the context menu: the artist's, or the artist's on the album. */
    private long[] getSongList() {
        // The two kinds of row are told apart by selectedArtistId; an album row's songs are
        // limited to its group artist id and, as for artists, to folderPath.
        if (selectedArtistId != -1) {
            return MusicUtils.getSongListForArtist(this, selectedArtistId, folderPath);
        }
        return MusicUtils.getSongListForAlbum(this, editedAlbumId, String.valueOf(artistIdForAlbum), null, null,
                folderPath);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        // The cast holds because this listener is registered on the expandable list in onCreate.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
        // The packed position gives the row kind and its group; for a child row the group is its
        // artist.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        // These five items apply to both kinds of row; their ids are handled in
        // onContextItemSelected.
        menu.add(0, 5, 0, R.string.play_selection);
        menu.add(0, 12, 0, R.string.enqueue);
        menu.add(0, 39, 0, R.string.shuffle);
        menu.add(0, 27, 0, R.string.browse);
        menu.add(0, 1, 0, R.string.add_to_playlist);
        // The group's artist id and name are read for both kinds of row, since an album row needs
        // the artist id for getSongList.
        albumCursor.moveToPosition(group);
        long artistId = albumCursor.getLong(albumCursor.getColumnIndexOrThrow(Audio.Artists._ID));
        String artistName = albumCursor.getString(albumCursor.getColumnIndexOrThrow(Audio.Artists.ARTIST));
        // hasArt reflects what the row currently shows, as refreshArtistArt and refreshAlbumArt
        // keep it up to date.
        ArtistAlbumHolder holder = (ArtistAlbumHolder) info.targetView.getTag();
        hasArt = holder.hasArt;
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            // An artist row sets editedAlbumId to -1, so getSongList and the later actions take
            // the artist path.
            selectedArtistId = artistId;
            selectedArtistName = artistName;
            editedAlbumId = -1;
            isUnknown = MusicUtils.isUnknown(artistName);
            menu.setHeaderTitle(isUnknown ? getString(R.string.unknown_artist_name) : artistName);
            if (!isUnknown) {
                menu.add(0, 20, 0, R.string.get_artist_info);
                if (artistArtShown) {
                    // Artist art management is offered only when artist pictures are displayed.
                    menu.add(0, 41, 0, R.string.manage_artist_art);
                }
            }
        } else {
            // The child cursor supplies the album's title and artist; info.id, the child's row id,
            // is taken as the album id.
            Cursor child = adapter.getChild(group, ExpandableListView.getPackedPositionChild(info.packedPosition));
            // selectedArtistId -1 marks an album row for every later action.
            selectedArtistId = -1;
            artistIdForAlbum = artistId;
            editedAlbumId = info.id;
            selectedAlbumName = child.getString(child.getColumnIndexOrThrow(Audio.Albums.ALBUM));
            selectedAlbumArtist = child.getString(child.getColumnIndexOrThrow(Audio.Albums.ARTIST));
            isUnknown = MusicUtils.isUnknown(selectedAlbumName);
            menu.setHeaderTitle(isUnknown ? getString(R.string.unknown_album_name) : selectedAlbumName);
            if (!isUnknown) {
                menu.add(0, 16, 0, R.string.get_album_info);
                menu.add(0, 40, 0, R.string.manage_album_art);
            }
        }
        // Edit and delete are offered for every row, search only for named ones.
        menu.add(0, 36, 0, R.string.edit_item);
        if (!isUnknown) {
            menu.add(0, 37, 0, R.string.search_title);
        }
        menu.add(0, 10, 0, R.string.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        // Ids match those added in onCreateContextMenu; each action works on the row fields
        // recorded there.
        switch (item.getItemId()) {
            case 5:
                MusicUtils.playAll(this, getSongList(), 0);
                return true;
            case 12:
                MusicUtils.enqueue(this, getSongList());
                return true;
            case 39:
                MusicUtils.shuffleAll(this, getSongList());
                return true;
            case 27:
                // An artist row opens its tracks; an album row opens the album filtered to its
                // group artist.
                if (selectedArtistId != -1) {
                    MusicUtils.performArtistClick(this, "browse_tracks", null, selectedArtistId, null, null,
                            selectedArtistName, folderPath, true, true);
                } else {
                    MusicUtils.playAlbum(this, "browse_tracks", editedAlbumId, String.valueOf(artistIdForAlbum),
                            selectedAlbumArtist, null, null, null, true, true);
                }
                return true;
            case 1:
                // The picker answers through onPlaylistAction, which reads the selected row from
                // the fields again.
                PlaylistPickerDialog.newInstance().show(getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            case 20:
                intent = new Intent(this, ArtistGetInfoActivity.class);
                intent.putExtra("artist", selectedArtistName);
                intent.putExtra("artistid", selectedArtistId);
                startActivity(intent);
                return true;
            case 16:
                intent = new Intent(this, AlbumGetInfoActivity.class);
                intent.putExtra("album", selectedAlbumName);
                intent.putExtra("artist", selectedAlbumArtist);
                intent.putExtra("albumid", editedAlbumId);
                startActivity(intent);
                return true;
            case 41:
                // Both art dialogs answer through onArtAction.
                ArtistArtDialog.newInstance(hasArt).show(getSupportFragmentManager(), "ManagePictureFragment");
                return true;
            case 40:
                AlbumArtDialog.newInstance(hasArt).show(getSupportFragmentManager(), "ManageArtworkFragment");
                return true;
            case 36:
                intent = new Intent(this, EditActivity.class);
                intent.putExtra("trackids", getSongList());
                if (selectedArtistId != -1) {
                    intent.putExtra("trackartist", selectedArtistName);
                    intent.putExtra("artistid", selectedArtistId);
                } else {
                    intent.putExtra("trackalbum", selectedAlbumName);
                    intent.putExtra("albumid", editedAlbumId);
                }
                // Request code 36 has no case of its own in onActivityResult and is passed to
                // MusicUtils.onBrowserResult.
                startActivityForResult(intent, 36);
                return true;
            case 37:
                // Hands the name to any app handling a media search, with the focus telling
                // whether it is an artist or an album; the chooser title includes the query.
                intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String query;
                if (selectedArtistId != -1) {
                    query = selectedArtistName;
                    intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, selectedArtistName);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, Audio.Artists.ENTRY_CONTENT_TYPE);
                } else {
                    query = selectedAlbumName;
                    intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, selectedAlbumName);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, Audio.Albums.ENTRY_CONTENT_TYPE);
                }
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(Intent.createChooser(intent, getString(R.string.mediasearch, query)));
                return true;
            case 10:
                // The description is built from the row's name, and the song list is fixed now,
                // when the controller is created.
                String desc = selectedArtistId != -1
                        ? String.format(getString(R.string.delete_artist_desc), selectedArtistName)
                        : String.format(getString(R.string.delete_album_desc), selectedAlbumName);
                // Set before showDialog, whose onCreateDialog passes it to
                // MusicUtils.createDialog.
                deleteTask = new DeleteDialogController(desc, getSongList(), this);
                showDialog(10);
                return true;
        }
        // Unknown ids fall back to the framework.
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public void onPlaylistAction(int action, long playlistId) {
        // Codes from the playlist picker: 12 adds the songs to the queue, 4 asks for a new
        // playlist whose result returns as request code 4, and 3 adds them to playlistId.
        switch (action) {
            case 12:
                MusicUtils.enqueue(this, getSongList());
                break;
            case 4:
                startActivityForResult(new Intent(this, CreatePlaylist.class), 4);
                break;
            case 3:
                MusicUtils.addToPlaylist(this, getSongList(), playlistId);
                break;
        }
    }

    /** Sends the art message code for the selected artist or album to the art handler. */
    void sendArtMessage(int code) {
        // All three values are sent whichever kind of row is selected, so the unused id is -1.
        Intent data = new Intent();
        data.putExtra("artist", selectedArtistName);
        data.putExtra("artistid", selectedArtistId);
        data.putExtra("albumid", editedAlbumId);
        artworkHandler.sendMessage(artworkHandler.obtainMessage(code, data));
    }

    @Override
    public void onArtAction(int action) {
        // Used only by the picker and gallery cases; the request code is always the action, so
        // onActivityResult can tell which pick returned.
        Intent intent = new Intent();
        switch (action) {
            case 17:
                // Artist picture fetch; its count and progress come back through
                // ArtistAlbumArtListener.
                new ArtistArtPreloadTask(this, selectedArtistId, selectedArtistName,
                        new ArtistAlbumArtListener(this, selectedArtistName, selectedArtistId)).execute();
                break;
            case 19:
                sendArtMessage(18530);
                break;
            case 29:
            case 31:
            case 45:
            case 74:
                // Artist art screens: 29 opens ArtistArtPickerActivity, 74 ArtCropperActivity, and
                // 31 and 45 ArtPickerActivity, the only ones given a source extra (15421 for 31,
                // 35421 for 45).
                intent.setClass(this, action == 29 ? ArtistArtPickerActivity.class
                        : action == 74 ? ArtCropperActivity.class : ArtPickerActivity.class);
                intent.putExtra("artist", selectedArtistName);
                intent.putExtra("artistid", selectedArtistId);
                if (action == 31 || action == 45) {
                    intent.putExtra("source", action == 31 ? 15421 : 35421);
                }
                startActivityForResult(intent, action);
                break;
            case 30:
            case 33:
                // Gallery pick through any app that returns an image; 30 is for the artist and 33
                // for the album, and the picked Uri is saved in onActivityResult.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), action);
                break;
            case 13:
                // Album art fetch for the selected album with the auto-download setting passed on;
                // ArtistAlbumTask receives the outcome.
                new BatchAlbumArtTask(this, selectedAlbumName, selectedAlbumArtist, null, null, null, editedAlbumId,
                        albumArtFetched, new ArtistAlbumTask(this, selectedAlbumName, editedAlbumId)).execute();
                break;
            case 14:
                sendArtMessage(18527);
                break;
            case 32:
            case 34:
            case 35:
            case 73:
                // Album art screens mirror the artist ones: 32 opens AlbumArtPickerActivity, 73
                // the cropper, and 34 and 35 ArtPickerActivity with source 15421 or 25421, each
                // with the album's title, artist and id.
                intent.setClass(this, action == 32 ? AlbumArtPickerActivity.class
                        : action == 73 ? ArtCropperActivity.class : ArtPickerActivity.class);
                intent.putExtra("album", selectedAlbumName);
                intent.putExtra("artist", selectedAlbumArtist);
                intent.putExtra("albumid", editedAlbumId);
                if (action == 34 || action == 35) {
                    intent.putExtra("source", action == 34 ? 15421 : 25421);
                }
                startActivityForResult(intent, action);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A cancelled result closes the browser; any other result reloads the artists.
            case 11:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryAlbums(adapter.getQueryHandler(), null);
                }
                break;
            case 4:
                // The new playlist's id is the last path segment of the returned Uri, so a Uri
                // ending in /42 gives 42, and the selected row's songs are added to it.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    MusicUtils.addToPlaylist(this, getSongList(), Long.parseLong(data.getData().getLastPathSegment()));
                }
                break;
            case 30:
                if (resultCode == RESULT_OK) {
                    // The non-cancelable dialog stays up while the picture is saved;
                    // ArtistAlbumSaveCallback gets 18531, the same code sent after a successful
                    // artist art change.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_pic), true, false);
                    new ArtistArtSetTask(this, selectedArtistId, selectedArtistName, data.getData(),
                            new ArtistAlbumSaveCallback(this, 18531)).execute();
                }
                break;
            case 33:
                if (resultCode == RESULT_OK) {
                    // Same as the artist case, for album art with code 18528.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art),
                            true, false);
                    new AlbumArtLoadTask(this, null, selectedAlbumName, editedAlbumId, data.getData(),
                            new ArtistAlbumSaveCallback(this, 18528)).execute();
                }
                break;
            case 29:
            case 31:
            case 45:
            case 74:
            case 32:
            case 34:
            case 35:
            case 73:
                // The pickers and the cropper tell through "success" whether the art changed.
                if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                    // The code follows the kind of row still recorded: 18531 for an artist, 18528
                    // for an album.
                    sendArtMessage(selectedArtistId != -1 ? 18531 : 18528);
                }
                break;
            default:
                // Other request codes, such as 36 from the tag editor, go to the shared browser
                // handling.
                MusicUtils.onBrowserResult(this, R.id.artisttab, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all), R.drawable.ic_menu_play_clip);
        MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all), R.drawable.ic_menu_shuffle);
        menu.add(0, 8, 0, R.string.party_shuffle);
        MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
        if (hasEqualizer || hasEffectsPanel) {
            MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel), R.drawable.ic_menu_eq);
        }
        MusicUtils.setMenuIcon(menu.add(0, 37, 0, R.string.search_title), R.drawable.ic_menu_search);
        // The sort items come from MusicUtils; selecting them is handled in onOptionsItemSelected.
        SubMenu sub = menu.addSubMenu(0, 56, 0, R.string.sort_title);
        MusicUtils.prepareSortSubMenu(sub);
        MusicUtils.addArtistSortItems(sub, this, settings, null);
        if (!hideSaveNowPlaying) {
            MusicUtils.setMenuIcon(menu.add(0, 53, 0, R.string.save_now_playing), R.drawable.ic_menu_save);
        }
        MusicUtils.setMenuIcon(menu.add(0, 54, 0, R.string.clear_now_playing), R.drawable.ic_menu_clear_playlist);
        MusicUtils.setMenuIcon(menu.add(0, 50, 0, R.string.sleep_timer_title), R.drawable.ic_menu_more);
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
            case 9:
                // Play all and shuffle all gather the artists of the current cursor, so a filtered
                // list yields only those artists' songs.
                if (albumCursor != null && albumCursor.getCount() > 0) {
                    long[] artists = new long[albumCursor.getCount()];
                    int column = albumCursor.getColumnIndexOrThrow(Audio.Artists._ID);
                    // moveToPosition returns false past the last row, which ends the loop: with 3
                    // rows, i runs from 0 to 2 and fills the whole array.
                    for (int i = 0; albumCursor.moveToPosition(i); i++) {
                        artists[i] = albumCursor.getLong(column);
                    }
                    long[] list = MusicUtils.getSongListForArtists(this, artists, folderPath);
                    if (item.getItemId() == 49) {
                        MusicUtils.playAll(this, list, 0);
                    } else {
                        MusicUtils.shuffleAll(this, list);
                    }
                }
                break;
            case 57:
            case 60:
            case 61:
                // 57 sorts by name, 60 by album count, 61 by song count; the requery picks up the
                // new order from the settings.
                settings.setArtistSorting(false, item.getItemId() == 57 ? "sorting_title"
                        : item.getItemId() == 60 ? "sorting_numalbums" : "sorting_numsongs");
                item.setChecked(true);
                queryAlbums(adapter.getQueryHandler(), null);
                break;
            case 67:
                item.setChecked(!item.isChecked());
                // The checked state is toggled first and then saved, so the setting always matches
                // the checkbox.
                settings.setArtistSortingReversed(false, item.isChecked());
                queryAlbums(adapter.getQueryHandler(), null);
                break;
            case 44:
                // Unregistered and nulled here so onDestroy does not unregister it a second time,
                // which Android rejects with an exception.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.exitApp(this);
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                // Shared browser items; anything left unhandled falls to the framework.
                return MusicUtils.onBrowserOptionSelected(this, item.getItemId(), hasEqualizer, hasEffectsPanel)
                        || super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate; every context-menu row field is saved so pending
        // dialogs and results survive recreation.
        outState.putLong("selectedartistid", selectedArtistId);
        outState.putString("selectedartistname", selectedArtistName);
        outState.putLong("selectedalbumid", editedAlbumId);
        outState.putString("selectedalbumname", selectedAlbumName);
        outState.putString("selectedalbumartist", selectedAlbumArtist);
        outState.putLong("selectedartistidforalbum", artistIdForAlbum);
        outState.putBoolean("isunknown", isUnknown);
        outState.putBoolean("hasart", hasArt);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks this instance so onDestroy keeps the shared cursor open for the next one.
        retaining = true;
        return new ArtistAlbumState(adapter, deleteTask);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // At most one notice per start, in the order quick tour, update, sdcard; each flag is
        // cleared once shown so the dialog is not repeated on later starts of this instance.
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
        // Art and meta receivers are active only while resumed; onPause unregisters both.
        IntentFilter artFilter = new IntentFilter("ARTIST_ART_UPDATE");
        artFilter.addAction("ALBUM_ART_UPDATE");
        registerReceiver(artUpdateReceiver, artFilter);
        IntentFilter filter = new IntentFilter("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.queuechanged");
        registerReceiver(metaChangedReceiver, filter);
        // Called directly, with no context or intent, to refresh the now-playing state at once
        // instead of waiting for the next broadcast.
        metaChangedReceiver.onReceive(null, null);
        MusicUtils.updateNowPlaying(this);
        MusicUtils.selectTab(this, R.id.artisttab);
    }

    @Override
    public void onPause() {
        unregisterReceiver(metaChangedReceiver);
        unregisterReceiver(artUpdateReceiver);
        // Drops a pending database retry and queued art messages so they do not run while the
        // activity is hidden.
        rescanHandler.removeCallbacksAndMessages(null);
        artworkHandler.removeCallbacksAndMessages(null);
        // Saved here as well as in onDestroy, so returning to the tab restores the scroll
        // position.
        saveScrollPosition();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        saveScrollPosition();
        MusicUtils.unbindFromService(serviceToken);
        artworkFetcher.release(this);
        // When the adapter was retained, its cursor now belongs to the next instance and must stay
        // open.
        if (!retaining && adapter != null) {
            adapter.changeCursor(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Detached from this instance; a retained controller is resumed by the next onCreate.
        if (deleteTask != null) {
            deleteTask.detach();
        }
        // The field is cleared so a late query result meets the null check in setArtistCursor.
        listView.setAdapter((ExpandableListAdapter) null);
        adapter = null;
        unregisterReceiver(mediaReceiver);
        // Null once the quit menu item has already unregistered it.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }

    private void saveScrollPosition() {
        if (listView != null) {
            // Position of the first visible row plus its top: a row scrolled 20 px off the top
            // gives offset -20; with no child views the previous offset is kept.
            savedPosition = listView.getFirstVisiblePosition();
            View child = listView.getChildAt(0);
            if (child != null) {
                savedOffset = child.getTop();
            }
        }
    }
}
