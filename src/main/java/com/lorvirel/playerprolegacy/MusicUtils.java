/*
 * Static helpers shared by every screen, built around one static binder, service, and the
 * connections recorded per bound context. Queue, play and track calls go through that binder and
 * turn a RemoteException into a quiet default, such as -1, null or 0. Library queries always
 * select music rows, and add an optional selection and music-folder limit, on the media table or
 * on a genre's members. They return audio ids as long arrays. The remaining helpers build dialogs,
 * menus and backgrounds, and they navigate between browser tabs through the static currentTab and
 * lastScrollX.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lyrics.client.LyricsClient;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.DrawableResult;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.widgets.ButtonBarWidget;
import com.lorvirel.playerprolegacy.widgets.HorizontalScrollBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Static helpers shared by the screens: binding to the playback service, the queue and play
 * actions, and the media-library queries they rest on.
 */
public final class MusicUtils {

    /** The playback service of the current connection, or null while none is bound. */
    public static IMediaPlaybackService service = null;

    /**
     * Keyed by the wrapper that bindToService creates for each bind, so every bind has its own
     * entry. Whether the map is empty decides when unbinding clears service.
     */
    private static final HashMap<Context, ServiceConnectionWrapper> connectionMap =
            new HashMap<Context, ServiceConnectionWrapper>();

    private MusicUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Service binding

    /**
     * Starts the playback service and binds to it; callback hears of the connection once the
     * service is ready. Returns the token for unbindFromService, or null when binding failed.
     */
    public static ContextHolder bindToService(Context context, ServiceConnection callback) {
        // A new wrapper for each call is both the map key and the token's content, so unbinding
        // finds exactly this binding.
        ContextWrapper wrapper = new ContextWrapper(context);
        // The bind below uses flags 0, which does not create the service, so the service has to be
        // started first. Being started also keeps it running after its last client unbinds.
        wrapper.startService(serviceIntent(wrapper));
        ServiceConnectionWrapper connection = new ServiceConnectionWrapper(callback);
        if (wrapper.bindService(serviceIntent(wrapper), connection, 0)) {
            // Recorded only when the bind succeeded, so a failed bind leaves nothing to unbind.
            connectionMap.put(wrapper, connection);
            return new ContextHolder(wrapper);
        }
        Log.e("MusicUtils", "Failed to bind to service");
        return null;
    }

    /** An intent for the playback service. */
    static Intent serviceIntent(Context context) {
        return new Intent(context, MediaPlaybackService.class);
    }

    public static void unbindFromService(ContextHolder token) {
        if (token == null) {
            return;
        }
        ContextWrapper wrapper = token.context;
        // An unknown token, or one already unbound, finds no entry and is ignored, so unbinding
        // twice does no harm.
        ServiceConnectionWrapper connection = connectionMap.remove(wrapper);
        if (connection == null) {
            return;
        }
        wrapper.unbindService(connection);
        // Only the last unbind clears service; other screens that are still bound keep using it.
        if (connectionMap.isEmpty()) {
            // The last client is gone: nothing may use the binder any more.
            service = null;
        }
    }

    /**
     * Called by ServiceConnectionWrapper once the binder is published. The service itself holds
     * all playback state, so a connection needs nothing more than the binder.
     */
    static void initService() {
    }

    // ---------------------------------------------------------------------------------------
    // The current track and the queue

