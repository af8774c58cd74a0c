package com.lorvirel.playerprolegacy;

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
import android.view.View;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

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
        ContextWrapper wrapper = new ContextWrapper(context);
        wrapper.startService(serviceIntent(wrapper));
        ServiceConnectionWrapper connection = new ServiceConnectionWrapper(callback);
        if (wrapper.bindService(serviceIntent(wrapper), connection, 0)) {
            connectionMap.put(wrapper, connection);
            return new ContextHolder(wrapper);
        }
        Log.e("MusicUtils", "Failed to bind to service");
        return null;
    }

    /**
     * An intent for the playback service, naming its class by name so that these helpers don't
     * need the service and all it joins to build.
     */
    static Intent serviceIntent(Context context) {
        return new Intent().setClassName(context, "com.lorvirel.playerprolegacy.MediaPlaybackService");
    }

    public static void unbindFromService(ContextHolder token) {
        if (token == null) {
            return;
        }
        ContextWrapper wrapper = token.context;
        ServiceConnectionWrapper connection = connectionMap.remove(wrapper);
        if (connection == null) {
            return;
        }
        wrapper.unbindService(connection);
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
        playAll(context, list, position, false);
    }

    public static void shuffleAll(Context context, long[] list) {
        playAll(context, list, -1, true);
    }

    public static void playIds(Context context, long[] list) {
        playAll(context, list, 0, false);
    }

    public static void playCursor(Context context, Cursor cursor) {
        playAll(context, getSongListForCursor(cursor), 0, false);
    }

    public static void playPlaylist(Context context, long playlistId) {
        playAll(context, getSongListForPlaylist(context, playlistId), 0, false);
    }

    private static void playAll(Context context, long[] list, int position, boolean forceShuffle) {
        if (list == null || list.length == 0 || service == null) {
            Log.d("MusicUtils", "attempt to play empty song list");
            Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        try {
            if (forceShuffle) {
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
        context.sendBroadcast(new Intent("com.lorvirel.playerprolegacy.quit")
                .setPackage(context.getPackageName()));
        context.stopService(serviceIntent(context));
    }

    // ---------------------------------------------------------------------------------------
    // Library queries

    /** ContentResolver.query that gives null instead of throwing for an unsupported uri. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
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
        if (cursor == null) {
            return new long[0];
        }
        int len = cursor.getCount();
        long[] list = new long[len];
        int column;
        try {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException ex) {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        cursor.moveToPosition(-1);
        for (int i = 0; cursor.moveToNext(); i++) {
            list[i] = cursor.getLong(column);
        }
        return list;
    }

    public static long[] getSongListForPlaylist(Context context, long playlistId) {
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
        return getSongList(context, -1, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Audio ids of the music matching the selection, limited to the music folder when one is
     * given; from the genre's members when genreId is 0 or more.
     */
    private static long[] getSongList(Context context, long genreId, String selection,
            String[] selectionArgs, String folder, String sortOrder) {
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media.IS_MUSIC + "=1");
        ArrayList<String> args = new ArrayList<String>();
        if (selection != null) {
            where.append(" AND ").append(selection);
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (folder != null) {
            where.append(" AND ").append(MediaStore.Audio.Media.DATA).append(" LIKE ?");
            args.add(folder + "/%");
        }
        Uri uri = genreId >= 0 ? MediaStore.Audio.Genres.Members.getContentUri("external", genreId)
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = query(context, uri, new String[] { genreId >= 0
                ? MediaStore.Audio.Genres.Members.AUDIO_ID : MediaStore.Audio.Media._ID },
                where.toString(), args.toArray(new String[args.size()]), sortOrder);
        if (cursor == null) {
            return new long[0];
        }
        try {
            return getSongListForCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** "column IN (?,?,...)" for the ids, adding them to args. */
    private static String inClause(String column, long[] ids, ArrayList<String> args) {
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
        return getSongList(context, genreId, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[] { Long.toString(artistId) }, folder,
                MediaStore.Audio.Media.ALBUM_KEY + "," + MediaStore.Audio.Media.TRACK);
    }

    public static long[] getSongListForArtists(Context context, long[] artistIds, String folder) {
        ArrayList<String> args = new ArrayList<String>();
        String in = inClause(MediaStore.Audio.Media.ARTIST_ID, artistIds, args);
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
            if (service != null) {
                try {
                    service.removeTrack(cursor.getLong(0));
                } catch (RemoteException ex) {
                }
            }
            paths.add(cursor.getString(1));
        }
        cursor.close();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where,
                whereArgs);
        for (String path : paths) {
            if (path != null && !new File(path).delete()) {
                Log.e("MusicUtils", "Failed to delete file " + path);
            }
        }
    }

    public static void deleteVideo(Context context, long id) {
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(id));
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
        int width = Math.max(1, view.getWidth() / 4);
        int height = Math.max(1, view.getHeight() / 4);
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurred);
        canvas.translate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, Math.max(1, radius / 4), 1, width);
        boxBlur(pixels, height, width, Math.max(1, radius / 4), width, 1);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), blurred));
    }

    /** Averages each pixel with its neighbours within radius along lines (rows, or columns). */
    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int color = 0;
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

    /** Puts the bitmap, blurred, behind the view's content; null takes the background away. */
    public static void setBackgroundArt(View view, Bitmap bitmap) {
        if (bitmap == null) {
            view.setBackgroundDrawable(null);
        } else {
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
}
