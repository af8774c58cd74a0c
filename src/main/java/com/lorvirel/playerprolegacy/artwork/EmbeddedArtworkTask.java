/*
 * Queries MediaStore in the background for the audio file paths of one album, or of one artist
 * when albumId is not positive, ordered by track and then title key, and wraps them in
 * EmbeddedArtworkPages. onPostExecute passes the result to the callback on the UI thread. The
 * result is null when both ids are negative, when the query returns null, or when an exception is
 * thrown.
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

public final class EmbeddedArtworkTask extends AsyncTask {
    /**
     * Package-visible because EmbeddedArtworkPages reads it for its getEmbeddedArt calls.
     */
    Context context;
    private long albumId;
    private long artistId;
    private ResultCallback callback;

    public EmbeddedArtworkTask(Context context, long albumId, long artistId, ResultCallback callback) {
        this.context = context;
        this.albumId = albumId;
        this.artistId = artistId;
        this.callback = callback;
    }

    private SearchResult loadArtwork() {
        SearchResult result = null;
        try {
            // With albumId 0 and artistId 7 this gate passes, and because the album query needs
            // albumId > 0, the artist query runs.
            if (albumId >= 0L || artistId >= 0L) {
                Cursor cursor;
                if (albumId > 0L) {
                    // _data is the file path column, which the pages constructor reads as column
                    // 0.
                    cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[] { "_data" }, (new StringBuilder("album_id=")).append(albumId).toString(), null, "track,title_key");
                } else {
                    cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[] { "_data" }, (new StringBuilder("artist_id=")).append(artistId).toString(), null, "track,title_key");
                }

                if (cursor != null) {
                    result = new EmbeddedArtworkPages(this, cursor);
                    // When no file has embedded art the result stays on page 0, so callers must
                    // check getPageCount.
                    if (result.getPageCount() > 0) {
                        result.moveToFirst();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from the art checks in the pages constructor, leaves
            // result null.
            Log.e("ArtGetAllFromEmbeddedTask", "Error while fetching for embedded album artwork: ", ex);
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
        callback.onResult(searchResult);
        super.onPostExecute(result);
    }
}
