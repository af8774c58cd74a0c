/*
 * Lists the device's music artists, optionally narrowed to a genre, a configured music folder or
 * album artists only, and runs playback, playlist, tag-edit, delete and artist-art actions on
 * them. queryArtists builds a MediaStore selection and either starts an asynchronous query on the
 * adapter's query handler or runs it at once. Incoming cursors go through onCursorLoaded, which
 * wraps track-level rows in an artist sort cursor, gives them to the adapter and restores the
 * scroll position. onCreateContextMenu records the long-pressed artist in fields, and the later
 * menu, dialog and activity-result handlers read those fields, so they are saved across
 * recreation. Receivers are paired between onCreate/onDestroy and onResume/onPause, and the
 * adapter and delete controller pass to the next instance on a configuration change.
 */
package com.lorvirel.playerprolegacy.artist;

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
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtistArtPreloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtistArtSetTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.MiniArtistArtPreloadTask;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.ArtistArtDialog;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.dialogs.SdcardDialog;
import com.lorvirel.playerprolegacy.dialogs.UpdateDialog;
import com.lorvirel.playerprolegacy.dialogs.WelcomeDialog;
import com.lorvirel.playerprolegacy.equalizer.EqualizerActivity;
import com.lorvirel.playerprolegacy.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

import java.text.Collator;

/**
 * Implements the playlist and art listener callbacks so dialogs opened from the context menu can
 * report the chosen action back to this activity as an integer code.
 */
