/*
 * Shows the device's audio genres as an expandable list whose child rows are albums, and runs
 * playback, playlist, tag editing, deletion, web search and artwork actions from taps, the context
 * menu and the options menu. queryGenres builds the genre query, and setGenreCursor installs a
 * genre cursor in the adapter, starts artwork preloading and restores the saved scroll position.
 * onCreateContextMenu and onChildClick write the chosen row into shared selection fields, and the
 * menu, dialog-callback and activity-result handlers read those fields later, so one of the two
 * must run first. Artwork results are posted as messages to messageHandler, and receivers and
 * handlers are registered and cleared in step with the lifecycle.
 */
package com.lorvirel.playerprolegacy.genre;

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
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.album.AlbumArtPickerActivity;
import com.lorvirel.playerprolegacy.album.AlbumGetInfoActivity;
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtRefreshTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.BatchAlbumArtTask;
import com.lorvirel.playerprolegacy.artwork.GenreArtPreloadTask;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.AlbumArtDialog;
import com.lorvirel.playerprolegacy.dialogs.GenreArtDialog;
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

/**
 * The two listener interfaces let the playlist and artwork dialogs shown from the context menu
 * report back through onPlaylistAction and onArtAction, which act on the selection fields recorded
 * for the long-pressed row.
 */
public class GenreAlbumBrowserActivity extends FragmentActivity implements View.OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener {
    /**
     * Genre cursor behind the group rows. onChildClick, onCreateContextMenu and the play-all
     * options read it by position, and setGenreCursor checks whether it is null to decide whether
     * to show the database error.
     */
    Cursor genreCursor;

    /**
     * Column order matters: setGenreCursor reads index 0 as the genre id and index 1 as the name
     * when it collects data for the artwork preload.
     */
    private String[] genreProjection;
    ExpandableListView listView;
    boolean hasEqualizer;
    boolean hasEffectsPanel;
    boolean hideSaveNowPlaying;
    private ContextHolder serviceToken;
    private ServiceConnection serviceConnection;
    private BroadcastReceiver metaChangedReceiver;
    private BroadcastReceiver mediaScanReceiver;
    private BroadcastReceiver quitReceiver;
    private BroadcastReceiver artUpdateReceiver;
    boolean showAlbumArt;
    ProgressDialog albumArtDialog;
    ProgressDialog genreArtDialog;
    private DeleteDialogController deleteTask;
    /**
     * Album half of the selection. A genre row sets genreId and sets albumId to -1, and an album
     * row does the reverse, so every handler branches on genreId != -1 to tell a genre from an
     * album.
     */
    long albumId;
    private String albumName;
    GenreAlbumAdapter adapter;
    /**
     * Set only when the adapter and delete task are handed to the next instance; onDestroy then
     * leaves the adapter's cursor open for that instance.
     */
    private boolean retainingState;
    /**
     * Static, so the last scroll position survives to a new instance in the same process;
     * setGenreCursor applies it once per instance.
     */
    private static int savedListPosition;
    private static int savedListOffset;
    ArtworkServiceConnection albumArtCache;
    private GenreArtPreloadTask albumArtTask;
    int artSize;
    Drawable defaultArt;
    long genreId;
    String genreName;
    /**
     * Genre that contains the selected album. Album song lists are fetched with this genre id, and
     * browse or delete text uses its name.
     */
    private long genreIdForAlbum;
    private String genreNameForAlbum;
    boolean unknownGenre;
    boolean unknownAlbum;
    /**
     * Album track counts, in total and within the selected genre, kept as strings. Browse case 27
     * compares them with equals to decide whether to pass the genre as well.
     */
    private String numTracks;
    private String numTracksForGenre;
    private String firstYear;
    private String lastYear;
    private String artistName;
    private boolean hasAlbum;
    private boolean hasIllustration;
    /**
     * Set when a genre cursor could not be shown, so the next successful setGenreCursor hides the
     * error and refreshes the tab bar.
     */
    private boolean pendingGenreTab;
    /**
     * Keeps the static scroll position from being reapplied each time setGenreCursor runs again
     * for this instance.
     */
    private boolean scrollRestored;
    /**
     * One-shot notice flags read from preferences in onCreate and cleared by onStart as each
     * dialog is shown.
     */
    private boolean showQuickTour;
    private boolean showUpdateNotice;
    private boolean showSdCardNotice;
    /**
     * Album tap action from preferences ("browse_tracks", "enqueue" or "play"). It chooses what
     * onChildClick does and which duplicate item the album context menu leaves out.
     */
    private String browseMode;

    boolean useGenreArt;
    String musicRootPath;
    NowPlayingViewIds imageFetcher;
    Handler delayedHandler;
    Handler messageHandler;

    /**
     * Every receiver, handler and connection object gets this activity at construction, so they
     * exist before onCreate binds the service or registers any of them.
     */
    public GenreAlbumBrowserActivity() {
        this.genreProjection = new String[]{"_id", "name"};
        this.serviceConnection = new GenreAlbumServiceConnection(this);
        this.albumArtCache = new ArtworkServiceConnection();
        this.metaChangedReceiver = new AlbumStorageReceiver(this);
        this.mediaScanReceiver = new AlbumMediaUnmountReceiver(this);
        this.quitReceiver = new AlbumFinishReceiver(this);
        this.delayedHandler = new AlbumRefreshHandler(this);
        this.artUpdateReceiver = new AlbumArtUpdateReceiver(this);
        this.messageHandler = new AlbumMessageHandler(this);
    }

