/*
 * Queries MediaStore in the background for the albums of the artist whose id is held in albumId,
 * sorted by album_key, and builds CachedAlbumArtworkPages from their cached cover files.
 * onPostExecute passes the result to the callback on the UI thread. The result is null when the id
 * is null, when the query returns null, or when an exception is thrown.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

public final class CachedAlbumArtworkTask extends AsyncTask {
    private Context context;
    private Long albumId;
    private ResultCallback callback;

    public CachedAlbumArtworkTask(Context context, Long albumId, ResultCallback callback) {
        this.context = context;
        this.albumId = albumId;
        this.callback = callback;
    }

    private SearchResult loadArtwork() {
        SearchResult result = null;

        try {
            if (albumId != null) {
                // Artists.Albums.getContentUri takes an artist id, and only the _id column is
                // requested, which the pages constructor reads as column 0.
                Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Artists.Albums.getContentUri("external", Long
                        .valueOf(albumId.longValue()).longValue()), new String[]{"_id"}, null, null, "album_key");

                if (cursor != null) {
                    result = new CachedAlbumArtworkPages(this, cursor, context);
                    // When no cache file exists pageCount is 0 and the result stays on page 0, so
                    // callers must check getPageCount before getItems.
                    if (result.getPageCount() > 0) {
                        result.moveToFirst();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during the query or the page building leaves result null.
            Log.e("ArtGetAllFromCacheTask", "Error while fetching album artwork for artist: ", ex);
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return loadArtwork();
    }

    @Override
    public final void onPostExecute(Object result) {
        SearchResult searchResult = (SearchResult) result;
        // The callback also runs with null, before super.onPostExecute.
        callback.onResult(searchResult);
        super.onPostExecute(result);
    }
}