    /** Id of the current track, or -1 when there is no service or no track. */
    public static long getCurrentAudioId() {
        // Without a service, or when the remote call fails, the call falls through to the -1
        // below.
        if (service != null) {
            try {
                return service.getAudioId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }

    public static long getCurrentAlbumId() {
        if (service != null) {
            try {
                return service.getAlbumId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }

    public static long getCurrentArtistId() {
        if (service != null) {
            try {
                return service.getArtistId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }

    public static String getCurrentTrackPath() {
        if (service != null) {
            try {
                return service.getPath();
            } catch (RemoteException ex) {
            }
        }
        return null;
    }

    public static long[] getQueue() {
        if (service != null) {
            try {
                return service.getQueue();
            } catch (RemoteException ex) {
            }
        }
        return null;
    }

    public static void clearQueue() {
        if (service != null) {
            try {
                service.clearQueue();
            } catch (RemoteException ex) {
            }
        }
    }

    /** The shuffle mode; 2 is party shuffle. */
    public static int getPartyShuffleMode() {
        if (service != null) {
            try {
                return service.getShuffleMode();
            } catch (RemoteException ex) {
            }
        }
        return 0;
    }

    /** Party shuffle on (mode 2) or off (mode 0). */
    public static void togglePartyShuffle() {
        if (service != null) {
            try {
                // Every mode other than 2 goes to 2: normal shuffle (1) becomes party shuffle, and
                // party shuffle (2) becomes 0.
                service.setShuffleMode(service.getShuffleMode() == 2 ? 0 : 2);
            } catch (RemoteException ex) {
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Play actions

    /**
     * Plays the list from position; -1 keeps the current track when the list is the queue, else
     * starts at the first track.
     */
    public static void playAll(Context context, long[] list, int position) {
        // The position is passed on unchanged, and the shuffle mode is left as it is.
        playAll(context, list, position, false);
    }

    public static void shuffleAll(Context context, long[] list) {
        // The position -1 is replaced anyway: forced shuffle always opens at -1.
        playAll(context, list, -1, true);
    }

    /** Adds a smart playlist's songs after the queue, as a stored playlist's are added. */
    public static void playIds(Context context, long[] list) {
        enqueue(context, list);
    }

    public static void playCursor(Context context, Cursor cursor) {
        playAll(context, getSongListForCursor(cursor), 0, false);
    }

    public static void playPlaylist(Context context, long playlistId) {
        playAll(context, getSongListForPlaylist(context, playlistId), 0, false);
    }

    /**
     * An empty list and an unbound service give the same empty-playlist toast, so nothing plays in
     * either case.
     */
    private static void playAll(Context context, long[] list, int position, boolean forceShuffle) {
        if (list == null || list.length == 0 || service == null) {
            Log.d("MusicUtils", "attempt to play empty song list");
            Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        try {
            if (forceShuffle) {
                // The shuffle mode is set before open, so it is already in force when the list is
                // loaded.
                service.setShuffleMode(1);
            }
            service.open(list, forceShuffle ? -1 : position);
            service.play();
        } catch (RemoteException ex) {
        }
    }

    /** Appends the list to the queue and tells how many tracks were added. */
    public static void enqueue(Context context, long[] list) {
        if (service == null || list == null) {
            return;
        }
        try {
            // The toast reports list.length, the number of ids handed over, not a count returned
            // by the service.
            service.enqueue(list, 3);
            Toast.makeText(context, context.getResources().getQuantityString(
                    R.plurals.NNNtrackstoplaylist, list.length, list.length),
                    Toast.LENGTH_SHORT).show();
        } catch (RemoteException ex) {
        }
    }

    /** Stops the service, tells every screen to close and drops the connections. */
    public static void exitApp(Context context) {
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException ex) {
            }
        }
        // setPackage limits the quit broadcast to this app's own receivers.
        context.sendBroadcast(new Intent("com.lorvirel.playerprolegacy.quit")
                .setPackage(context.getPackageName()));
        // Stops the service after its playback has been stopped. Connections that are still bound
        // are not dropped here.
        context.stopService(serviceIntent(context));
    }

    // ---------------------------------------------------------------------------------------
    // Library queries

    /** ContentResolver.query that gives null instead of throwing for an unsupported uri. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Only UnsupportedOperationException is caught; other failures of the query still
        // propagate.
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    /** Audio ids of the cursor's rows, from its audio_id column or else its _id. */
    public static long[] getSongListForCursor(Cursor cursor) {
        // A null cursor gives an empty array, whereas getSongListForPlaylist returns null when its
        // query fails.
        if (cursor == null) {
            return new long[0];
        }
        // The array is sized from getCount, and the loop below fills one slot per row.
        int len = cursor.getCount();
        long[] list = new long[len];
        int column;
        try {
            // Playlist member rows carry the audio id in audio_id, and the other cursors fall back
            // to _id. A cursor with neither column throws IllegalArgumentException.
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException ex) {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        // Rewinds to before the first row, so all rows are read whatever the caller's position
        // was. The cursor is left after its last row.
        cursor.moveToPosition(-1);
        for (int i = 0; cursor.moveToNext(); i++) {
            list[i] = cursor.getLong(column);
        }
        return list;
    }

    public static long[] getSongListForPlaylist(Context context, long playlistId) {
        // Reads the members of the playlist on the external volume, in the members' default sort
        // order.
        Cursor cursor = query(context,
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
                MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return null;
        }
        try {
            return getSongListForCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Every song of the library (the special playlist -6). */
    public static long[] getSpecialPlaylistSongs(Context context) {
        // genreId -1 and no selection or folder leave only the music condition, so this gives
        // every song on the media table.
        return getSongList(context, -1, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /** Audio ids of the music that queryMusic selects. */
    private static long[] getSongList(Context context, long genreId, String selection,
            String[] selectionArgs, String folder, String sortOrder) {
        // The id column is chosen here to match the table: audio_id for a genre's members, _id for
        // the media table. getSongListForCursor tries these two columns.
        Cursor cursor = queryMusic(context, genreId, genreId >= 0 ? MediaStore.Audio.Genres.Members.AUDIO_ID
                : MediaStore.Audio.Media._ID, selection, selectionArgs, folder, sortOrder);
        if (cursor == null) {
            return new long[0];
        }
        try {
            return getSongListForCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The column of the music matching the selection, limited to the music folder when one is
     * given; from the genre's members when genreId is 0 or more.
     */
    private static Cursor queryMusic(Context context, long genreId, String column, String selection,
            String[] selectionArgs, String folder, String sortOrder) {
        // The music condition always comes first, and the rest is joined with AND. For example,
        // selection "album_id=?" with args ["7"] and folder "/sdcard/Music" give "is_music=1 AND
        // album_id=? AND _data LIKE ?" with ["7", "/sdcard/Music/%"].
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media.IS_MUSIC + "=1");
        ArrayList<String> args = new ArrayList<String>();
        if (selection != null) {
            where.append(" AND ").append(selection);
            // Every ? in the selection must have a matching value in selectionArgs.
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (folder != null) {
            where.append(" AND ").append(MediaStore.Audio.Media.DATA).append(" LIKE ?");
            // The trailing "/%" matches files anywhere under the folder, including its subfolders.
            // It does not match a sibling folder such as "/sdcard/Music2".
            args.add(folder + "/%");
        }
        // A genreId of 0 or more queries that genre's members and -1 queries the whole media
        // table; the other conditions are the same for both.
        Uri uri = genreId >= 0 ? MediaStore.Audio.Genres.Members.getContentUri("external", genreId)
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return query(context, uri, new String[] { column }, where.toString(),
                args.toArray(new String[args.size()]), sortOrder);
    }

    /** "column IN (?,?,...)" for the ids, adding them to args. */
    private static String inClause(String column, long[] ids, ArrayList<String> args) {
        // For example, ids {3, 9} give "artist_id IN (?,?)", and args gains "3" and "9".
        StringBuilder in = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args.add(Long.toString(ids[i]));
        }
        return in.append(')').toString();
    }

    /** The album's tracks in track order, within a genre unless genreId is -1. */
    public static long[] getSongListForAlbum(Context context, long albumId, long genreId,
            String folder) {
        return getSongList(context, genreId, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[] { Long.toString(albumId) }, folder, MediaStore.Audio.Media.TRACK);
    }

    public static long[] getSongListForArtist(Context context, long artistId, String folder) {
        return getSongListForArtistInGenre(context, artistId, -1, folder);
    }

    public static long[] getSongListForArtistInGenre(Context context, long artistId, long genreId,
            String folder) {
        // Sorting by album key and then by track number keeps each album together with its tracks
        // in order.
        return getSongList(context, genreId, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[] { Long.toString(artistId) }, folder,
                MediaStore.Audio.Media.ALBUM_KEY + "," + MediaStore.Audio.Media.TRACK);
    }

    public static long[] getSongListForArtists(Context context, long[] artistIds, String folder) {
        ArrayList<String> args = new ArrayList<String>();
        String in = inClause(MediaStore.Audio.Media.ARTIST_ID, artistIds, args);
        // The IN clause becomes the selection; genre -1 searches the whole media table.
        return getSongList(context, -1, in, args.toArray(new String[args.size()]), folder,
                MediaStore.Audio.Media.ARTIST_KEY + "," + MediaStore.Audio.Media.ALBUM_KEY + ","
                        + MediaStore.Audio.Media.TRACK);
    }

    public static long[] getSongListForGenre(Context context, long genreId, String folder) {
        return getSongList(context, genreId, null, null, folder,
                MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
    }

    /** The genres' tracks one genre after another, each track once. */
    public static long[] getSongListForGenres(Context context, long[] genreIds, String folder) {
        // Runs one query per genre. The LinkedHashSet keeps the order in which ids are first seen
        // and drops repeats, so a track found in genres 1 and 2 keeps its place from genre 1.
        LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
        for (long genreId : genreIds) {
            for (long id : getSongListForGenre(context, genreId, folder)) {
                ids.add(Long.valueOf(id));
            }
        }
        long[] list = new long[ids.size()];
        int i = 0;
        for (Long id : ids) {
            list[i++] = id.longValue();
        }
        return list;
    }

    /** The music root: the chosen music folder when it is in use, else the external storage. */
    public static File getMusicRoot(Context context) {
        // The settings are read on every call, so a changed music folder takes effect at once.
        PlayerProSettings settings = PlayerProSettings.createImmediate(context);
        String folder = settings.isMusicFolderActivated() ? settings.getMusicFolder() : null;
        return folder != null ? new File(folder) : Environment.getExternalStorageDirectory();
    }

    // ---------------------------------------------------------------------------------------
    // Playlists

    /** Id of the playlist with that name, or -1. */
    public static long getPlaylistId(Context context, String name) {
        Cursor cursor = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID },
                MediaStore.Audio.Playlists.NAME + "=?", new String[] { name },
                MediaStore.Audio.Playlists.NAME);
        long id = -1;
        if (cursor != null) {
            // Only the first matching row is used; -1 stays when there is no match or the query
            // failed.
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /** Deletes the tracks: from the queue, from the library and their files. */
    public static void deleteMedia(Context context, long[] ids) {
        ArrayList<String> args = new ArrayList<String>();
        // One IN clause serves both the query and the delete below, so the two work on the same
        // rows.
        String where = inClause(MediaStore.Audio.Media._ID, ids, args);
        String[] whereArgs = args.toArray(new String[args.size()]);
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA }, where,
                whereArgs, null);
        if (cursor == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Each track is removed from the playback queue while the service is bound; with no
            // service the queue is left alone.
            if (service != null) {
                try {
                    service.removeTrack(cursor.getLong(0));
                } catch (RemoteException ex) {
                }
            }
            // The paths must be collected before the rows are deleted, because the delete removes
            // the library's record of each file.
            paths.add(cursor.getString(1));
        }
        cursor.close();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where,
                whereArgs);
        // The albums, artists and genres made from these tracks changed too: their lists requery.
        for (Uri uri : new Uri[] { MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI }) {
            context.getContentResolver().notifyChange(uri, null);
        }
        // Files are removed last. Rows without a path are skipped, and a failed delete is only
        // logged.
        for (String path : paths) {
            if (path != null && !new File(path).delete()) {
                Log.e("MusicUtils", "Failed to delete file " + path);
            }
        }
    }

    public static void deleteVideo(Context context, long id) {
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
        // The path is read before the row is deleted, for the same reason as in deleteMedia.
        Cursor cursor = query(context, uri, new String[] { MediaStore.Video.Media.DATA }, null, null,
                null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        context.getContentResolver().delete(uri, null, null);
        if (path != null && !new File(path).delete()) {
            Log.e("MusicUtils", "Failed to delete file " + path);
        }
    }

    public static void clearPlaylist(Context context, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Deletes every member row; the playlist entry itself stays.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Writes the ids as the members of the (emptied) playlist under that name; quiet leaves out
     * the toast, for callers off the main thread.
     */
    public static void savePlaylist(Context context, long[] ids, String name, long playlistId,
            boolean quiet) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Renames the playlist with that id. The ids then go after whatever members it still has,
        // with play orders continuing from the last one.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[] { Long.toString(playlistId) });
        addToPlaylist(context, ids, playlistId, quiet);
    }

    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        addToPlaylist(context, ids, playlistId, false);
    }

    /** Appends the ids after the playlist's last play order and tells how many were added. */
    private static void addToPlaylist(Context context, long[] ids, long playlistId, boolean quiet) {
        if (ids == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // base starts at 0 for an empty playlist and otherwise follows the highest play order. For
        // example, a last order of 4 and three ids give orders 5, 6 and 7.
        int base = 0;
        Cursor cursor = query(context, uri,
                new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER }, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(ids[i]));
        }
        // The toast reports the number of rows bulkInsert says it added, which may differ from
        // ids.length.
        int added = resolver.bulkInsert(uri, values);
        if (quiet) {
            return;
        }
        Toast.makeText(context, context.getResources().getQuantityString(
                R.plurals.NNNtrackstoplaylist, added, Integer.valueOf(added)),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets a blurred copy of the bitmap, scaled to cover the view at a quarter of its size, as the
     * view's background; radius is the blur radius in the view's pixels. The bitmap is not kept, so
     * the caller may recycle it.
     */
    public static void setBackground(View view, Bitmap bitmap, int radius) {
        // A quarter of the view's size, at least 1 pixel each way. For example, a 720x1280 view
        // gives a 180x320 bitmap.
        int width = Math.max(1, view.getWidth() / 4);
        int height = Math.max(1, view.getHeight() / 4);
        // Uses the larger ratio so the bitmap covers both sides. A 500x500 bitmap scales by
        // max(0.36, 0.64) = 0.64 to 320x320, then moves by (180 - 320) / 2 = -70 in x and 0 in y,
        // so its middle is kept.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurred);
        canvas.translate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The radius is cut by the same quarter as the size, so 48 becomes 12. A small radius such
        // as 2 still gives 1.
        blur(blurred, Math.max(1, radius / 4));
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), blurred));
    }

    /** Blurs the bitmap in place: a box blur of the radius along its rows, then its columns. */
    private static void blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows first: each line is width long, consecutive pixels are 1 apart, and lines are width
        // apart. The columns pass swaps these: lines are height long, pixels are width apart, and
        // lines start 1 apart.
        boxBlur(pixels, width, height, radius, 1, width);
        boxBlur(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Averages each pixel with its neighbours within radius along lines (rows, or columns). */
    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        // The line is copied first, so every average reads the original values and not pixels of
        // this line that have already been written.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                // The window is cut at the ends, so edge pixels average fewer neighbours. At i = 0
                // with radius 2, the window covers indexes 0 to 2 (3 pixels).
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int color = 0;
                // Each of the four 8-bit channels, alpha included, is averaged on its own. Integer
                // division rounds down.
                for (int shift = 0; shift < 32; shift += 8) {
                    int sum = 0;
                    for (int k = from; k <= to; k++) {
                        sum += (line[k] >>> shift) & 0xff;
                    }
                    color |= (sum / (to - from + 1)) << shift;
                }
                pixels[l * lineStep + i * step] = color;
            }
        }
    }

    /** Null, empty and the media store's "&lt;unknown&gt;" all stand for a name that isn't known. */
    public static boolean isUnknown(String name) {
        return name == null || name.length() == 0 || MediaStore.UNKNOWN_STRING.equals(name);
    }

    /** Puts the bitmap, blurred, behind the view's content; with null the view keeps its own background. */
    public static void setBackgroundArt(View view, Bitmap bitmap) {
        if (bitmap != null) {
            setBackground(view, bitmap, 48);
        }
    }

    /** The browser tab shown last (an R.id.*tab), as selectTab records it; 0 before any. */
    private static int currentTab;

    public static int getCurrentTab() {
        return currentTab;
    }

    // ---------------------------------------------------------------------------------------
    // Display names

    /** The artist name, or "unknown artist" for a missing or &lt;unknown&gt; tag. */
    public static String getArtistDisplayName(Context context, String name) {
        // Unlike isUnknown, an empty name is returned as it is.
        if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
            return context.getString(R.string.unknown_artist_name);
        }
        return name;
    }

    /** The album name, or "unknown album" for a missing or &lt;unknown&gt; tag. */
    public static String getAlbumDisplayName(Context context, String name) {
        if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
            return context.getString(R.string.unknown_album_name);
        }
        return name;
    }

    /** Readies a screen of the player: its volume keys set the music volume. */
    public static void prepareActivity(android.app.Activity activity) {
        activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    // ---------------------------------------------------------------------------------------
    // Albums

    /**
     * A tap on an album, by the album click action: browse_tracks opens the album's songs
     * (within the artist, genre and composer when given; the song list offers search and settings
     * as withSearch and withSettings say), enqueue adds them to now playing, play plays them.
     */
    public static void playAlbum(android.app.Activity activity, String clickAction, long albumId,
            String artistId, String artistName, String genreId, String genreName, String composer,
            boolean withSearch, boolean withSettings) {
        if ("browse_tracks".equals(clickAction)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The data is empty and the MIME type picks the track browser. Ids travel as strings.
            intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
            intent.putExtra("album", String.valueOf(albumId));
            if (artistId != null) {
                intent.putExtra("artist", artistId);
                intent.putExtra("artistname", artistName);
            }
            if (genreId != null) {
                intent.putExtra("genre", genreId);
                intent.putExtra("genrename", genreName);
            }
            if (composer != null) {
                intent.putExtra("composer", composer);
            }
            intent.putExtra("withsearch", withSearch);
            intent.putExtra("withsettings", withSettings);
            activity.startActivity(intent);
            return;
        }
        PlayerProSettings settings = PlayerProSettings.createImmediate(activity);
        String folder = settings.isMusicFolderActivated() ? settings.getMusicFolder() : null;
        // Uses the string-id overload, so the artist, genre and composer limits also apply to play
        // and enqueue.
        long[] list = getSongListForAlbum(activity, albumId, artistId, genreId, composer, folder);
        if ("enqueue".equals(clickAction)) {
            enqueue(activity, list);
        } else if ("play".equals(clickAction)) {
            playAll(activity, list, 0);
        }
    }

    /**
     * The album's tracks in track order, limited to the artist, the genre and the composer when
     * they are given (the ids as the browsers' extras carry them) and to the music folder.
     */
    public static long[] getSongListForAlbum(Context context, long albumId, String artistId,
            String genreId, String composer, String folder) {
        // The genre is not part of the where clause; it is passed as genreId, so the query reads
        // the genre's members.
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media.ALBUM_ID + "=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(Long.toString(albumId));
        if (artistId != null) {
            where.append(" AND ").append(MediaStore.Audio.Media.ARTIST_ID).append("=?");
            args.add(artistId);
        }
        if (composer != null) {
            where.append(" AND ").append(MediaStore.Audio.Media.COMPOSER).append("=?");
            args.add(composer);
        }
        // The genre id must be a number string, because Long.parseLong throws on anything else.
        return getSongList(context, genreId != null ? Long.parseLong(genreId) : -1, where.toString(),
                args.toArray(new String[args.size()]), folder, MediaStore.Audio.Media.TRACK);
    }

    /** The albums' tracks, album after album in the given order, within the same limits. */
    public static long[] getSongListForAlbums(Context context, long[] albumIds, String artistId,
            String genreId, String composer, String folder) {
        // Runs one query per album and collects the results first, so the combined array can be
        // sized exactly. Unlike getSongListForGenres, repeated ids are not removed.
        ArrayList<long[]> lists = new ArrayList<long[]>();
        int length = 0;
        for (long albumId : albumIds) {
            long[] list = getSongListForAlbum(context, albumId, artistId, genreId, composer, folder);
            lists.add(list);
            length += list.length;
        }
        long[] all = new long[length];
        int at = 0;
        for (long[] list : lists) {
            System.arraycopy(list, 0, all, at, list.length);
            at += list.length;
        }
        return all;
    }

    /**
     * The lock screen's background from the image: scaled to cover the view and centred, made grey
     * and dark when greyscale is set (as GrayscaleScaleDrawable draws it), and blurred as
     * setBackground blurs, at a quarter of the view's size (a background is stretched to the view).
     * Null while the view has no size. The image is not kept.
     */
    public static Bitmap createBackground(View view, android.graphics.drawable.Drawable image,
            boolean greyscale) {
        int width = view.getWidth() / 4;
        int height = view.getHeight() / 4;
        // Unlike setBackground, which keeps at least 1 pixel, a view narrower or shorter than 4
        // pixels gives null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable cover =
                new com.lorvirel.playerprolegacy.drawable.GrayscaleScaleDrawable(image, greyscale);
        cover.setBounds(0, 0, width, height);
        cover.draw(new Canvas(background));
        // Radius 12 matches the 48 / 4 used by setBackgroundArt.
        blur(background, 12);
        return background;
    }

    public static Bitmap createBackground(View view, Bitmap image, boolean greyscale) {
        return createBackground(view, new BitmapDrawable(view.getResources(), image), greyscale);
    }

    /** The bitmap scaled to width x height; the bitmap itself when it has that size already. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // ---------------------------------------------------------------------------------------
    // The now-playing screen: times, menus, dialogs and track actions

    /** A time in seconds as m:ss, or h:mm:ss from an hour on. */
    public static String makeTimeString(Context context, long secs) {
        // For example, 125 seconds gives 2 and 5 for m:ss. 3725 seconds gives 1, 2 and 5 for
        // h:mm:ss.
        if (secs < 3600) {
            return String.format(context.getString(R.string.durationformatshort), secs / 60, secs % 60);
        }
        return String.format(context.getString(R.string.durationformatlong),
                secs / 3600, (secs / 60) % 60, secs % 60);
    }

    public static void setMenuIcon(MenuItem item, int iconId) {
        item.setIcon(iconId);
    }

    /** Titles a browser's party shuffle entry (id 8) by whether party shuffle is on. */
    public static void prepareOptionsMenu(android.view.Menu menu) {
        MenuItem item = menu.findItem(8);
        if (item != null) {
            item.setTitle(getPartyShuffleMode() == 2 ? R.string.party_shuffle_off : R.string.party_shuffle);
        }
    }

    /** The browsers' form: the delete (10), effects (48) and sleep timer (50) dialogs. */
    public static Dialog createDialog(int id, Activity activity, DeleteDialogController deleter) {
        // Without track, album or artist data, only dialogs 10, 48 and 50 can be built from this
        // form.
        return createDialog(id, activity, PlayerProSettings.createImmediate(activity), deleter, null,
                -1, null, null, -1, null, -1, null);
    }

    /**
     * The dialogs of the screens by id: 10 confirms a delete (deleting through the controller,
     * which shows the progress), 48 picks the Dolby / SRS mode, 50 sets or turns off the sleep
     * timer, 55 shows the details of
     * the track, 72 shares it. Returns null for other ids and for a delete without controller.
     */
    public static Dialog createDialog(int id, Activity activity, PlayerProSettings settings,
            DeleteDialogController deleter, ShareProgressDialog shareHelper, long audioId,
            String trackName, String path, long albumId, String albumName, long artistId,
            String artistName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (id) {
            case 10:
                if (deleter == null) {
                    return null;
                }
                // The delete button, the cancel button and cancelling the dialog each report to
                // the same controller.
                builder.setTitle(R.string.delete_item)
                        .setMessage(deleter.getName())
                        .setPositiveButton(R.string.delete_item, new DeleteArtworkClickListener(
                                deleter, activity, deleter.getType(), deleter.getIds()))
                        .setNegativeButton(android.R.string.cancel, new DeleteDialogClickListener(deleter, activity))
                        .setOnCancelListener(new DeleteDialogCancelListener(deleter, activity));
                return builder.create();
            case 48:
                // The device's Dolby / SRS modes, offered where the equalizer screen isn't.
                com.lorvirel.playerprolegacy.equalizer.DolbySrs.initDolbySrs(activity, settings);
                builder.setTitle(R.string.effectspanel)
                        .setSingleChoiceItems(R.array.dolby_srs,
                                com.lorvirel.playerprolegacy.equalizer.DolbySrs.getDolbySrsMode(settings),
                                new EqualizerPresetClickListener(activity, settings))
                        .setOnCancelListener(new EqualizerDialogCancelListener(activity));
                return builder.create();
            case 50: {
                View view = activity.getLayoutInflater().inflate(R.layout.sleep_timer, null);
                TextView minutesView = (TextView) view.findViewById(R.id.sleep_timer_minutes);
                String suffix = activity.getString(R.string.sleep_timer_minutes);
                int minutes = settings.getSleepTimer();
                // The minutes live in the view's tag; the buttons change them.
                minutesView.setTag(minutes);
                minutesView.setText(minutes + suffix);
                view.findViewById(R.id.sleep_timer_minus5).setOnClickListener(
                        new DecrementByFiveClickListener(minutesView, minutesView, suffix));
                view.findViewById(R.id.sleep_timer_minus1).setOnClickListener(
                        new DecrementByOneClickListener(minutesView, minutesView, suffix));
                view.findViewById(R.id.sleep_timer_plus1).setOnClickListener(
                        new IncrementByOneClickListener(minutesView, minutesView, suffix));
                view.findViewById(R.id.sleep_timer_plus5).setOnClickListener(
                        new IncrementByFiveClickListener(minutesView, minutesView, suffix));
                CheckBox fadeout = (CheckBox) view.findViewById(R.id.sleep_timer_fadeout);
                fadeout.setChecked(settings.isSleepFadeout());
                CheckBox afterEnd = (CheckBox) view.findViewById(R.id.sleep_timer_after_end);
                afterEnd.setChecked(settings.isSleepAfterEnd());
                // A running timer is turned off by the same button.
                boolean active = settings.isSleepTimerActive();
                // active decides both the button's label and what the save listener does.
                builder.setTitle(R.string.sleep_timer_title)
                        .setView(view)
                        .setPositiveButton(active ? R.string.sleep_timer_stop : R.string.sleep_timer_start,
                                new SettingsSaveClickListener(active, settings, minutesView, fadeout, afterEnd, activity))
                        .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(activity))
                        .setOnCancelListener(new DismissDialogCancelListener(activity));
                return builder.create();
            }
            case 55: {
                String duration = "";
                String size = "";
                Cursor c = query(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
                        MediaStore.Audio.Media._ID + "=?", new String[] {Long.toString(audioId)}, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The stored duration is in milliseconds, so 215000 becomes 215 seconds,
                        // shown as 3:35. With no row, both values stay empty.
                        duration = makeTimeString(activity, c.getLong(0) / 1000);
                        size = android.text.format.Formatter.formatFileSize(activity, c.getLong(1));
                    }
                    c.close();
                }
                builder.setTitle(R.string.view_details)
                        .setMessage(activity.getString(R.string.details_text, trackName,
                                getArtistDisplayName(activity, artistName), getAlbumDisplayName(activity, albumName),
                                duration, size, path))
                        .setPositiveButton(android.R.string.ok, new DismissDialog55ClickListener(activity))
                        .setOnCancelListener(new DismissDialog55CancelListener(activity));
                return builder.create();
            }
            case 72: {
                // Rows: the text alone, then the song (its file, or the track when the file can't
                // be read), then the album art when the album is known.
                ArrayList<String> rows = new ArrayList<String>();
                rows.add(activity.getString(R.string.share_music_text_only));
                // Each option index records the row at which that option appears, and -1 means the
                // option is absent. A readable file and a known album give rows text, song, art,
                // with fileOption 1, trackOption -1 and albumOption 2.
                File file = path != null ? new File(path) : null;
                int fileOption = -1;
                int trackOption = -1;
                int albumOption = -1;
                if (file != null && file.canRead()) {
                    fileOption = rows.size();
                    rows.add(activity.getString(R.string.share_music_song));
                } else if (audioId >= 0) {
                    trackOption = rows.size();
                    rows.add(activity.getString(R.string.share_music_song));
                }
                if (albumId >= 0 && !isUnknown(albumName)) {
                    albumOption = rows.size();
                    rows.add(activity.getString(R.string.share_music_album_art));
                }
                builder.setTitle(R.string.share_music)
                        .setItems(rows.toArray(new String[rows.size()]), new ShareClickListener(activity,
                                !isUnknown(artistName), trackName, artistName, fileOption, shareHelper, file,
                                albumName, albumOption, albumId, trackOption, audioId))
                        .setOnCancelListener(new ShareDialogCancelListener(activity));
                return builder.create();
            }
            default:
                return null;
        }
    }

    /** Shares what is playing as text: "listening to" the track, by the artist when known. */
    public static void shareTrack(Activity activity, PlayerProSettings settings, LyricsClient client,
            String trackName, String artistName, String albumName) {
        // The same sentence is used as both the subject and the text of the share.
        String text = isUnknown(artistName)
                ? activity.getString(R.string.share_music_listening_to_trackname, trackName)
                : activity.getString(R.string.share_music_listening_to_trackname_by_artist, trackName, artistName);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, text).putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_music)));
    }

    /**
     * Opens the lyrics of the track (track.DisplayLyricsActivity); autoChange makes them follow
     * the track that plays.
     */
    public static void showLyrics(Activity activity, PlayerProSettings settings, LyricsClient client,
            String path, String trackName, String artistName, long artistId, String albumName,
            long albumId, boolean fullscreen, boolean keepScreenOn, boolean autoChange) {
        // Every value travels as an extra under its own key.
        Intent intent = new Intent(activity, com.lorvirel.playerprolegacy.track.DisplayLyricsActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("track", trackName);
        intent.putExtra("artist", artistName);
        intent.putExtra("artistid", artistId);
        intent.putExtra("album", albumName);
        intent.putExtra("albumid", albumId);
        intent.putExtra("fullscreen", fullscreen);
        intent.putExtra("keepscreenon", keepScreenOn);
        intent.putExtra("autochange", autoChange);
        activity.startActivity(intent);
    }

    /** Offers the apps that search for media with the track, its album and artist. */
    public static void searchTrack(Activity activity, String trackName, String albumName, String artistName) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        // The chooser is started with NEW_TASK, so the search app opens in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // For example, an artist "A" and a title "T" give the query "A T"; with an unknown artist
        // the title alone is used.
        String query = isUnknown(artistName) ? trackName : artistName + " " + trackName;
        intent.putExtra(android.app.SearchManager.QUERY, query);
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, trackName);
        if (!isUnknown(artistName)) {
            intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artistName);
        }
        if (!isUnknown(albumName)) {
            intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, albumName);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.search_title)));
    }

    /** Makes the track the phone's ringtone, and says so. */
    public static void setRingtone(Context context, long audioId) {
        Uri uri = android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        String title = null;
        try {
            // Marks the track as both a ringtone and an alarm sound before it is made the default
            // ringtone.
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            values.put(MediaStore.Audio.Media.IS_ALARM, "1");
            context.getContentResolver().update(uri, values, null, null);
            Cursor c = query(context, uri, new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    title = c.getString(0);
                }
                c.close();
            }
            android.media.RingtoneManager.setActualDefaultRingtoneUri(context,
                    android.media.RingtoneManager.TYPE_RINGTONE, uri);
        } catch (RuntimeException e) {
            // The media library or the system settings refused the change.
            Log.e("MusicUtils", "Couldn't set the ringtone: ", e);
            return;
        }
        // The toast appears only when the title could be read; otherwise the change happens
        // without a message.
        if (title != null) {
            Toast.makeText(context, context.getString(R.string.ringtone_set, title), Toast.LENGTH_SHORT).show();
        }
    }

    /** The settings screen came back: the screen starts again with the new settings. */
    public static void onSettingsChanged(Activity activity) {
        activity.recreate();
    }

    /** The tag editor came back: says whether the tags were saved (its "success" extra). */
    public static void handleEditResult(Activity activity, Intent data, boolean fromBrowser) {
        boolean saved = data != null && data.getBooleanExtra("success", false);
        Toast.makeText(activity, saved ? R.string.tags_saved : R.string.tags_not_saved, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------
    // Browser tabs

    /** The tab bar's scroll offset when a tab was last picked; a new browser's bar starts there. */
    public static int lastScrollX;

    /**
     * The MIME type that the manifest maps to the browser of a tab: the album, artist and genre
     * tabs open the layout the settings choose.
     */
    private static String browserType(int tabId, PlayerProSettings settings) {
        // Tab ids that are not matched here, including the track tab, open the track browser.
        String layout;
        if (tabId == R.id.albumtab) {
            layout = settings.getAlbumLayout();
        } else if (tabId == R.id.artisttab) {
            layout = settings.getArtistLayout();
        } else if (tabId == R.id.genretab) {
            layout = settings.getGenreLayout();
        } else if (tabId == R.id.playlisttab) {
            layout = "playlist";
        } else if (tabId == R.id.foldertab) {
            layout = "folder";
        } else if (tabId == R.id.videotab) {
            layout = "video";
        } else {
            layout = "track";
        }
        return "com.lorvirel.playerprolegacy.dir/" + layout;
    }

    /**
     * Opens the launcher's first browser, on the given tab, with the tab bar at its start; force
     * opens it even when the tab is the one the process showed last.
     */
    public static void setupBrowser(Activity activity, int tabId, boolean force,
            PlayerProSettings settings) {
        // Resetting the offset makes the first browser's tab bar start at its beginning.
        lastScrollX = 0;
        applyScrollPosition(activity, tabId, force, settings);
    }

    /**
     * Switches to the browser of a tab: starts it with its tab bar and closes the calling screen.
     * Without force, the tab that is shown already stays as it is.
     */
    public static void applyScrollPosition(Activity activity, int tabId, boolean force,
            PlayerProSettings settings) {
        // currentTab starts at 0, which no generated R.id value equals, so the first switch always
        // goes through.
        if (!force && tabId == currentTab) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.EMPTY, browserType(tabId, settings));
        intent.putExtra("withtabs", true);
        // CLEAR_TOP lets an existing instance of the target browser in the task, together with the
        // screens above it, give way to the new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        // Finishing first and then turning off the transition makes the switch look like a tab
        // change in place.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Sets up a browser's tab bar: shown only when the browser was opened as a tab (the
     * "withtabs" extra), with the tabs of the settings and tabId selected. Returns whether it shows.
     */
    public static boolean updateButtonBar(Activity activity, int tabId) {
        Intent intent = activity.getIntent();
        boolean withTabs = intent != null && intent.getBooleanExtra("withtabs", false);
        HorizontalScrollBar scrollBar = (HorizontalScrollBar) activity.findViewById(R.id.buttonbar_scroll);
        ButtonBarWidget buttonBar = (ButtonBarWidget) activity.findViewById(R.id.buttonbar);
        if (scrollBar == null || buttonBar == null) {
            // A screen without a tab bar still reports whether it was opened as a tab.
            return withTabs;
        }
        if (!withTabs) {
            scrollBar.setVisibility(View.GONE);
            return false;
        }
        scrollBar.setVisibility(View.VISIBLE);
        // The new bar scrolls to where the previous bar was when a tab was picked.
        scrollBar.setScrollTarget(lastScrollX);
        PlayerProSettings settings = PlayerProSettings.createImmediate(activity);
        buttonBar.setTabSelectListener(new HorizontalScrollBarListener(scrollBar, activity, settings));
        buttonBar.setDragStateListener(new HorizontalScrollBarVisibilityListener(scrollBar));
        selectTab(activity, tabId);
        return true;
    }

    /**
     * Records tabId as the shown tab and selects it in the screen's tab bar, scrolling the bar
     * so that the tab is in view.
     */
    public static void selectTab(Activity activity, int tabId) {
        // The tab is recorded even when there is no visible bar, so applyScrollPosition can
        // compare against it.
        currentTab = tabId;
        HorizontalScrollBar scrollBar = (HorizontalScrollBar) activity.findViewById(R.id.buttonbar_scroll);
        ButtonBarWidget buttonBar = (ButtonBarWidget) activity.findViewById(R.id.buttonbar);
        if (scrollBar == null || buttonBar == null || scrollBar.getVisibility() != View.VISIBLE) {
            return;
        }
        buttonBar.selectTag(tabId);
        int index = buttonBar.getSelectedIndex();
        if (index < 0) {
            return;
        }
        int width = buttonBar.getItemWidth();
        // Assumes tabs of equal width. For example, a width of 100 at index 5 puts the tab's left
        // edge at 500.
        int left = index * width;
        // Before its first layout the bar has yet to scroll to its target, lastScrollX.
        boolean laidOut = scrollBar.getWidth() > 0;
        int x = laidOut ? scrollBar.getScrollX() : lastScrollX;
        int shown = laidOut ? scrollBar.getWidth() : buttonBar.getDisplayWidth();
        // Scrolls left by just enough to show the tab's left edge, or right by just enough to show
        // its right edge. For example, left 500, width 100, x 0 and 320 pixels shown give 500 +
        // 100 - 0 - 320 = 280. A tab already in view gives 0.
        int distance = left < x ? left - x : Math.max(0, left + width - x - shown);
        if (distance == 0) {
            return;
        }
        if (laidOut) {
            // After layout the scroll is posted, so it runs after the current pass. Before layout
            // the bar's target is moved instead.
            scrollBar.post(new ScrollByRunnable(scrollBar, distance));
        } else {
            scrollBar.setScrollTarget(x + distance);
        }
    }

    /** Fills the now-playing bar of a browser that has the built-in skin's bar. */
    public static void updateNowPlaying(Activity activity) {
        updateNowPlaying(activity, SkinHelper.defaultMediaPickerViews);
    }

    /**
     * Fills a browser's now-playing bar (the skin's ids) with the current track, its artist and
     * its album art; hides the bar while nothing is playing.
     */
    public static void updateNowPlaying(Activity activity, NowPlayingViewIds ids) {
        View bar = ids != null ? activity.findViewById(ids.nowPlayingId) : null;
        if (bar == null) {
            return;
        }
        try {
            // An audio id of 0 or more means a track is loaded.
            if (service != null && service.getAudioId() >= 0) {
                ((TextView) bar.findViewById(ids.titleId)).setText(service.getTrackName());
                ((TextView) bar.findViewById(ids.artistId)).setText(
                        getArtistDisplayName(activity, service.getArtistName()));
                ImageView thumb = (ImageView) bar.findViewById(ids.thumbArtId);
                if (thumb != null) {
                    // A thumbnail of no set size takes the art unscaled (-1).
                    int size = thumb.getLayoutParams().width > 0 ? thumb.getLayoutParams().width : -1;
                    Bitmap art = AlbumArtHelper.getAlbumArtSized(activity, service.getPath(),
                            service.getAlbumId(), size, size);
                    if (art != null) {
                        thumb.setImageBitmap(art);
                    } else if (ids.unknownArt != null) {
                        thumb.setImageBitmap(ids.unknownArt);
                    } else {
                        thumb.setImageResource(R.drawable.albumart_unknown_nowplaying);
                    }
                }
                bar.setOnClickListener(new OpenPlaybackClickListener(activity));
                ImageButton goToPlayer = (ImageButton) bar.findViewById(ids.goToPlayerId);
                if (goToPlayer != null) {
                    goToPlayer.setOnTouchListener(new PlaybackButtonTouchListener(goToPlayer, activity));
                }
                bar.setVisibility(View.VISIBLE);
                return;
            }
        } catch (RemoteException ex) {
        }
        bar.setVisibility(View.GONE);
    }

    /**
     * Opens the browser again after the settings changed: the same screen, in the layout that
     * the settings now give its tab.
     */
    public static void reloadTabLayout(Activity activity, int tabId) {
        // A copy of the current intent keeps its extras, such as withtabs; only the MIME type
        // changes.
        Intent intent = new Intent(activity.getIntent());
        intent.setDataAndType(Uri.EMPTY,
                browserType(tabId, PlayerProSettings.createImmediate(activity)));
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Shows, in place of a browser's list, why the media library can't be read: busy or missing
     * storage. With the storage there, the library is not ready yet: ScanningProgress waits for it
     * and answers the browser's request 11.
     */
    public static void showDatabaseError(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        String state = Environment.getExternalStorageState();
        // Storage that is mounted but gives no library hands over to ScanningProgress with request
        // 11, and the message below is not shown.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            activity.startActivityForResult(new Intent(activity, ScanningProgress.class), 11);
            return;
        }
        // Shared, unmounted and checking storage is called busy; every other state is called
        // missing.
        boolean busy = Environment.MEDIA_SHARED.equals(state) || Environment.MEDIA_UNMOUNTED.equals(state)
                || Environment.MEDIA_CHECKING.equals(state);
        TextView message = (TextView) activity.findViewById(R.id.sd_message);
        if (message != null) {
            message.setText(busy ? R.string.sdcard_busy_title : R.string.sdcard_missing_title);
        }
        // Shows the message and hides both the list and the grid, then also hides the tab bar.
        setVisibility(activity, View.VISIBLE, View.GONE);
        View tabs = activity.findViewById(R.id.buttonbar_scroll);
        if (tabs != null) {
            tabs.setVisibility(View.GONE);
        }
    }

    /** Shows the browser's list again in place of the storage message. */
    public static void hideDatabaseError(Activity activity) {
        setVisibility(activity, View.GONE, View.VISIBLE);
    }

    private static void setVisibility(Activity activity, int message, int list) {
        // Index 0, the message, gets the message visibility, and the list and grid get the other.
        int[] ids = {R.id.sd_message, android.R.id.list, R.id.grid};
        for (int i = 0; i < ids.length; i++) {
            View view = activity.findViewById(ids[i]);
            if (view != null) {
                view.setVisibility(i == 0 ? message : list);
            }
        }
    }

    /** Shows the title bar's progress spinner while the media scanner scans the storage. */
    public static void setSpinnerState(Activity activity) {
        boolean scanning = false;
        // The scanner Uri reports the volume being scanned; only an external scan turns the
        // spinner on.
        Cursor cursor = query(activity, MediaStore.getMediaScannerUri(),
                new String[] {MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
        if (cursor != null) {
            scanning = cursor.moveToFirst() && "external".equals(cursor.getString(0));
            cursor.close();
        }
        activity.setProgressBarIndeterminateVisibility(scanning);
    }

    // ---------------------------------------------------------------------------------------
    // Artists

    /** The artists table's order for the artist sort that the settings keep for the page. */
    public static String getArtistSortOrder(PlayerProSettings settings, String genreId) {
        // Genre pages and the full artist list keep separate sort settings, selected by whether
        // genreId is null.
        String sorting = settings.getArtistSorting(genreId != null);
        String order = "sorting_numalbums".equals(sorting) ? MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
                : "sorting_numsongs".equals(sorting) ? MediaStore.Audio.Artists.NUMBER_OF_TRACKS
                : MediaStore.Audio.Artists.ARTIST_KEY;
        if (settings.isArtistSortingReversed(genreId != null)) {
            order += " DESC";
        }
        // Artist key is added last as a tie-break. For example, the song sort reversed gives
        // "number_of_tracks DESC,artist_key".
        return order + "," + MediaStore.Audio.Artists.ARTIST_KEY;
    }

    /** Per-track rows of artists (in a genre, or in the music folder) as one row per artist, sorted. */
    public static com.lorvirel.playerprolegacy.artist.ArtistSortCursor sortArtistCursor(
            PlayerProSettings settings, String genreId, Cursor tracks) {
        return new com.lorvirel.playerprolegacy.artist.ArtistSortCursor(tracks,
                settings.getArtistSorting(genreId != null), settings.isArtistSortingReversed(genreId != null));
    }

    public static void prepareSortSubMenu(android.view.SubMenu sub) {
        sub.setHeaderTitle(R.string.sort_title);
        sub.setIcon(android.R.drawable.ic_menu_sort_by_size);
    }

    /** The artist sorts (57 title, 60 albums, 61 songs; the current one checked) and 67 reversed. */
    public static void addArtistSortItems(android.view.SubMenu sub, Activity activity,
            PlayerProSettings settings, String genreId) {
        String sorting = settings.getArtistSorting(genreId != null);
        // Group 1 is exclusively checkable, so its three sorts behave as radio items.
        sub.add(1, 57, 0, activity.getString(R.string.sort_by_title)).setChecked("sorting_title".equals(sorting));
        sub.add(1, 60, 0, activity.getString(R.string.sort_by_numalbums))
                .setChecked("sorting_numalbums".equals(sorting));
        sub.add(1, 61, 0, activity.getString(R.string.sort_by_numsongs))
                .setChecked("sorting_numsongs".equals(sorting));
        sub.setGroupCheckable(1, true, true);
        // Group 2 holds an independent checkbox, so the reversed flag combines with any of the
        // sorts.
        sub.add(2, 67, 0, activity.getString(R.string.sort_reversed)).setCheckable(true)
                .setChecked(settings.isArtistSortingReversed(genreId != null));
    }

    /**
     * A tap on a genre with the genre click action browse_tracks opens its songs, with
     * browse_albums its albums, and with browse_artists its artists, each in the layout the
     * settings choose; the artist-album layout takes no genre, so the artist list stands in for it.
     */
    public static void browseGenre(Activity activity, String clickAction, long genreId, String genreName) {
        PlayerProSettings settings = PlayerProSettings.createImmediate(activity);
        String layout;
        if ("browse_tracks".equals(clickAction)) {
            layout = "track";
        } else if ("browse_albums".equals(clickAction)) {
            layout = settings.getAlbumLayout();
        } else if ("browse_artists".equals(clickAction)) {
            // Any artist layout other than artistgrid, the artist-album layout included, opens
            // artistlist. Other click actions return without opening anything.
            layout = "artistgrid".equals(settings.getArtistLayout()) ? "artistgrid" : "artistlist";
        } else {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/" + layout);
        intent.putExtra("genre", String.valueOf(genreId));
        intent.putExtra("genrename", genreName);
        startBrowseActivity(activity, intent, "genre");
    }

    /**
     * A tap on an artist (within the genre when given), by the artist click action: browse_tracks
     * opens its songs, browse_albums its albums in the album layout (the settings' when null), or
     * the songs of its one album; enqueue adds its songs to now playing, play plays them. The
     * screens opened offer search and settings as withSearch and withSettings say.
     */
    public static void performArtistClick(Activity activity, String clickAction, String albumLayout,
            long artistId, String genreId, String genreName, String artistName, String folder,
            boolean withSearch, boolean withSettings) {
        long genre = genreId != null ? Long.parseLong(genreId) : -1;
        if ("browse_tracks".equals(clickAction) || "browse_albums".equals(clickAction)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            String type = "track";
            if ("browse_albums".equals(clickAction)) {
                // The LinkedHashSet keeps the artist's distinct album ids in album-key order.
                LinkedHashSet<Long> albums = new LinkedHashSet<Long>();
                Cursor c = queryMusic(activity, genre, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] { Long.toString(artistId) },
                        folder, MediaStore.Audio.Media.ALBUM_KEY);
                if (c != null) {
                    while (c.moveToNext()) {
                        albums.add(Long.valueOf(c.getLong(0)));
                    }
                    c.close();
                }
                // More than one album opens the album layout. Exactly one opens the track list
                // with that album as an extra. None opens the artist's whole track list.
                if (albums.size() > 1) {
                    type = albumLayout != null ? albumLayout
                            : PlayerProSettings.createImmediate(activity).getAlbumLayout();
                } else if (albums.size() == 1) {
                    intent.putExtra("album", String.valueOf(albums.iterator().next()));
                }
            }
            intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/" + type);
            intent.putExtra("artist", String.valueOf(artistId));
            intent.putExtra("artistname", artistName);
            if (genreId != null) {
                intent.putExtra("genre", genreId);
                intent.putExtra("genrename", genreName);
            }
            intent.putExtra("withsearch", withSearch);
            intent.putExtra("withsettings", withSettings);
            startBrowseActivity(activity, intent, "artist");
            return;
        }
        // Reached only for actions other than the two browse actions, so these songs use the same
        // genre and folder limits.
        long[] list = getSongListForArtistInGenre(activity, artistId, genre, folder);
        if ("enqueue".equals(clickAction)) {
            enqueue(activity, list);
        } else if ("play".equals(clickAction)) {
            playAll(activity, list, 0);
        }
    }

    /** Opens, from a browser of the given kind ("artist", "genre"), the browser that the intent's type names. */
    public static void startBrowseActivity(Activity activity, Intent intent, String from) {
        activity.startActivity(intent);
    }

    /** Drops the album's art from the caches, and shows the new art in the now-playing bar when it plays. */
    public static void removeAlbumArt(Activity activity, NowPlayingViewIds ids, long albumId) {
        // The caches are cleared first, so the bar's refresh loads the new art rather than the
        // cached copy.
        com.lorvirel.playerprolegacy.artwork.ArtworkCache.evictIdCaches(Long.valueOf(albumId));
        if (getCurrentAlbumId() == albumId) {
            updateNowPlaying(activity, ids);
        }
    }

    /**
     * Opens the online lyrics search for the song (track.SearchLyricsActivity); the path is where
     * found lyrics are saved.
     */
    public static void showLyricsSearch(Activity activity, PlayerProSettings settings, LyricsClient client,
            String trackName, String artistName, String albumName, String path, long artistId) {
        Intent intent = new Intent(activity, com.lorvirel.playerprolegacy.track.SearchLyricsActivity.class);
        intent.putExtra("track", trackName);
        intent.putExtra("artist", artistName);
        intent.putExtra("album", albumName);
        intent.putExtra("path", path);
        intent.putExtra("artistid", artistId);
        activity.startActivity(intent);
    }

    /**
     * The options menu entries that the library browsers handle alike: party shuffle (8), the
     * settings (24), the equalizer, or else the effects dialog (48), search (37), saving now playing
     * as a playlist (53), clearing now playing (54) and the sleep timer (50). False for other entries.
     */
    public static boolean onBrowserOptionSelected(Activity activity, int itemId, boolean hasEqualizer,
            boolean hasEffectsDialog) {
        switch (itemId) {
            case 8:
                togglePartyShuffle();
                return true;
            case 24:
                activity.startActivityForResult(new Intent(activity,
                        com.lorvirel.playerprolegacy.settings.PlayerProSettingsActivity.class), 24);
                return true;
            case 48:
                // With neither an equalizer screen nor an effects dialog, the entry does nothing
                // but still counts as handled.
                if (hasEqualizer) {
                    activity.startActivity(new Intent(activity,
                            com.lorvirel.playerprolegacy.equalizer.EqualizerActivity.class));
                } else if (hasEffectsDialog) {
                    activity.showDialog(48);
                }
                return true;
            case 37:
                activity.onSearchRequested();
                return true;
            case 53:
                activity.startActivityForResult(new Intent(activity, CreatePlaylist.class), 53);
                return true;
            case 54:
                clearQueue();
                return true;
            case 50:
                activity.showDialog(50);
                return true;
        }
        return false;
    }

    /**
     * The results that the library browsers handle alike: the playlist made to save now playing in
     * (53), the settings, whose change reloads the layout of the browser's tab (24), and the tag
     * editor (36). Other requests are left alone.
     */
    public static void onBrowserResult(Activity activity, int tabId, int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
            case 53:
                // The playlist id is the last segment of the returned Uri. For example,
                // ".../audio/playlists/12" gives 12.
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    long[] queue = getQueue();
                    if (queue != null) {
                        addToPlaylist(activity, queue, Long.parseLong(data.getData().getLastPathSegment()));
                    }
                }
                break;
            case 24:
                if (resultCode == Activity.RESULT_OK) {
                    reloadTabLayout(activity, tabId);
                }
                break;
            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    handleEditResult(activity, data, true);
                }
                break;
        }
    }

    /**
     * Shows the artist's picture in a row's icon, and asks the art service for a picture never
     * looked up (it answers with ARTIST_ART_UPDATE) when fetch is set. True when a picture shows;
     * without one the icon is left as it is.
     */
    public static boolean showArtistArt(Context context, ArtworkServiceConnection fetcher, ImageView icon,
            int size, long artistId, String name, boolean fetch) {
        // The square drawable is requested at size by size and is keyed by the artist id and name.
        return showArt(context, fetcher, icon, ArtworkCache.getSquareDrawable(Long.valueOf(artistId), name, size, size),
                fetch, "ARTIST_ART_UPDATE", "artist", name, "artistid", artistId);
    }

    /**
     * Shows the genre's picture in a row's icon, and asks the art service for a picture never
     * looked up (it answers with GENRE_ART_UPDATE) when fetch is set. True when a picture shows;
     * without one the icon is left as it is.
     */
    public static boolean showGenreArt(Context context, ArtworkServiceConnection fetcher, ImageView icon,
            int size, long genreId, String name, boolean fetch) {
        return showArt(context, fetcher, icon, ArtworkCache.getGenreDrawable(Long.valueOf(genreId), name, size, size),
                fetch, "GENRE_ART_UPDATE", "genre", name, "genreid", genreId);
    }

    /**
     * Shows the art in the icon; without it, when fetch is set and the art was never looked up, asks
     * the art service for it (the action, with the name and the id under their keys).
     */
    private static boolean showArt(Context context, ArtworkServiceConnection fetcher, ImageView icon,
            DrawableResult art, boolean fetch, String action, String nameKey, String name, String idKey, long id) {
        if (art.drawable != null) {
            icon.setImageDrawable(art.drawable);
            return true;
        }
        // Only the combination of no drawable, fromCache and fetch sends a request; any other
        // missing art just returns false.
        if (art.fromCache && fetch) {
            fetcher.dispatch(context, new Intent(action).putExtra(nameKey, name).putExtra(idKey, id));
        }
        return false;
    }

    /**
     * Shows the art of the album at the cursor's row in a row's icon, and asks the art service for
     * art never looked up (it answers with ALBUM_ART_UPDATE), from the internet when allowed. True
     * when art shows; without it the icon is left as it is.
     */
    public static boolean showAlbumArt(Context context, ArtworkServiceConnection fetcher, ImageView icon,
            int size, Cursor cursor, long albumId, boolean internet) {
        DrawableResult art = ArtworkCache.getIdDrawableCached(context, Long.valueOf(albumId), size, size, false);
        if (art.drawable != null) {
            icon.setImageDrawable(art.drawable);
            return true;
        }
        if (art.fromCache) {
            Intent intent = new Intent("ALBUM_ART_UPDATE");
            // The cursor must carry the album, artist, song-count and year columns, or
            // getColumnIndexOrThrow throws. Their values travel as strings.
            intent.putExtra("album", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
            intent.putExtra("artist", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)));
            intent.putExtra("numtracks",
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
            intent.putExtra("firstyear",
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR)));
            intent.putExtra("lastyear",
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.LAST_YEAR)));
            intent.putExtra("albumid", albumId);
            intent.putExtra("internet", internet);
            fetcher.dispatch(context, intent);
        }
        return false;
    }
}