    /**
     * Returns the genre cursor directly only when async is null. With a query handler it starts
     * query token 0 and returns null, and the result comes back through that handler. Genres
     * qualify when at least one music track is mapped to them, or when the name is 'Podcast';
     * empty names are always excluded. Rows are sorted by name.
     */
    Cursor queryGenres(AsyncQueryHandler async, String filter) {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder();
        // With a music folder set, the track subquery also needs _data LIKE '<folder>/%'. For
        // "/sdcard/Music" the argument is "/sdcard/Music/%", which matches files under that folder
        // and its subfolders.
        if (musicRootPath != null) {
            where.append("(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE _data LIKE ? AND is_music=1)) OR name='Podcast') AND name != ''");
            args.add(musicRootPath + "/%");
        } else {
            where.append("(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1)) OR name='Podcast') AND name != ''");
        }
        // Every space-separated word adds its own LIKE condition, so all words must appear in the
        // name. For "hard rock" the args become "%hard%" and "%rock%", after the folder argument
        // when there is one. Consecutive spaces produce an empty word whose pattern "%%" matches
        // any name.
        if(null != filter) {
            String[] sTerms = filter.split(" ");
            int len = sTerms.length;
            for(int i = 0;i < len; i++) {
                where.append(" AND "); 
                where.append("name LIKE ?");
                args.add("%" + sTerms[i] + "%");
            }
        }
        // Arguments are appended in the same order as their placeholders in the where string. With
        // no folder and no filter, the selection args are passed as null rather than as an empty
        // array.
        String keywords[] = args.isEmpty() ? null : args.toArray(new String[args.size()]);
        String whereClause = where.toString();
        if (async != null) {
            async.startQuery(0, null, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, this.genreProjection, whereClause, keywords, "name");
            return null;
        }

        return MusicUtils.query(this, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, this.genreProjection, whereClause, keywords, "name");
    }

    /**
     * Uses the plural resource with count as both the quantity and the format argument, for
     * example 3 gives the plural form with "3" inserted.
     */
    void showAlbumArtSuccess(int count) {
        Toast.makeText(this, getResources().getQuantityString(R.plurals.albumart_success, count, count), Toast.LENGTH_SHORT).show();
    }

