/*
 * Refreshes artwork for genres from the web on a background thread and reports each success and
 * the final count to an ArtworkUpdateListener. The constructor wraps a single genre id and name
 * into parallel arrays, with index i of one matching index i of the other. For each name that
 * GenreArtwork.cacheGenreArtFromUrl caches, the loop evicts the genre's cached entries and
 * publishes the name as progress. onProgressUpdate and onPostExecute forward to the listener.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

public final class ArtRefreshTask extends AsyncTask
{

    public ArtRefreshTask(Context context, long genreId, String genreName, ArtworkUpdateListener listener)
    {
        this.context = context;
        genreIds = (new long[] {
            genreId
        });
        genreNames = (new String[] {
            genreName
        });
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        int updated = 0;
        // The loop is bounded by genreNames, and genreIds is read at the same index. Both arrays
        // must have the same length.
        for( int i = 0; i < genreNames.length; i++ )
            if( GenreArtwork.cacheGenreArtFromUrl(context, genreNames[i]) )
            {
                ArtworkCache.evictGenreAndFolder(Long.valueOf(genreIds[i]));
                updated++;
                publishProgress(new String[] {
                    genreNames[i]
                });
            }

        // The count of genres updated, from 0 up to the number of names. It is delivered to
        // onComplete.
        return Integer.valueOf(updated);
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        Integer integer = (Integer)object;
        listener.onComplete(integer);
        super.onPostExecute(integer);
    }

    @Override
    protected final void onProgressUpdate(Object values[])
    {
        String s[] = (String[])values;
        listener.onProgress(s);
        super.onProgressUpdate(s);
    }

    private Context context;
    private long genreIds[];
    private String genreNames[];
    private ArtworkUpdateListener listener;
}
