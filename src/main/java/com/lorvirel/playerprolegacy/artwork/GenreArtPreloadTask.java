/*
 * Walks a list of genres on a background thread and tries to load each one's bitmap from
 * ArtworkCache, choosing the genre or folder loader by mode. When notify is set, it asks the
 * artwork service to update any genre whose bitmap came back null. The loaded bitmaps themselves
 * are not kept; only their presence matters. All requests share one ArtworkServiceConnection,
 * which is released after the loop.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

public final class GenreArtPreloadTask extends AsyncTask
{

    public GenreArtPreloadTask(Context context, long genreIds[], String genreNames[], int mode, int size, boolean notify)
    {
        this.context = context;
        this.size = size;
        this.mode = mode;
        genreIds_ = genreIds;
        genreNames_ = genreNames;
        this.notify = notify;
    }

    private Void loadGenreArt()
    {
        ArtworkServiceConnection serviceConnection = new ArtworkServiceConnection();

        try
        {
            // One Options object is reused for every decode. It has a 32 KB scratch buffer and
            // RGB_565, which uses 2 bytes per pixel.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[32768];
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
            Bitmap bitmap = null;
            for( int genreId = 0; genreId < genreIds_.length; genreId++ )
            {
                // Only modes 1 and 0 load anything. For any other mode bitmap stays null, so with
                // notify set every genre is dispatched.
                if( mode == 1 )
                    bitmap = ArtworkCache.loadGenreBitmap(Long.valueOf(genreIds_[genreId]), genreNames_[genreId], size, size, options);
                else
                if( mode == 0 )
                    bitmap = ArtworkCache.loadFolderBitmap(Long.valueOf(genreIds_[genreId]), genreNames_[genreId], size, size, options);
                if( bitmap == null && notify )
                {
                    // The intent carries the genre name under "genre" and the long id under
                    // "genreid".
                    Intent intent = new Intent();
                    intent.setAction("GENRE_ART_UPDATE");
                    intent.putExtra("genre", genreNames_[genreId]);
                    intent.putExtra("genreid", genreIds_[genreId]);
                    serviceConnection.dispatch(context, intent);
                }
            }

        }
        catch( Exception exception )
        {
            // An exception ends the loop, so later genres are not processed. The release below
            // still runs because the exception is caught first.
            Log.e("ArtworkHelper.GenreArtPreloadTask", "Unexpected error: ", exception);
        }

        serviceConnection.release(context);
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadGenreArt();
    }

    private final int size;
    private final int mode;
    private final Context context;
    private final long genreIds_[];
    private final String genreNames_[];
    private final boolean notify;
}