    // Reloads the artwork of the visible row that shows the given album
    void refreshAlbumArt(long id) {
        // Nothing happens before the adapter exists. Stored art for the album is removed and the
        // helper caches are cleared before the lookup, so the lookup below reads fresh artwork.
        // Only child views currently attached to the list are scanned, and the loop stops at the
        // first match.
        if (this.adapter != null) {
            MusicUtils.removeAlbumArt(this, this.imageFetcher, id);
            AlbumArtHelper.clearCaches();
            int childCount = this.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AlbumHolder holder = (AlbumHolder) this.listView.getChildAt(i).getTag();
                // The genreId == -1 test limits the match to album rows, so a genre row that
                // happens to share the numeric id is skipped.
                if (holder.genreId == -1 && holder.albumId == id) {
                    Drawable art = ArtworkCache.getIdDrawableCached(this, id, this.artSize, this.artSize, true).drawable;
                    if (art != null) {
                        holder.icon.setImageDrawable(art);
                        holder.hasAlbumArt = true;
                        return;
                    }
                    // The cached lookup found no image, so the placeholder is shown and
                    // hasAlbumArt is cleared; the context menu later copies that flag into
                    // hasAlbum for the artwork dialog.
                    holder.icon.setImageDrawable(this.defaultArt);
                    holder.hasAlbumArt = false;
                    return;
                }
            }
        }
    }

    // Reloads the artwork of the visible row that shows the given genre
    void refreshGenreArt(String name, long id) {
        if (this.adapter != null) {
            int childCount = this.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AlbumHolder holder = (AlbumHolder) this.listView.getChildAt(i).getTag();
                // Mirror of refreshAlbumArt for genre rows (albumId == -1), but it does not clear
                // any cache before the lookup.
                if (holder.albumId == -1 && holder.genreId == id) {
                    Drawable art = ArtworkCache.getGenreDrawable(id, name, this.artSize, this.artSize).drawable;
                    // The drawable is set even when it is null, which empties the icon, and
                    // hasGenreArt records the outcome for the genre-art dialog.
                    holder.icon.setImageDrawable(art);
                    if (art != null) {
                        holder.hasGenreArt = true;
                        return;
                    }
                    holder.hasGenreArt = false;
                    return;
                }
            }
        }
    }

    void showGenreArtSuccess(int count) {
        Toast.makeText(this, getResources().getQuantityString(R.plurals.genreart_success, count, count), Toast.LENGTH_SHORT).show();
    }

    void showAlbumArtCleared() {
        Toast.makeText(this, getResources().getString(R.string.albumart_cleared), Toast.LENGTH_SHORT).show();
    }

    void showGenreArtCleared() {
        Toast.makeText(this, getResources().getString(R.string.genreart_cleared), Toast.LENGTH_SHORT).show();
    }

    void showGenreArtFailure() {
        Toast.makeText(this, getResources().getString(R.string.genreart_failure), Toast.LENGTH_SHORT).show();
    }

    void showAlbumArtFailure() {
        Toast.makeText(this, getResources().getString(R.string.albumart_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing before the list exists. The offset is the top child's pixel top, which is
     * negative when that row is partly scrolled off; for example, first visible position 7 and top
     * -20 are restored as setSelectionFromTop(7, -20).
     */
    private void saveScrollPosition() {
        if (listView == null) {
            return;
        }

        int currentPosition = listView.getFirstVisiblePosition();
        View currentView = listView.getChildAt(0);
        savedListPosition = currentPosition;
        // With no attached child, the previous static offset is kept and paired with the new
        // position.
        if (currentView != null) {
            savedListOffset = currentView.getTop();
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Flagged before returning so onDestroy on this instance does not null the adapter's
        // cursor that the next instance will reuse.
        this.retainingState = true;
        return new GenreAlbumRetainedState(this.adapter, this.deleteTask);
    }

    /**
     * Called by the artwork dialogs with an action id. Ids that open another activity reuse that
     * id as the request code, so onActivityResult can match each result to its action. Every case
     * reads the selection fields set by onCreateContextMenu.
     */
    public final void onArtAction(int alertId) {
        Bundle bundle;
        Intent intent;
        switch (alertId) {
            case 13:
                // Batch fetch for the selected album. The album metadata from the context menu and
                // the useGenreArt preference go to the task, and AlbumSelectionTask receives the
                // result.
                AlbumSelectionTask requestCallback = new AlbumSelectionTask(this, this.albumName, this.albumId);
                BatchAlbumArtTask batchAlbumArtTask = new BatchAlbumArtTask(this, this.albumName, this.artistName, this.numTracks, this.firstYear, this.lastYear, this.albumId, this.useGenreArt, requestCallback);
                batchAlbumArtTask.execute(new Void[0]);
                break;
            case 14:
                intent = new Intent();
                intent.putExtra("albumid", this.albumId);
                // Only the album id travels in the intent; messageHandler decides what the what
                // code means.
                Message message = this.messageHandler.obtainMessage(18530);
                message.obj = intent;
                this.messageHandler.sendMessage(message);
                break;
            case 21:
                // Genre counterpart of case 13: ArtRefreshTask gets the genre id and name, and the
                // callback is built for the same genre.
                GenreArtRefreshCallback requestCallback2 = new GenreArtRefreshCallback(this, this.genreName, this.genreId);
                ArtRefreshTask artTask = new ArtRefreshTask(this, this.genreId, this.genreName, requestCallback2);
                artTask.execute(new Void[0]);
                break;
            case 22:
                bundle = new Bundle();
                bundle.putString("genre", this.genreName);
                bundle.putLong("genreid", this.genreId);
                intent = new Intent();
                intent.setClass(this, GenreArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 22);
                break;
            case 23:
                intent = new Intent();
                intent.putExtra("genre", this.genreName);
                intent.putExtra("genreid", this.genreId);
                // Carries both genre name and id, because genre art is looked up by both, as
                // refreshGenreArt does.
                Message deleteArtMessage = this.messageHandler.obtainMessage(18527);
                deleteArtMessage.obj = intent;
                this.messageHandler.sendMessage(deleteArtMessage);
                break;
            case 32:
                bundle = new Bundle();
                bundle.putString("album", this.albumName);
                bundle.putString("artist", this.artistName);
                bundle.putLong("albumid", this.albumId);
                intent = new Intent();
                intent.setClass(this, AlbumArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 32);
                break;
            case 33:
                intent = new Intent();
                // Cases 33 and 43 launch the same image chooser. Only the request code tells
                // onActivityResult whether the picked image is for the album (33) or the genre
                // (43).
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent, this.getString(R.string.pick_art_app)), 33);
                break;
            case 34:
                bundle = new Bundle();
                bundle.putString("album", this.albumName);
                bundle.putLong("albumid", this.albumId);
                // Cases 34 and 35 open the same picker for the album and differ only in the
                // "source" extra and the request code.
                bundle.putInt("source", 15421);
                intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 34);
                break;
            case 35:
                bundle = new Bundle();
                bundle.putString("album", this.albumName);
                bundle.putLong("albumid", this.albumId);
                bundle.putInt("source", 25421);
                intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 35);
                break;
            case 43:
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent, this.getString(R.string.pick_art_app)), 43);
                break;
            case 73:
                bundle = new Bundle();
                bundle.putString("album", this.albumName);
                bundle.putString("artist", this.artistName);
                bundle.putLong("albumid", this.albumId);
                intent = new Intent();
                intent.setClass(this, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 73);
                break;
            case 75:
                bundle = new Bundle();
                bundle.putString("genre", this.genreName);
                bundle.putLong("genreid", this.genreId);
                intent = new Intent();
                intent.setClass(this, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 75);
                break;
            default:
                break;
        }
    }

    /**
     * Callback from the playlist picker dialog; the track list is derived from the current
     * selection, genre or album, at the moment the action runs.
     */
    public final void onPlaylistAction(int actionId, long playlistId) {
        switch (actionId) {
            case 3:
                // For an album, only the tracks that also belong to genreIdForAlbum are requested,
                // limited to the music folder when one is set.
                long[] list = this.genreId != -1 ? MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath) : MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                MusicUtils.addToPlaylist(this, list, playlistId);
                break;
            case 4:
                Intent createPlaylistIntent = new Intent();
                createPlaylistIntent.setClass(this, CreatePlaylist.class);
                // The new playlist's Uri comes back in onActivityResult case 4, which then adds
                // the same selection to it.
                this.startActivityForResult(createPlaylistIntent, 4);
                break;
            case 12:
                this.enqueueSelection();
                break;
            default:
                break;
        }
    }

    /**
     * Ignored when the adapter is gone, for example after onDestroy. The preload task is created
     * only once per instance, on the first non-empty cursor, and gets every genre id and name in
     * cursor order. The cursor is left positioned past its last row, and changeCursor then hands
     * it to the adapter.
     */
    public final void setGenreCursor(Cursor cursor) {
        if (this.adapter != null) {
            if (cursor != null && cursor.getCount() > 0 && this.albumArtTask == null) {
                long[] genreIds = new long[cursor.getCount()];
                String[] genreNames = new String[cursor.getCount()];
                cursor.moveToFirst();
                for (int i = 0; i < genreIds.length; i++) {
                    genreIds[i] = cursor.getLong(0);
                    genreNames[i] = cursor.getString(1);
                    cursor.moveToNext();
                }
                albumArtTask = new GenreArtPreloadTask(this, genreIds, genreNames, 1, artSize, showAlbumArt);
                albumArtTask.execute(new Void[0]);
            }
            this.adapter.changeCursor(cursor);
            // The branch tests the genreCursor field, not the argument. When it is null, the error
            // is shown, any open context menu is closed, and message 0 is scheduled on
            // delayedHandler after 1000 ms.
            if (this.genreCursor == null) {
                MusicUtils.showDatabaseError(this);
                this.closeContextMenu();
                this.delayedHandler.sendEmptyMessageDelayed(0, 1000);
                pendingGenreTab = true;
            } else {
                // The static scroll position is applied only on the first successful cursor of
                // this instance, so later cursor refreshes do not jump the list back.
                if (!scrollRestored) {
                    listView.setSelectionFromTop(GenreAlbumBrowserActivity.savedListPosition, GenreAlbumBrowserActivity.savedListOffset);
                    scrollRestored = true;
                }
                if (pendingGenreTab) {
                    MusicUtils.hideDatabaseError(this);
                    MusicUtils.updateButtonBar(this, R.id.genretab);
                    pendingGenreTab = false;
                }
                this.setTitle(R.string.genres_title);
            }
        }
    }

    /**
     * Tapping an album also updates the album and parent-genre selection, so the context menu and
     * result handlers see the same fields afterwards. An unrecognised browseMode does nothing, but
     * the click still counts as handled.
     */
    public final boolean onChildClick(int groupPosition, int childPosition, long id) {
        Intent intent;
        this.albumId = id;
        this.genreCursor.moveToPosition(groupPosition);
        this.genreIdForAlbum = this.genreCursor.getLong(this.genreCursor.getColumnIndexOrThrow("_id"));
        this.genreNameForAlbum = this.genreCursor.getString(this.genreCursor.getColumnIndexOrThrow("name"));
        if ("browse_tracks".equals(this.browseMode)) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
            intent.putExtra("album", String.valueOf(this.albumId));
            Cursor c = this.adapter.getChild(groupPosition, childPosition);
            int numTracks = c.getInt(c.getColumnIndexOrThrow("numsongs"));
            int numTracksForGenre = c.getInt(c.getColumnIndexOrThrow("number_of_songs_for_genre"));
            // The genre is added only when the album has tracks outside this genre. For example,
            // numsongs 12 and number_of_songs_for_genre 3 send album and genre, while 12 and 12
            // send the album alone.
            if(numTracks != numTracksForGenre) {
                intent.putExtra("genre", String.valueOf(this.genreIdForAlbum));
                intent.putExtra("genrename", genreNameForAlbum);
            }
            MusicUtils.startBrowseActivity(this, intent, "genre");
        } else if ("enqueue".equals(this.browseMode)) {
            long [] albumList = MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
            MusicUtils.enqueue(this, albumList);
        } else if ("play".equals(this.browseMode)) {
            long [] albumList = MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
            MusicUtils.playAll(this, albumList, 0);
        }
        return true;
    }

    /**
     * Request codes match the ids used in onArtAction, onContextItemSelected and
     * onOptionsItemSelected. Success is required both through RESULT_OK and, for the art pickers,
     * a "success" extra.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent message;
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri result = data.getData();
                    if (result != null) {
                        long[] list = this.genreId != -1 ? MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath) : MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                        // The new playlist id is the last path segment of the returned Uri, for
                        // example ".../playlists/42" gives 42.
                        long playlistId = Long.parseLong(result.getLastPathSegment());
                        MusicUtils.addToPlaylist(this, list, playlistId);
                    }
                }
                break;
            case 22:
            case 75:
                // Genre art changed by the genre picker (22) or the cropper (75); refreshing is
                // left to messageHandler through message 18528 with the genre name and id.
                if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                    message = new Intent();
                    message.putExtra("genre", this.genreName);
                    message.putExtra("genreid", this.genreId);
                    Message updateArtMessage = this.messageHandler.obtainMessage(18528);
                    updateArtMessage.obj = message;
                    this.messageHandler.sendMessage(updateArtMessage);
                }
                break;
            case 24:
                if (resultCode == RESULT_OK) {
                    MusicUtils.reloadTabLayout(this, R.id.genretab);
                }
                break;
            case 32:
            case 34:
            case 35:
            case 73:
                // Every album-art route that returns a finished image shares one update message
                // carrying just the album id.
                if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                    message = new Intent();
                    message.putExtra("albumid", this.albumId);
                    Message updateArtMessage = this.messageHandler.obtainMessage(18531);
                    updateArtMessage.obj = message;
                    this.messageHandler.sendMessage(updateArtMessage);
                }
                break;
            case 43:
                if (resultCode == RESULT_OK) {
                    String temporalName;
                    temporalName = this.getString(R.string.dialog_saving_genre_art);
                    // The indeterminate progress dialog cannot be cancelled, and onDestroy
                    // dismisses it if it is still showing.
                    this.genreArtDialog = ProgressDialog.show(this, "", temporalName, true, false);
                    ArtLoadTask loadTask = new ArtLoadTask(this, this.genreId, this.genreName, data.getData(), new GenreAlbumArtSaveCallback(this));
                    loadTask.execute(new Void[0]);
                }
                break;
            case 33:
                if (resultCode == RESULT_OK) {
                    String temporalString = this.getString(R.string.dialog_saving_album_art);
                    albumArtDialog = ProgressDialog.show(this, "", temporalString, true, false);
                    // Same flow as case 43 but for the album, with the picked image Uri and
                    // AlbumArtSaveCallback.
                    AlbumArtLoadTask loadTask = new AlbumArtLoadTask(this, null, this.albumName, this.albumId, data.getData(), new AlbumArtSaveCallback(this));
                    loadTask.execute(new Void[0]);
                }
                break;
            case 36:
                if (resultCode == RESULT_OK)
                    MusicUtils.handleEditResult(this, data, true);
                break;
            case 11:
                // A cancelled result finishes the activity; any other result re-runs the genre
                // query with no filter through the adapter's handler.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    queryGenres(this.adapter.getQueryHandler(), null);
                }
                break;
            case 53:
                if (resultCode == RESULT_OK) {
                    Uri result = data.getData();
                    if (result != null) {
                        long[] queue = MusicUtils.getQueue();
                        if (queue != null) {
                            // The current play queue is saved into the playlist that was just
                            // created; a null queue adds nothing.
                            MusicUtils.addToPlaylist(this, queue, Integer.parseInt(result.getLastPathSegment()));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every case acts on the selection recorded by onCreateContextMenu; item ids it does not
     * handle go to the superclass, whose return value is passed back.
     */
    public boolean onContextItemSelected(MenuItem i) {
        long [] list;
        Intent intent;
        boolean retValue = true;
        switch (i.getItemId()) {
            case 1:
                PlaylistPickerDialog pickerdialog = PlaylistPickerDialog.newInstance();
                pickerdialog.show(getSupportFragmentManager(), "AddToPlaylistFragment");
                break;
            case 5:
                // genreId != -1 means a genre row was long-pressed; otherwise the album's tracks
                // within its parent genre are played from index 0.
                long [] albumList = genreId != -1 ? MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath) : MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                MusicUtils.playAll(this, albumList, 0);
                break;
            case 10:
                String desc;
                if(genreId != -1) {
                    list = MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath);
                    desc = String.format(this.getString(R.string.delete_genre_desc), this.genreName);
                } else {
                    list = MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                    desc = String.format(this.getString(R.string.delete_album_genre_desc), this.albumName, this.genreNameForAlbum);
                } 
                // The controller holds the description and track ids. showDialog(10) reaches
                // onCreateDialog, which hands this controller to MusicUtils.createDialog, and the
                // controller survives rotation through the retained state.
                deleteTask = new DeleteDialogController(desc, list, this);
                this.showDialog(10);
                break;
            case 12:
                this.enqueueSelection();
                break;
            case 16:
                Bundle albumInfo = new Bundle();
                albumInfo.putString("album", this.albumName);
                albumInfo.putString("artist", this.artistName);
                albumInfo.putLong("albumid", this.albumId);
                albumInfo.putString("numtracks", this.numTracks);
                albumInfo.putString("firstyear", this.firstYear);
                albumInfo.putString("lastyear", this.lastYear);
                intent = new Intent();
                intent.setClass(this, AlbumGetInfoActivity.class);
                intent.putExtras(albumInfo);
                startActivity(intent);
                break;
            case 27:
                intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
                if(genreId != -1) {
                    intent.putExtra("genre", String.valueOf(genreId));
                    intent.putExtra("genrename", this.genreName);
                } else {
                    intent.putExtra("album", String.valueOf(this.albumId));
                    // The counts are compared as strings, matching how they were read from the
                    // cursor, so "12" versus "3" adds the genre.
                    if(!numTracks.equals(numTracksForGenre)) {
                        intent.putExtra("genre", String.valueOf(this.genreIdForAlbum));
                        intent.putExtra("genrename", this.genreNameForAlbum);
                    }
                }
                MusicUtils.startBrowseActivity(this, intent, "genre");                
                break;
            case 36:
                intent = new Intent();
                intent.setClass(this, EditActivity.class);
                if(genreId != -1) {
                    // Inside each branch genreId has already been tested, so the ternary always
                    // picks the same side as the branch it is in.
                    list = this.genreId != -1 ? MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath) : MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                    intent.putExtra("trackgenre", this.genreName);
                    intent.putExtra("genreid", genreId);
                } else {
                    list = this.genreId != -1 ? MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath) : MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                    intent.putExtra("trackalbum", this.albumName);
                    intent.putExtra("albumid", albumId);
                }
                intent.putExtra("trackids", list);
                this.startActivityForResult(intent, 36);
                break;
            case 39:
                list = this.genreId != -1 ? MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath) : MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
                MusicUtils.shuffleAll(this, list);
                break;
            case 40:
                AlbumArtDialog albumdialog = AlbumArtDialog.newInstance(this.hasAlbum);
                albumdialog.show(getSupportFragmentManager(), "ManageArtworkFragment");
                break;
            case 42:
                GenreArtDialog genredialog = GenreArtDialog.newInstance(this.hasIllustration);
                genredialog.show(getSupportFragmentManager(), "ManageIllustrationFragment");
                break;
            case 76:
                intent = new Intent();
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String title = null;
                String query = null;
                if(genreId != -1) {
                    title = genreName;
                    query = genreName;
                    intent.putExtra(MediaStore.EXTRA_MEDIA_GENRE, genreName);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE);
                } else {
                    // For an unknown album, no album extra is added and title and query stay null,
                    // so the search relies on the album focus extra alone.
                    if (!this.unknownAlbum) {
                        title = albumName;
                        query = albumName;
                        intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, query);
                    }
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE);
                }
                // The format argument may be null here, as happens for an unknown album.
                String titleString = this.getString(R.string.mediasearch, title);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(Intent.createChooser(intent, titleString));
                break;                
            default:
                retValue = super.onContextItemSelected(i);
                break;
        }
        return retValue;
    }

    /**
     * Selection fields come back from the bundle first, so callbacks such as onActivityResult
     * after a recreation still target the same genre or album.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            albumId = savedInstanceState.getLong("selectedalbumid");
            albumName = savedInstanceState.getString("selectedalbumname");
            genreId = savedInstanceState.getLong("selectedgenreid");
            genreName = savedInstanceState.getString("selectedgenrename");
            genreIdForAlbum = savedInstanceState.getLong("selectedgenreidforalbum");
            genreNameForAlbum = savedInstanceState.getString("selectedgenrenameforalbum");
            numTracks = savedInstanceState.getString("selectednumtracks");
            numTracksForGenre = savedInstanceState.getString("selectednumtracksforgenre");
            firstYear = savedInstanceState.getString("selectedfirstyear");
            lastYear = savedInstanceState.getString("selectedlastyear");
            artistName = savedInstanceState.getString("selectedartistname");
            unknownGenre = savedInstanceState.getBoolean("isselectedunknowngenre");
            unknownAlbum = savedInstanceState.getBoolean("isselectedunknownalbum");
            hasAlbum = savedInstanceState.getBoolean("hasalbum");
            hasIllustration = savedInstanceState.getBoolean("hasillustration");
        }

        // Window features are requested ahead of the skin setup and the findViewById call, because
        // Android rejects them once content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Window window = this.getWindow();
        window.setFormat(PixelFormat.RGBA_8888);

        // The token is kept for unbinding in onDestroy.
        this.serviceToken = MusicUtils.bindToService(this, this.serviceConnection);

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction("ACTION_MEDIA_TAG_MODIFIED");
        // With a data scheme on the filter, only intents carrying a file: Uri match, which the
        // scanner and unmount broadcasts do; the custom tag action must carry one too.
        f.addDataScheme("file");
        this.registerReceiver(this.mediaScanReceiver, f);

        IntentFilter s = new IntentFilter();
        // Quit broadcast filter without a data scheme; it stays registered for the whole life of
        // the activity unless the Quit option removes it first.
        s.addAction("com.lorvirel.playerprolegacy.quit");
        this.registerReceiver(this.quitReceiver, s);

        PlayerProSettings prefs = PlayerProSettings.createDeferred(this);
        SkinHelper skinHelper = new SkinHelper(this, prefs);
        // The skin helper builds the screen and returns the image fetcher used later by
        // refreshAlbumArt; android.R.id.list is only looked up after this call.
        imageFetcher = skinHelper.setupMediaPicker(this, PlayerConstants.GENRE_ART);
        MusicUtils.updateButtonBar(this, R.id.genretab);
        this.listView = (ExpandableListView) this.findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(true);
        listView.setOnChildClickListener(new GenreAlbumChildClickListener(this));
        listView.setGroupIndicator(null);
        String lockOrientation = prefs.getLockOrientation();
        if("lock_portrait".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if("lock_landscape".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // One square size in pixels serves every list icon, for both preloading and refresh
        // lookups.
        artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        defaultArt = skinHelper.getUnknownAlbumListIcon();
        defaultArt.setFilterBitmap(false);
        defaultArt.setDither(false);
        showAlbumArt = prefs.isGenreAutoArtDownload();
        useGenreArt = prefs.isAlbumAutoArtDownload();
        showQuickTour = prefs.checkFirstAccess();
        showUpdateNotice = prefs.checkVersionUpgrade();
        showSdCardNotice = prefs.isSdcardWarning();
        pendingGenreTab = false;
        // musicRootPath stays null unless the folder option is on, and null means queries are not
        // limited to a folder.
        if (prefs.isMusicFolderActivated()) {
            musicRootPath = prefs.getMusicFolder();
        }
        browseMode = prefs.getAlbumClickAction();

        // After a configuration change, the adapter and pending delete dialog come from the
        // previous instance. resume re-attaches the delete controller to this activity before any
        // dialog is recreated.
        GenreAlbumRetainedState retainedState = (GenreAlbumRetainedState) this.getLastCustomNonConfigurationInstance();
        deleteTask = retainedState != null ? retainedState.deleteTask : null;
        if (deleteTask != null) {
            deleteTask.resume(this);
        }
        adapter = retainedState != null ? retainedState.adapter : null;
        // Fresh start: an adapter with empty column mappings is attached, the title shows a
        // working message, and the genre query runs asynchronously.
        if (adapter == null) {
            adapter = new GenreAlbumAdapter(getApplication(), prefs, skinHelper, this, new String[0], new int[0], new String[0], new int[0]);
            listView.setAdapter(adapter);
            setTitle(R.string.working_genres);
            queryGenres(adapter.getQueryHandler(), null);
        } else {
            // The reused adapter is pointed at this instance. Its existing cursor is installed
            // directly, skipping a database round trip; only a missing cursor triggers a new
            // query.
            adapter.setActivity(this);
            listView.setAdapter(adapter);
            genreCursor = adapter.getCursor();
            if (genreCursor != null) {
                this.setGenreCursor(genreCursor);
            } else {
                queryGenres(adapter.getQueryHandler(), null);
            }
        }
    }

    /**
     * Builds the menu and records the selection. Packed position type 0 is a group (genre) row and
     * 1 is a child (album) row; the edit, search and delete items are appended for both.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
        if (type == 0) {
            menu.add(0, 5, 0, R.string.play_selection);
            menu.add(0, 12, 0, R.string.enqueue);
            menu.add(0, 39, 0, R.string.shuffle);
            menu.add(0, 27, 0, R.string.browse);
            menu.add(0, 1, 0, R.string.add_to_playlist);
            // The group position is shifted by the header view count before it is used on
            // genreCursor. With one header, packed group 3 reads cursor row 2.
            groupPosition -= this.listView.getHeaderViewsCount();
            this.genreCursor.moveToPosition(groupPosition);
            genreId = this.genreCursor.getLong(this.genreCursor.getColumnIndexOrThrow("_id"));
            this.genreName = this.genreCursor.getString(this.genreCursor.getColumnIndexOrThrow("name"));
            albumId = -1;
            unknownGenre = MusicUtils.isUnknown(this.genreName);
            unknownAlbum = true;
            // Genres with an unknown name get a fixed header title and no artwork item; for
            // others, hasIllustration is copied from the row holder for GenreArtDialog.
            if (unknownGenre) {
                menu.setHeaderTitle(this.getString(R.string.unknown_genre_name));
            } else {
                menu.setHeaderTitle(this.genreName);
                AlbumHolder holder = (AlbumHolder) info.targetView.getTag();
                this.hasIllustration = holder.hasGenreArt;
                menu.add(0, 42, 0, R.string.manage_genre_art);
            }
        } else if (type == 1) {
            // Each action that a plain tap already performs under the current browseMode is left
            // out. For example, with "play" the menu starts at Enqueue.
            if (!"play".equals(this.browseMode)) {
                menu.add(0, 5, 0, R.string.play_selection);
            }
            if (!"enqueue".equals(this.browseMode)) {
                menu.add(0, 12, 0, R.string.enqueue);
            }
            menu.add(0, 39, 0, R.string.shuffle);
            if (!"browse_tracks".equals(this.browseMode)) {
                menu.add(0, 27, 0, R.string.browse);
            }
            menu.add(0, 1, 0, R.string.add_to_playlist);
            // The album's columns come from the child cursor for this group; the genre cursor is
            // then read at the header-adjusted group position.
            Cursor c = this.adapter.getChild(groupPosition, childPosition);
            c.moveToPosition(childPosition);
            genreId = -1;
            albumId = info.id;
            albumName = c.getString(c.getColumnIndexOrThrow("album"));
            groupPosition -= this.listView.getHeaderViewsCount();
            this.genreCursor.moveToPosition(groupPosition);
            genreIdForAlbum = this.genreCursor.getLong(this.genreCursor.getColumnIndexOrThrow("_id"));
            genreNameForAlbum = this.genreCursor.getString(this.genreCursor.getColumnIndexOrThrow("name"));
            unknownGenre = MusicUtils.isUnknown(genreNameForAlbum);
            unknownAlbum = MusicUtils.isUnknown(albumName);
            // Both counts are stored for case 27. Years, artist and artwork state are read only
            // for known albums, so for an unknown album they keep earlier values.
            numTracks = c.getString(c.getColumnIndexOrThrow("numsongs"));
            numTracksForGenre = c.getString(c.getColumnIndexOrThrow("number_of_songs_for_genre"));
            if (unknownAlbum) {
                menu.setHeaderTitle(this.getString(R.string.unknown_album_name));
            } else {
                firstYear = c.getString(c.getColumnIndexOrThrow("minyear"));
                lastYear = c.getString(c.getColumnIndexOrThrow("maxyear"));
                artistName = c.getString(c.getColumnIndexOrThrow("artist"));
                menu.setHeaderTitle(albumName);
                AlbumHolder holder = (AlbumHolder) info.targetView.getTag();
                this.hasAlbum = holder.hasAlbumArt;
                // Menu.FIRST is 1, so these ids are 16 and 40, matching the album-info and
                // album-artwork cases in onContextItemSelected.
                menu.add(0, Menu.FIRST + 15, 0, R.string.get_album_info);
                menu.add(0, Menu.FIRST + 39, 0, R.string.manage_album_art);
            }
        }
        menu.add(0, 36, 0, R.string.edit_item);
        menu.add(0, 76, 0, R.string.search_title);
        menu.add(0, 10, 0, R.string.delete_item);
    }

    /**
     * Every id shown through showDialog (10, 48, 50) is built by MusicUtils.createDialog with the
     * current delete controller.
     */
    protected Dialog onCreateDialog(int id) {
        return MusicUtils.createDialog(id, this, this.deleteTask);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item;

        item = menu.add(0, 49, 0, R.string.play_all);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_play_clip);

        item = menu.add(0, 9, 0, R.string.shuffle_all);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_shuffle);

        menu.add(0, 8, 0, R.string.party_shuffle);

        item = menu.add(0, 24, 0, R.string.settings);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_preferences);
            
        // The effects item appears only when hasEqualizer or hasEffectsPanel is set; item 48 then
        // opens the equalizer or dialog 48.
        if (this.hasEqualizer || this.hasEffectsPanel) {
            item = menu.add(0, 48, 0, R.string.effectspanel);
            MusicUtils.setMenuIcon(item, R.drawable.ic_menu_eq);
        }

        item = menu.add(0, 76, 0, R.string.search_title);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_search);

        // The save-queue item is hidden when hideSaveNowPlaying is set; its result returns through
        // request code 53.
        if (!this.hideSaveNowPlaying) {
            item = menu.add(0, 53, 0, R.string.save_now_playing);
            MusicUtils.setMenuIcon(item, R.drawable.ic_menu_save);
        }
        item = menu.add(0, 54, 0, R.string.clear_now_playing);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_clear_playlist);

        item = menu.add(0, 50, 0, R.string.sleep_timer_title);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_more);

        item = menu.add(0, 44, 0, R.string.quit);
        MusicUtils.setMenuIcon(item, R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    /**
     * Order matters: scroll is saved while the list is still populated, dialogs are dismissed
     * before the window goes, and the cursor is closed only when the adapter is not handed to a
     * new instance. The quitReceiver check is needed because the Quit option has already
     * unregistered it and set it to null.
     */
    public void onDestroy() {
        this.saveScrollPosition();
        MusicUtils.unbindFromService(this.serviceToken);
        this.albumArtCache.release(this);
        if (this.albumArtDialog != null) {
            this.albumArtDialog.dismiss();
            this.albumArtDialog = null;
        }
        if (this.genreArtDialog != null) {
            this.genreArtDialog.dismiss();
            this.genreArtDialog = null;
        }
        if (!this.retainingState && this.adapter != null) {
            this.adapter.changeCursor(null);
        }
        if (this.deleteTask != null) {
            this.deleteTask.detach();
        }
        // cancel(false) lets a preload already running finish its current step without being
        // interrupted; the field is cleared.
        if (this.albumArtTask != null) {
            this.albumArtTask.cancel(false);
            this.albumArtTask = null;
        }
        this.listView.setAdapter((ExpandableListAdapter) null);
        this.adapter = null;
        this.unregisterReceiver(this.mediaScanReceiver);
        if (this.quitReceiver != null) {
            this.unregisterReceiver(this.quitReceiver);
        }
        super.onDestroy();
    }

    /**
     * Play all (49) and shuffle all (9) share the collection of every genre id currently listed;
     * an empty or missing cursor does nothing.
     */
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {
            case 8:
                MusicUtils.togglePartyShuffle();
                break;
            case 9:
            case 49:
                if (this.genreCursor != null && this.genreCursor.getCount() > 0) {
                    long[] genres = new long[this.genreCursor.getCount()];
                    this.genreCursor.moveToFirst();
                    int idIdx = this.genreCursor.getColumnIndexOrThrow("_id");
                    int i1 = 0;
                    // The do-while is safe because the count was checked to be above zero and
                    // moveToFirst positioned the cursor on row 0.
                    do {
                        genres[i1++] = this.genreCursor.getLong(idIdx);
                    } while(this.genreCursor.moveToNext());
                    long [] tracks = MusicUtils.getSongListForGenres(this, genres, this.musicRootPath);
                    if (i.getItemId() == 49) {
                        MusicUtils.playAll(this, tracks, 0);
                    } else if (i.getItemId() == 9) {
                        MusicUtils.shuffleAll(this, tracks);
                    }
                }
                break;
            case 24: {
                Intent intent = new Intent();
                intent.setClass(this, PlayerProSettingsActivity.class);
                startActivityForResult(intent, 24);
                break;
            }
            case 44:
                // Unregisters the quit receiver itself and nulls it before exiting, so onDestroy
                // does not unregister it a second time.
                this.unregisterReceiver(this.quitReceiver);
                this.quitReceiver = null;
                MusicUtils.exitApp(this);
                this.finish();
                break;
            case 48:
                if (this.hasEqualizer) {
                    Intent intent = new Intent();
                    intent.setClass(this, EqualizerActivity.class);
                    startActivity(intent);
                } else if (this.hasEffectsPanel) {
                    this.showDialog(48);
                }
                break;
            case 50:
                this.showDialog(50);
                break;
            case 53: {
                Intent intent = new Intent();
                intent.setClass(this, CreatePlaylist.class);
                startActivityForResult(intent, 53);
                break;
            }
            case 54:
                MusicUtils.clearQueue();
                break;
            case 76: {
                this.onSearchRequested();
                break;
            }
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(i);
        }
        return true;
    }

    /**
     * Undoes onResume: the two receivers registered there are removed, and pending handler
     * messages are dropped so none runs while the activity is paused.
     */
    public void onPause() {
        this.unregisterReceiver(this.metaChangedReceiver);
        this.unregisterReceiver(this.artUpdateReceiver);
        this.delayedHandler.removeCallbacksAndMessages(null);
        this.messageHandler.removeCallbacksAndMessages(null);
        this.saveScrollPosition();
        super.onPause();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MusicUtils.prepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Receivers registered here are removed in onPause. onReceive is then called directly with
     * null context and intent to refresh the playing state at once, so that receiver must handle
     * null arguments.
     */
    public void onResume() {
        super.onResume();
        IntentFilter artFilter = new IntentFilter();
        artFilter.addAction("ALBUM_ART_UPDATE");
        artFilter.addAction("GENRE_ART_UPDATE");
        this.registerReceiver(this.artUpdateReceiver, artFilter);
        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvirel.playerprolegacy.metachanged");
        f.addAction("com.lorvirel.playerprolegacy.queuechanged");
        this.registerReceiver(this.metaChangedReceiver, f);
        this.metaChangedReceiver.onReceive(null, null);
        MusicUtils.updateNowPlaying(this);
        MusicUtils.selectTab(this, R.id.genretab);
    }

    /**
     * Keys mirror those read in onCreate; all selection fields are saved, including stale ones
     * from the other row type.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("selectedalbumid", this.albumId);
        outState.putString("selectedalbumname", this.albumName);
        outState.putLong("selectedgenreid", this.genreId);
        outState.putString("selectedgenrename", this.genreName);
        outState.putLong("selectedgenreidforalbum", this.genreIdForAlbum);
        outState.putString("selectedgenrenameforalbum", this.genreNameForAlbum);
        outState.putString("selectednumtracks", this.numTracks);
        outState.putString("selectednumtracksforgenre", this.numTracksForGenre);
        outState.putString("selectedfirstyear", this.firstYear);
        outState.putString("selectedlastyear", this.lastYear);
        outState.putString("selectedartistname", this.artistName);
        outState.putBoolean("isselectedunknowngenre", this.unknownGenre);
        outState.putBoolean("isselectedunknownalbum", this.unknownAlbum);
        outState.putBoolean("hasalbum", this.hasAlbum);
        outState.putBoolean("hasillustration", this.hasIllustration);
        super.onSaveInstanceState(outState);
    }

    /**
     * At most one notice per start, in priority order welcome, update, SD card. If first access
     * and an upgrade are both flagged, the welcome shows now and the update notice on the next
     * onStart of this instance.
     */
    protected void onStart () {
        super.onStart();
        if(this.showQuickTour) {
            this.showQuickTour = false;
            WelcomeDialog welcomeDialog = WelcomeDialog.newInstance();
            welcomeDialog.show(getSupportFragmentManager(), "PPOQuickTourFragment");
        } else if(this.showUpdateNotice) {
            this.showUpdateNotice = false;
            UpdateDialog updateDialog = UpdateDialog.newInstance();
            updateDialog.show(getSupportFragmentManager(), "PPOUpdateFragment");
        } else if(this.showSdCardNotice) {
            this.showSdCardNotice = false;
            SdcardDialog sdcardDialog = SdcardDialog.newInstance();
            sdcardDialog.show(getSupportFragmentManager(), "PPOSDCardFragment");
        }
    }

    /**
     * Shared by context item 12 and playlist action 12; genreId != -1 queues the whole genre,
     * otherwise the album's tracks within genreIdForAlbum.
     */
    private void enqueueSelection() {
        long [] albumList;
        if(this.genreId != -1) {
            albumList = MusicUtils.getSongListForGenre(this, this.genreId, this.musicRootPath);
        } else {
            albumList = MusicUtils.getSongListForAlbum(this, this.albumId, this.genreIdForAlbum, this.musicRootPath);
        }
        MusicUtils.enqueue(this, albumList);
    }
}