public class ArtistBrowserActivity extends FragmentActivity implements View.OnCreateContextMenuListener,
    PlaylistActionListener, ArtActionListener {

    /**
     * Static, like savedFirstPosition, so the scroll position outlives this instance and can be
     * reapplied by the next one; holds the pixel top of the first visible row.
     */
    private static int savedTopOffset = 0;
    /**
     * Columns read from the artists table, used only when neither a folder nor album-artist mode
     * narrows the list.
     */
    private static String[] artistProjection = new String[] {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };
    /**
     * Track-level columns for folder, album-artist and genre queries; aliasing ARTIST_ID as _id
     * lets rows be read through the same _ID and ARTIST column names as the artists table, so
     * onArtistClicked and the context menu work with either cursor shape.
     */
    private static final String[] artistAlbumProjection = new String[] {
            MediaStore.Audio.Media.ARTIST_ID + " AS " + MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID
    };
    private static int savedFirstPosition = 0;
    /**
     * Set once the adapter has been handed to the next instance; onDestroy then leaves the
     * adapter's cursor open instead of clearing it.
     */
    private boolean retained;
    /**
     * True after a null cursor put up the database error; the next non-null cursor hides the error
     * and refreshes the button bar.
     */
    private boolean waitingForCursor;
    private ContextHolder serviceToken;
    private boolean showAlbumArtists;
    /**
     * When true, the first non-empty cursor starts the art preload task and the context menu
     * offers art management.
     */
    boolean artEnabled;
    /**
     * Music folder from settings, or null when the folder restriction is off; a non-null value
     * adds a DATA LIKE clause whose argument always sits first in the selection arguments.
     */
    String folderPath;
    int artSize;
    boolean roundedArt;
    ProgressDialog progressDialog;
    /**
     * Created at most once per instance, on the first non-empty cursor while art is enabled, and
     * cancelled in onDestroy.
     */
    private MiniArtistArtPreloadTask artLoadTask;    
    boolean hasEqualizer;
    boolean hasEffectsPanel;
    private boolean showQuickTour;
    private boolean showUpdateNotice;
    private boolean showSdCardNotice;
    boolean hideSaveNowPlaying;
    ListView listView;
    /**
     * Guards the scroll restore so it runs on the first loaded cursor only, not on every requery.
     */
    private boolean positionRestored;
    /**
     * Taken from the button bar setup in onCreate; when false, scroll positions are neither saved
     * nor restored.
     */
    private boolean restorePosition;

    NowPlayingViewIds playbackBinding;
    /**
     * Compared against "play", "enqueue" and "browse_tracks" to drop the context menu entry that a
     * plain click already performs.
     */
    String clickAction;
    private DeleteDialogController deleteTask;
    private PlayerProSettings settings;
    Drawable defaultArt;

    /**
     * Genre id kept as a string and parsed with Long.parseLong for the genre members URI; null
     * means the full artist list, and non-null also selects the genre-specific sort settings.
     */
    String genreId;
    String genreName;
    /**
     * Artist captured by the last context menu; the menu, dialog and activity-result handlers all
     * act on it, and it is saved in onSaveInstanceState so a picker can return after recreation.
     */
    long artistId;
    String artistName;
    private boolean isUnknownArtist;
    private boolean hasPicture;

    ArtistAdapter adapter;
    Cursor cursor;

    private ServiceConnection serviceConnection = new ArtistBrowserServiceConnection(this);

    ArtworkServiceConnection artworkObserver = new ArtworkServiceConnection();

    private BroadcastReceiver metaChangedReceiver = new ArtistBrowserChangeReceiver(this);

    private BroadcastReceiver mediaScanReceiver = new ArtistBrowserMediaReceiver(this);

    private BroadcastReceiver quitReceiver = new ArtistBrowserFinishReceiver(this);

    private BroadcastReceiver artUpdateReceiver = new ArtUpdateReceiver(this);

    /**
     * Receives messages 15427 and 15428, each carrying an Intent with the artist name and id,
     * posted after art is removed or successfully set.
     */
    Handler refreshHandler = new ArtistRefreshHandler(this);

    /**
     * Gets an empty message one second after a null cursor is loaded.
     */
    Handler delayedHandler = new DelayedCloseHandler(this);

    /**
     * Returns a cursor only when async is null; with a query handler it starts the query and
     * returns null, and the rows arrive later. Three switches (genre, folder, album artists) pick
     * the fixed clause, and each search word then adds an ARTIST_KEY LIKE clause.
     */
    Cursor queryArtists(AsyncQueryHandler async, String filter) {
        // The actual query
        StringBuilder where = new StringBuilder();
        
        // Both halves of this branch build identical clauses; in the genre case the genre narrows
        // the rows through the genre members URI chosen further down, not through the where
        // clause.
        if (genreId == null) {
            if (this.folderPath == null) {
                // The artists table path uses only the non-empty name test; the album-artist form
                // also keeps only names found in the album_info artist column and only music rows.
                if (!showAlbumArtists) {
                    // Artists from all folders
                    where.append(MediaStore.Audio.Media.ARTIST + " != ''");
                } else {
                    // Album artists drawn from all folders
                    where.append(MediaStore.Audio.Media.ARTIST + " IN " 
                            + "(SELECT " + MediaStore.Audio.Media.ARTIST 
                            + " FROM " + "album_info" + ") AND " 
                            + MediaStore.Audio.Media.IS_MUSIC + "=1 AND " 
                            + MediaStore.Audio.Media.ARTIST + " != ''");
                }
            } else {
                if (!showAlbumArtists) {
                    // Artists from specified folder
                    where.append(MediaStore.Audio.Media.DATA + " LIKE ? AND "
                            + MediaStore.Audio.Media.IS_MUSIC + "=1 AND " 
                            + MediaStore.Audio.Media.ARTIST + " != ''");
                } else {
                    // Album artists drawn from specified folder
                    where.append(MediaStore.Audio.Media.DATA + " LIKE ? AND "
                            + MediaStore.Audio.Media.ARTIST + " IN " 
                            + "(SELECT " + MediaStore.Audio.Media.ARTIST 
                            + " FROM " + "album_info" + ") AND " 
                            + MediaStore.Audio.Media.IS_MUSIC + "=1 AND " 
                            + MediaStore.Audio.Media.ARTIST + " != ''");
                }
            }
        } else {
            if (this.folderPath == null) {
                if (!showAlbumArtists) {
                    // Genre artists drawn from all folders
                    where.append(MediaStore.Audio.Media.ARTIST + " != ''");
                } else {
                    // Genre album artists drawn from all folders
                    where.append(MediaStore.Audio.Media.ARTIST + " IN " 
                            + "(SELECT " + MediaStore.Audio.Media.ARTIST 
                            + " FROM " + "album_info" + ") AND " 
                            + MediaStore.Audio.Media.IS_MUSIC + "=1 AND " 
                            + MediaStore.Audio.Media.ARTIST + " != ''");
                }
            } else {
                if (!showAlbumArtists) {
                    // Genre artists drawn from specified folder
                    where.append(MediaStore.Audio.Media.DATA + " LIKE ? AND "
                            + MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
                            + MediaStore.Audio.Media.ARTIST + " != ''");
                } else {
                    // Genre album artists drawn from specified folder
                    where.append(MediaStore.Audio.Media.DATA + " LIKE ? AND "
                            + MediaStore.Audio.Media.ARTIST + " IN " 
                            + "(SELECT " + MediaStore.Audio.Media.ARTIST 
                            + " FROM " + "album_info" + ") AND " 
                            + MediaStore.Audio.Media.IS_MUSIC + "=1 AND " 
                            + MediaStore.Audio.Media.ARTIST + " != ''");
                }
            }
        }

        String [] keywords = null;
        if (filter != null) {
            // Each space-separated word becomes its own LIKE argument, and every word must match
            // the artist key.
            String[] searchWords = filter.split(" ");

            if (this.folderPath == null) {
                keywords = new String[searchWords.length];
            } else {
                // With a folder, slot 0 holds the folder pattern and the words shift up by one;
                // for "foo bar" in /sdcard/Music the array is the folder pattern "/sdcard/Music/%"
                // followed by two "%key%" patterns.
                keywords = new String[searchWords.length + 1];
                keywords[0] = this.folderPath + "/%";
            }
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            for (int i = 0; i < searchWords.length; ++i) {
                // Escape the LIKE wildcards in the media key
                String filterMedia = MediaStore.Audio.keyFor(searchWords[i]).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                if (this.folderPath == null) {
                    keywords[i] = "%" + filterMedia + "%";
                } else {
                    keywords[i + 1] = "%" + filterMedia + "%";
                }
            }
            // The word clauses are appended after the fixed clause, so their placeholders line up
            // with keywords after the optional folder argument.
            for (int i = 0; i < searchWords.length; ++i) {
                where.append(" AND ");
                where.append(MediaStore.Audio.Media.ARTIST_KEY + " LIKE ? ESCAPE '\\'");
            }
        } else {
            // Without a filter the only argument is the folder pattern; with neither filter nor
            // folder the arguments stay null.
            if (this.folderPath != null) {
                keywords = new String[1];
                keywords[0] = this.folderPath + "/%";
            }
        }

        final String whereclause = where.toString();
        
        Cursor ret = null;
        if (genreId == null) {
            if (async != null) {
                // Only the unfiltered, non-album-artist case reads the artists table; any folder
                // or album-artist case queries tracks and relies on sortArtistCursor to fold them
                // into artists.
                if (this.folderPath == null && !showAlbumArtists) {
                    // Normal artist query
                    String sortOrder = MusicUtils.getArtistSortOrder(settings, genreId);
                    async.startQuery(0,
                            null,
                            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                            artistProjection,
                            whereclause,
                            keywords,
                            sortOrder);
                } else {
                    // Album artist sub-query
                    async.startQuery(0,
                            null,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            artistAlbumProjection, 
                            whereclause,
                            keywords,
                            MediaStore.Audio.Media.ARTIST_KEY + "," 
                            + MediaStore.Audio.Media.ALBUM_KEY);
                }
            } else {
                if (folderPath == null && !showAlbumArtists) {
                    // Normal artist query
                    String sortOrder = MusicUtils.getArtistSortOrder(settings, genreId);
                    ret = MusicUtils.query(this,
                            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                            artistProjection,
                            whereclause,
                            keywords,
                            sortOrder);
                } else {
                    // Album artist sub-query
                    ret = MusicUtils.query(this,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            artistAlbumProjection, 
                            whereclause,
                            keywords,
                            MediaStore.Audio.Media.ARTIST_KEY + "," 
                            + MediaStore.Audio.Media.ALBUM_KEY);
                }
            }
        } else {
            if (async != null) {
                // The genre members URI limits rows to tracks in that genre; a genreId that isn't
                // a number makes Long.parseLong throw here.
                async.startQuery(0,
                        null,
                        MediaStore.Audio.Genres.Members.getContentUri("external",
                                Long.parseLong(genreId)),
                        artistAlbumProjection, 
                        whereclause,
                        keywords,
                        MediaStore.Audio.Artists.ARTIST_KEY);
            } else {
            ret = MusicUtils.query(this,
                    MediaStore.Audio.Genres.Members.getContentUri("external",
                            Long.parseLong(genreId)),
                    artistAlbumProjection, 
                    whereclause,
                    keywords,
                    MediaStore.Audio.Artists.ARTIST_KEY);
            }
        }
        // Rows of tracks (a genre, the music folder, album artists) become one row per artist.
        if (ret != null && (folderPath != null || showAlbumArtists || genreId != null)) {
            // Only the synchronous path wraps here; asynchronous results are wrapped in
            // onCursorLoaded instead.
            ret = MusicUtils.sortArtistCursor(settings, genreId, ret);
        }
        return ret;
    }
    
    /**
     * Sort keys are stored separately for genre and non-genre views (genreId != null); the
     * restarted async query delivers the re-sorted list to onCursorLoaded.
     */
    private void setSortOrder(MenuItem item, String se) {
        settings.setArtistSorting(genreId != null, se);
        item.setChecked(true);
        queryArtists(adapter.getQueryHandler(), null);
    }

    /**
     * count both selects the plural form and fills the message's number, for example 1 gives the
     * singular text with 1.
     */
    void showArtSuccess(int count) {
        Toast.makeText(this,
                getResources().getQuantityString(R.plurals.artistart_success, count, count),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * position indexes the current cursor; the clicked artist's name, id, genre and folder go to
     * performArtistClick, which applies clickAction.
     */
    void onArtistClicked(int position, long id) {
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
        MusicUtils.performArtistClick(this, clickAction, null, id, genreId, genreName, name, folderPath, true, true);
    }

    /**
     * Only on-screen rows are touched; the first row whose holder has the id gets the cached
     * square art at artSize, or defaultArt when the cache has none, and its hasArt flag is updated
     * for the next context menu.
     */
    void updateArtistArt(String name, long id) {
        if (adapter != null) {
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ArtistViewHolder holder = (ArtistViewHolder) listView.getChildAt(i).getTag();
                if (holder.artistId == id) {
                    ImageView icon = holder.icon;
                    Drawable art = ArtworkCache.getSquareDrawable(Long.valueOf(id), name, artSize, artSize).drawable;
                    if (art != null) {
                        icon.setImageDrawable(art);
                        holder.hasArt = true;
                        return;
                    }
                    icon.setImageDrawable(defaultArt);
                    holder.hasArt = false;
                    return;
                }
            }
        }
    }

    /**
     * When the list has no children the position is still saved but the previous top offset is
     * kept.
     */
    private void saveScrollPosition() {
        if (restorePosition && listView != null) {
            savedFirstPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            if (v != null) {
                savedTopOffset = v.getTop();
            }
        }
    }

    void showArtCleared() {
        Toast.makeText(this, getResources().getString(R.string.artistart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    void showArtFailure() {
        Toast.makeText(this, getResources().getString(R.string.artistart_failure),
                Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Marking retained before handing the adapter over keeps onDestroy from closing the cursor the
     * next instance will reuse.
     */
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        retained = true;
        return new RetainedArtistState(adapter, deleteTask);
    }    
    
    @Override
    public final void onArtAction(int arg) {
        // Codes 29, 30, 31, 45 and 74 double as request codes, so their results return to
        // onActivityResult under the same numbers.
        switch (arg) {
           case 17:
               // Starts a preload task for the selected artist; its listener receives the artist
               // name and id.
               new ArtistArtPreloadTask(this, artistId, artistName, 
                       new ArtistArtPreloadListener(this, artistName, artistId)).execute();
               break;
           case 19:
               Intent iremove = new Intent();
               iremove.putExtra("artist", artistName);
               iremove.putExtra("artistid", artistId);
               // Removal goes through refreshHandler as message 15427 carrying the artist name and
               // id, instead of being done here.
               Message msgremove = refreshHandler.obtainMessage(15427);
               msgremove.obj = iremove;
               refreshHandler.sendMessage(msgremove);
               break;
           case 29:
               Bundle bfromsd = new Bundle();
               bfromsd.putString("artist", artistName);
               bfromsd.putLong("artistid", artistId);
               Intent ifromsd = new Intent();
               ifromsd.setClass(this, ArtistArtPickerActivity.class);
               ifromsd.putExtras(bfromsd);
               startActivityForResult(ifromsd, 29);
               break;
           case 30:
               Intent pickalbumintent = new Intent();
               pickalbumintent.setType("image/*");
               pickalbumintent.setAction(Intent.ACTION_GET_CONTENT);
               // Uses the system chooser over any app that returns image content; the picked Uri
               // is saved by ArtistArtSetTask in onActivityResult case 30.
               Intent wrapperalbumIntent = Intent.createChooser(pickalbumintent, 
                       getString(R.string.pick_art_app));
               startActivityForResult(wrapperalbumIntent, 30);
               break;
           case 31:
               Bundle bfromsdall = new Bundle();
               bfromsdall.putString("artist", artistName);
               bfromsdall.putLong("artistid", artistId);
               // Cases 31 and 45 open the same picker activity and differ only in the source extra
               // and request code.
               bfromsdall.putInt("source", 15421);
               Intent ifromsdall = new Intent();
               ifromsdall.setClass(this, ArtPickerActivity.class);
               ifromsdall.putExtras(bfromsdall);
               startActivityForResult(ifromsdall, 31);
               break;
           case 74:
               Bundle bcrop = new Bundle();
               bcrop.putString("artist", artistName);
               bcrop.putLong("artistid", artistId);
               Intent iscrop = new Intent();
               iscrop.setClass(this, ArtCropperActivity.class);
               iscrop.putExtras(bcrop);
               startActivityForResult(iscrop, 74);
               break;
           case 45:
               Bundle btrackart = new Bundle();
               btrackart.putString("artist", artistName);
               btrackart.putLong("artistid", artistId);
               btrackart.putInt("source", 35421);
               Intent itrack = new Intent();
               itrack.setClass(this, ArtPickerActivity.class);
               itrack.putExtras(btrackart);
               startActivityForResult(itrack, 45);
               break;
        }            
    }
    
    @Override
    public final void onPlaylistAction(int action, long playlistid) {
        switch (action) {
           // The new playlist's songs are added only when CreatePlaylist returns, in
           // onActivityResult case 4.
           case 4:
               Intent intent = new Intent();
               intent.setClass(this, CreatePlaylist.class);
               startActivityForResult(intent, 4);
               return;
           case 3:
               // In a genre view the list is narrowed to the genre, as for enqueueing.
               MusicUtils.addToPlaylist(this, genreId == null ?
                       MusicUtils.getSongListForArtist(this, artistId, folderPath) :
                           MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath), playlistid);
               return;
           case 12:
               MusicUtils.enqueue(this, genreId == null ? 
                       MusicUtils.getSongListForArtist(this, artistId, folderPath) :
                           MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath));
               return;
        }
    }
    
    /**
     * Called with a retained adapter's cursor from onCreate or with a newly loaded cursor; does
     * nothing once onDestroy has set adapter to null.
     */
    public final void onCursorLoaded(Cursor ncursor) {
        if (adapter != null) {
            if (ncursor != null && (folderPath != null || showAlbumArtists || genreId != null)) {
                // Skips cursors already wrapped, such as a retained adapter's cursor or one
                // wrapped in queryArtists, so rows are never folded twice.
                if (!(ncursor instanceof ArtistSortCursor)) {
                    ncursor = MusicUtils.sortArtistCursor(settings, genreId, ncursor);
                }
            }
            // Preloading starts only for a non-empty result and only once, because artLoadTask
            // stays set until onDestroy.
            if (artEnabled && ncursor != null && ncursor.getCount() > 0 
                    && artLoadTask == null) {
                artLoadTask = new MiniArtistArtPreloadTask(getApplicationContext(), folderPath, artSize, roundedArt);
                artLoadTask.execute();
            }

            // Tells the adapter whether the stored sort for this view type is the default one.
            if (settings.isArtistSortingDefault(genreId != null)) {
                adapter.setDefaultSorting(true);
            } else {
                adapter.setDefaultSorting(false);
            }

            // the adapter also updates this activity's cursor
            adapter.changeCursor(ncursor);

            // A null cursor shows the database error, closes any open context menu, schedules the
            // delayed close message and remembers to clear the error on the next good cursor.
            if (cursor == null) {
                MusicUtils.showDatabaseError(this);
                closeContextMenu();
                delayedHandler.sendEmptyMessageDelayed(0, 1000L);
                waitingForCursor = true;
            } else {
                // Applies the static position saved by an earlier instance, once per instance.
                if (restorePosition && !positionRestored) {
                    listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
                    positionRestored = true;
                }
                if (waitingForCursor) {
                    MusicUtils.hideDatabaseError(this);
                    MusicUtils.updateButtonBar(this, R.id.artisttab);
                }
                waitingForCursor = false;

                // Replaces the "working" title set in onCreate once a cursor has loaded.
                if(genreName != null)
                    setTitle(genreName);
                else
                    setTitle(R.string.artists_title);
            }
        }
    }    

    /**
     * Each case handles the result of a request started with the same code in onArtAction,
     * onPlaylistAction, onContextItemSelected or onOptionsItemSelected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        switch (requestCode) {
        case 4:
            if (resultCode == RESULT_OK) {
                // The new playlist's id is the Uri's last path segment; a Uri ending in "/42" adds
                // the songs to playlist 42.
                Uri myuri = intent.getData();
                if (myuri != null) {
                    MusicUtils.addToPlaylist(
                        this,
                        genreId == null ? MusicUtils.getSongListForArtist(this, artistId, folderPath)
                                : MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath),
                        Long.parseLong(myuri.getLastPathSegment()));
                }
            }
            break;

        case 11:
            // A cancelled result closes the browser; any other result reloads the list.
            if(resultCode == RESULT_CANCELED)
                this.finish();
            else
                queryArtists(adapter.getQueryHandler(), null);
            break;
            
        case 24:
            // A settings change rebuilds the tab layout, which can apply new options such as
            // folder or album-artist mode.
            if (resultCode == RESULT_OK)
                MusicUtils.reloadTabLayout(this, R.id.artisttab);
            break;

        case 29:
        case 31:
        case 45:
        case 74:
            // All picker and cropper results need both RESULT_OK and a true success extra before
            // the refresh message 15428 is posted.
            if (resultCode == RESULT_OK && intent.getBooleanExtra("success", false)) {
                Intent iallssetart = new Intent();
                iallssetart.putExtra("artist", artistName);
                iallssetart.putExtra("artistid", artistId);
                Message msgset = refreshHandler.obtainMessage(15428);
                msgset.obj = iallssetart;
                refreshHandler.sendMessage(msgset);
            }
            break;

        case 30:
            if (resultCode == RESULT_OK) {
                // Indeterminate and not cancelable; onDestroy dismisses it if it is still showing.
                progressDialog = ProgressDialog.show(this,
                        "",
                        getString(R.string.dialog_saving_pic),
                        true, false);
                new ArtistArtSetTask(this, artistId, artistName, intent.getData(),
                        new ArtistArtSetCallback(this, (byte) 0)).execute();
            }
            break;

        case 36:
            if (resultCode == RESULT_OK) {
                MusicUtils.handleEditResult(this, intent, true);
            }
            break;

        // Saves the current queue into the playlist created by the "save now playing" option;
        // nothing is added when the queue is null.
        case 53:
            if (resultCode == RESULT_OK) {
                Uri myuri = intent.getData();
    
                if (myuri != null) {
                    long[] alist = MusicUtils.getQueue();
                    if (alist != null) {
                        MusicUtils.addToPlaylist(
                            (Context) this, alist, (long) Integer.parseInt(myuri.getLastPathSegment()));
                    }
                }
            }
            break;
        }
    }

    /**
     * Every case acts on the artist stored by onCreateContextMenu, not on the menu item's own
     * position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5:
                MusicUtils.playAll(this, genreId == null ? 
                                MusicUtils.getSongListForArtist(this, artistId, folderPath) :
                                    MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath), 0);
                return true;

            case 12:
                MusicUtils.enqueue(this, genreId == null ? 
                                MusicUtils.getSongListForArtist(this, artistId, folderPath) :
                                    MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath));
                return true;

            case 37:
                doSearch();
                return true;

            case 1:
                PlaylistPickerDialog.newInstance().show(getSupportFragmentManager(), 
                        "AddToPlaylistFragment");
                return true;

            case 20:
                Bundle bastick = new Bundle();
                bastick.putString("artist", artistName);
                bastick.putLong("artistid", artistId);
                Intent iastick = new Intent();
                iastick.setClass(this, ArtistGetInfoActivity.class);
                iastick.putExtras(bastick);
                startActivity(iastick);
                return true;

            case 36:
                // The tag editor gets the artist's whole song list for the folder, not the
                // genre-limited list the play and enqueue cases use.
                long[] list = MusicUtils.getSongListForArtist(this, artistId, folderPath);
                Intent intent = new Intent();
                intent.setClass(this, EditActivity.class);
                intent.putExtra("trackids", list);
                intent.putExtra("trackartist", artistName);
                intent.putExtra("artistid", artistId);
                startActivityForResult(intent, 36);
                return true;

            case 39:
                if (genreId != null) {
                    MusicUtils.shuffleAll(this, MusicUtils.getSongListForArtistInGenre(this, artistId, Long.valueOf(genreId), folderPath));
                } else {
                    MusicUtils.shuffleAll(this, MusicUtils.getSongListForArtist(this, artistId, folderPath));
                }
                return true;

            case 27:
                // Opens the track browser for this artist, passing the genre extras so it can stay
                // inside the same genre.
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setDataAndType(Uri.EMPTY,
                        "com.lorvirel.playerprolegacy.dir/track");
                intent2.putExtra("artist", String.valueOf(artistId));
                intent2.putExtra("artistname", artistName);
                intent2.putExtra("genre", genreId);
                intent2.putExtra("genrename", genreName);
                MusicUtils.startBrowseActivity(this, intent2, "artist");
                return true;

            case 10:
                long[] list4 = MusicUtils.getSongListForArtist(this, artistId, folderPath);
                String f = getString(R.string.delete_artist_desc);
                String desc = String.format(f, artistName);
                // The controller is kept in a field so it survives recreation through the retained
                // state; showDialog(10) builds its dialog from it in onCreateDialog.
                deleteTask = new DeleteDialogController(desc, list4, this);
                showDialog(10);
                return true;

            case 41:
                ArtistArtDialog.newInstance(hasPicture).show(getSupportFragmentManager(), "ManagePictureFragment");
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Setup order matters: state is restored first, window features come before any content is set
     * up, and the list and settings must exist before the adapter starts its first query.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();

        // Saved state takes priority; the launching intent supplies only the genre, and the
        // selected-artist fields start empty.
        if (icicle != null) {
            // Recreate from saved instance
            genreId = icicle.getString("genre");
            genreName = icicle.getString("genrename");
            
            artistId = icicle.getLong("selectedartistid");
            artistName = icicle.getString("selectedartistname");
            isUnknownArtist = icicle.getBoolean("isselectedunknownartist");
            hasPicture = icicle.getBoolean("haspicture");
        } else if (intent != null) {
            // Recreate from intent
            genreId = intent.getStringExtra("genre");
            genreName = intent.getStringExtra("genrename");
        }
        
        // Window features must be requested before any content is added, so both calls come before
        // the skin helper builds the views.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if(intent != null && intent.getBooleanExtra("withtabs", false))
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // The returned token is released with unbindFromService in onDestroy.
        serviceToken = MusicUtils.bindToService(this, serviceConnection);

        IntentFilter mediaScanFilter =
                new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // The custom tag-modified action shares the file data scheme, so it matches only when sent
        // with a file Uri, like the scanner broadcasts.
        mediaScanFilter.addAction("ACTION_MEDIA_TAG_MODIFIED");
        mediaScanFilter.addDataScheme("file");
        registerReceiver(mediaScanReceiver, mediaScanFilter);

        IntentFilter quitFilter = new IntentFilter();
        quitFilter.addAction("com.lorvirel.playerprolegacy.quit");
        registerReceiver(quitReceiver, quitFilter);
        
        // Initialize the PlayerPro preferences and theme
        settings = PlayerProSettings.createImmediate(this);
        SkinHelper skinhelper = new SkinHelper(this, settings);
        playbackBinding =
                skinhelper.setupMediaPicker(this, PlayerConstants.DEFAULT_ARTIST_CACHE);

        // The button bar call's result decides whether scroll positions are saved and restored.
        restorePosition = MusicUtils.updateButtonBar(this, R.id.artisttab);
        
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new ArtistBrowserItemClickListener(this));

        // Each notice flag is consumed once in onStart, which shows at most one of them.
        showQuickTour = settings.checkFirstAccess();
        showUpdateNotice = settings.checkVersionUpgrade();
        showSdCardNotice = settings.isSdcardWarning();

        waitingForCursor = false;

        clickAction = settings.getArtistClickAction();
        if (settings.isMusicFolderActivated())
            folderPath = settings.getMusicFolder();
        
        // Default icon for artists without art
        defaultArt = skinhelper.getUnknownArtistListIcon();
            
        // Whether only album artists are listed
        showAlbumArtists = settings.isShowAlbumArtist();

        artEnabled = settings.isDisplayArtistArt();
        roundedArt = settings.isArtistAutoArtDownload();
        // The same pixel size is used for cache lookups in updateArtistArt and for the preload
        // task.
        artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        
        // Lock orientation if it's locked in the player
        String orient = settings.getLockOrientation();
        // Any other value leaves the orientation unlocked.
        if ("lock_portrait".equals(orient))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if ("lock_landscape".equals(orient))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // Restore previous state if it exists
        RetainedArtistState amafs = (RetainedArtistState)getLastCustomNonConfigurationInstance();
        // A pending delete from the previous instance is reattached so its dialog keeps working
        // after rotation.
        deleteTask = amafs != null ? amafs.deleteTask : null;
        if (deleteTask != null) {
            deleteTask.resume(this);
        }

        // If we have a working adapter, simply attach to the current context
        // and update the cursor list
        adapter = amafs != null ? amafs.adapter : null;
        // A new adapter starts empty and the title reads "working" until onCursorLoaded sets the
        // real one.
        if (adapter == null) {
            adapter = new ArtistAdapter(getApplication(), skinhelper, this,
                    new String[] {}, new int[] {});
            
            listView.setAdapter(adapter);

            setTitle(R.string.working_artists);
            queryArtists(adapter.getQueryHandler(), null);
        } else {
            // A reused adapter's cursor is replayed through onCursorLoaded so title, sort flag and
            // scroll restore run again for this instance without a new query.
            adapter.setActivity(this);
            listView.setAdapter(adapter);
            cursor = adapter.getCursor();
            if (cursor != null) {
                onCursorLoaded(cursor);
            } else {
                queryArtists(adapter.getQueryHandler(), null);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        // Leaves out whichever action a plain click already performs.
        if (!"play".equals(clickAction)) {
            menu.add(0, 5, 0, R.string.play_selection);
        }
        if (!"enqueue".equals(clickAction)) {
            menu.add(0, 12, 0, R.string.enqueue);
        }
        menu.add(0, 39, 0, R.string.shuffle);
        if (!"browse_tracks".equals(clickAction)) {
            menu.add(0, 27, 0, R.string.browse);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist);

        AdapterView.AdapterContextMenuInfo mi = 
            (AdapterView.AdapterContextMenuInfo) menuInfoIn;

        // The menu's adapter position indexes the cursor; the id and name read here are what every
        // handler in onContextItemSelected and the art dialogs use.
        cursor.moveToPosition(mi.position);
        artistId = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
        
        artistName = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
        isUnknownArtist = MusicUtils.isUnknown(artistName);

        // Unknown artists get a generic header and no info, art or search entries.
        if (isUnknownArtist) {
            menu.setHeaderTitle(getString(R.string.unknown_artist_name));
        } else {
            menu.setHeaderTitle(artistName);
            
            menu.add(0, 20, 0, R.string.get_artist_info);
            if (artEnabled) {
                // Reads hasArt from the pressed row's holder, as kept up to date by
                // updateArtistArt, so the art dialog knows whether there is a picture to manage.
                hasPicture = 
                        ((ArtistViewHolder)mi.targetView.getTag()).hasArt;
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
        // Dialog 10 is built from deleteTask, which onContextItemSelected must set before calling
        // showDialog(10).
        return MusicUtils.createDialog(id, this, deleteTask);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids are matched in onOptionsItemSelected; sort items 57, 60, 61 and 67 come from
        // the sort submenu helpers.
        MusicUtils.setMenuIcon(menu
                .add(0, 49, 0, R.string.play_all),
                R.drawable.ic_menu_play_clip);
        
        MusicUtils.setMenuIcon(menu
                .add(0, 9, 0, R.string.shuffle_all),
                R.drawable.ic_menu_shuffle);
        
        menu.add(0, 8, 0, R.string.party_shuffle);

        MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings),
                R.drawable.ic_menu_preferences);

        // The effects entry appears only if an equalizer or effects panel is available; case 48
        // picks which of the two opens.
        if (hasEqualizer || hasEffectsPanel){
            MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel),
                    R.drawable.ic_menu_eq);
        }

        MusicUtils.setMenuIcon(menu.add(0, 37, 0, R.string.search_title),
                R.drawable.ic_menu_search);
        
        SubMenu sub = menu.addSubMenu(0, 56, 0,
                R.string.sort_title);
        MusicUtils.prepareSortSubMenu(sub);
        // The sort submenu is built for this view's genre or non-genre sort settings.
        MusicUtils.addArtistSortItems(sub, this, settings, genreId);

        if (!hideSaveNowPlaying) {
            MusicUtils.setMenuIcon(menu.add(0,
                    53, 0, R.string.save_now_playing),
                    R.drawable.ic_menu_save);
        }

        MusicUtils.setMenuIcon(menu.add(0,
                54, 0, R.string.clear_now_playing),
                R.drawable.ic_menu_clear_playlist);

        MusicUtils.setMenuIcon(menu.add(0, 50, 0, R.string.sleep_timer_title),
                R.drawable.ic_menu_more);

        MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit),
                R.drawable.ic_menu_close_clear_cancel);

        return true;
    }

    @Override
    public void onDestroy() {
        // The scroll position is saved before the adapter and list are torn down below.
        saveScrollPosition();
        MusicUtils.unbindFromService(serviceToken);

        artworkObserver.release(this);

        // A retained adapter is handed over to the next instance;
        // otherwise release its cursor.
        if (!retained && adapter != null) {
            // Only an adapter not handed to a new instance loses its cursor here.
            adapter.changeCursor(null);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        if (deleteTask != null) {
            deleteTask.detach();
        }
        
        if (artLoadTask != null) {
            artLoadTask.cancel(false);
            artLoadTask = null;
        }

        // Detaching the adapter and nulling the field makes any later onCursorLoaded call a no-op.
        listView.setAdapter(null);
        adapter = null;
        unregisterReceiver(mediaScanReceiver);
        // The quit option already unregisters quitReceiver and sets it to null, and unregistering
        // twice would throw IllegalArgumentException.
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 8:
                MusicUtils.togglePartyShuffle();
                break;

            case 49:
            case 9:
                // Gathers every listed artist id; with three rows the array has length 3, the loop
                // fills indexes 0 to 2 and stops when moveToNext returns false. The count check
                // keeps moveToFirst from failing on an empty cursor.
                if (cursor != null && cursor.getCount() > 0) {
                    long [] list = new long [cursor.getCount()];
                    cursor.moveToFirst();
                    int colidx = cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists._ID);
                    for(int i = 0; ; i++) {
                        list[i] = cursor.getLong(colidx);
                        if(!cursor.moveToNext())
                            break;
                    }
                    
                    // The artist ids are turned into one song list for the folder before playing
                    // or shuffling it.
                    list = MusicUtils.getSongListForArtists(this, list, folderPath);
                    switch (item.getItemId()) {
                        case 49:
                            MusicUtils.playAll(this, list, 0);
                            break;

                        case 9:
                            MusicUtils.shuffleAll(this, list);
                            break;
                    }
                }
                break;

            case 24:
                Intent setActivity = new Intent();
                setActivity.setClass(this, PlayerProSettingsActivity.class);
                startActivityForResult(setActivity, 24);
                break;

            case 37:
                onSearchRequested();
                break;

            case 44:
                // Unregisters and nulls quitReceiver so onDestroy, reached through finish, does
                // not unregister it a second time.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.exitApp((Context) this);
                finish();
                break;

            case 48:
                if (hasEqualizer) {
                    Intent i = new Intent();
                    i.setClass(this, EqualizerActivity.class);
                    startActivity(i);
                } else if (hasEffectsPanel) {
                    showDialog(48);
                }
                break;

            case 50:
                showDialog(50);
                break;

            case 53:
                Intent createplay = new Intent();
                createplay.setClass(this, CreatePlaylist.class);
                startActivityForResult(createplay, 53);
                break;

            case 54:
                MusicUtils.clearQueue();
                break;

            case 57:
                setSortOrder(item, "sorting_title");
                break;
                
            case 60:
                setSortOrder(item, "sorting_numalbums");
                break;

            case 61:
                setSortOrder(item, "sorting_numsongs");
                break;
                
            case 67:
                // Toggles the reversed flag for this view type, stores it and requeries so the
                // list reorders.
                item.setChecked(!item.isChecked());
                settings.setArtistSortingReversed(genreId != null, 
                        item.isChecked());
                queryArtists(adapter.getQueryHandler(), null);
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
       }
       return true;
    }
    
    @Override
    public void onPause() {
        // Both receivers were registered in onResume, so each pause and resume keeps them paired.
        unregisterReceiver(metaChangedReceiver);
        unregisterReceiver(artUpdateReceiver);
        // Drops pending close and art refresh messages so none run while the activity is paused.
        delayedHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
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
        IntentFilter f = new IntentFilter();
        f.addAction("ARTIST_ART_UPDATE");
        registerReceiver(artUpdateReceiver, f);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.queuechanged");
        registerReceiver(metaChangedReceiver, filter);
        // Calls the receiver directly with null arguments so the now-playing state refreshes at
        // once instead of waiting for the next broadcast.
        metaChangedReceiver.onReceive(null, null);
        
        MusicUtils.updateNowPlaying(this);
        MusicUtils.selectTab(this, R.id.artisttab);
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        // need to store the selected item so we don't lose it in case
        // of an orientation switch. Otherwise we could lose it while
        // in the middle of specifying a playlist to add the item to.
        outcicle.putString("genre", genreId);
        outcicle.putString("genrename", genreName);
        
        // These keys are read back in onCreate's saved-state branch.
        outcicle.putLong("selectedartistid", artistId);
        outcicle.putString("selectedartistname", artistName);
        outcicle.putBoolean("isselectedunknownartist", isUnknownArtist);
        outcicle.putBoolean("haspicture", hasPicture);
        
        super.onSaveInstanceState(outcicle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Checks are ordered so that at most one notice appears per start; clearing each flag
        // keeps it from returning on later starts of this instance.
        if(showQuickTour) {
            showQuickTour = false;
            WelcomeDialog.newInstance().show(getSupportFragmentManager(), 
                    "PPOQuickTourFragment");            
        } else if(showUpdateNotice) {
            showUpdateNotice = false;
            UpdateDialog.newInstance().show(getSupportFragmentManager(), 
                    "PPOUpdateFragment");            
        } else if (showSdCardNotice) {
            showSdCardNotice = false;
            SdcardDialog.newInstance().show(getSupportFragmentManager(), 
                    "PPOSDCardFragment");
        }
    }

    /**
     * Opens a chooser for a media search on the selected artist's name, focused on artist entries
     * and titled with that name.
     */
    private void doSearch() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artistName);
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE);
        String title = getString(R.string.mediasearch, artistName);
        intent.putExtra(SearchManager.QUERY, artistName);
        startActivity(Intent.createChooser(intent, title));
    }
}
