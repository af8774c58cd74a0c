/*
 * Imports one piece of genre artwork on a background thread and reports success to a callback on
 * completion. Each constructor sets exactly one image source (a content Uri, a file path or an
 * ArtworkImageMap) and leaves the other two null; fetchArtwork checks them in that order. The
 * chosen source is handed to the matching GenreArtwork cache method. On success, ArtworkCache
 * entries for the genre id are evicted so the new image is used. The Boolean result reaches the
 * ResultCallback in onPostExecute.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class ArtLoadTask extends AsyncTask
{

    public ArtLoadTask(Context context, Long genreId, String genreName, Uri imageUri, ResultCallback listener)
    {
        this.context = context;
        this.genreId = genreId;
        this.genreName = genreName;
        uri = imageUri;
        this.listener = listener;
        imagePath = null;
        imageMap = null;
    }

    public ArtLoadTask(Context context, Long genreId, String genreName, ArtworkImageMap artworkImageMap, ResultCallback listener)
    {
        this.context = context;
        this.genreId = genreId;
        this.genreName = genreName;
        imageMap = artworkImageMap;
        this.listener = listener;
        uri = null;
        imagePath = null;
    }

    public ArtLoadTask(Context context, Long genreId, String genreName, String filePath, ResultCallback listener)
    {
        this.context = context;
        this.genreId = genreId;
        this.genreName = genreName;
        imagePath = filePath;
        this.listener = listener;
        uri = null;
        imageMap = null;
    }

    /**
     * Returns TRUE only when the selected source was cached. In that case the genre and folder
     * entries for genreId are evicted. With no source set, the result is FALSE.
     */
    private Boolean fetchArtwork()
    {
        boolean result = false;
        if( uri != null )
        {
            // Asks the media store for the "_data" column of the Uri, which holds a local file
            // path when one exists.
            Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, new String[] {
                "_data"
            });
            String filePath = null;
            if( cursor != null )
            {
                // Only the first row is read; an empty cursor leaves filePath null and falls
                // through to the stream branch.
                if( cursor.moveToFirst() )
                    filePath = cursor.getString(0);
                cursor.close();
            }
            if( filePath != null )
            {
                File file = new File(filePath);
                // When a path was found but caching it fails, the stream branch is not tried and
                // the result stays false.
                if( GenreArtwork.cacheGenreArtFile(context, genreName, file) )
                {
                    ArtworkCache.evictGenreAndFolder(genreId);
                    result = true;
                }
            } else
            {
                // No file path in the media store: read the content directly
                InputStream stream = null;
                try
                {
                    stream = context.getContentResolver().openInputStream(uri);
                }
                catch( FileNotFoundException e )
                {
                    // A failed open is only logged; stream stays null, so the caching call below
                    // is skipped and the result is false.
                    Log.e("GenreArtHelper", "Could not open stream to: ", e);
                }
                if( stream != null && GenreArtwork.cacheGenreArtStream(context, genreName, stream) )
                {
                    ArtworkCache.evictGenreAndFolder(genreId);
                    result = true;
                }
            }
        } else
        if( imagePath != null )
        {
            File file = new File(imagePath);
            if( GenreArtwork.cacheGenreArtFile(context, genreName, file) )
            {
                ArtworkCache.evictGenreAndFolder(genreId);
                result = true;
            }
        } else
        if( imageMap != null )
        {
            if( GenreArtwork.cacheGenreArtFromImage(context, genreName, imageMap) )
            {
                ArtworkCache.evictGenreAndFolder(genreId);
                result = true;
            }
        }
        
        // The boxed Boolean passes through doInBackground as an Object and is cast back in
        // onPostExecute.
        return Boolean.valueOf(result);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return fetchArtwork();
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        // Runs on the main thread after doInBackground, so the listener may touch the UI.
        Boolean result = (Boolean)object;
        listener.onResult(result);
        super.onPostExecute(result);
    }

    private final Context context;
    private final Long genreId;
    private final String genreName;
    private final Uri uri;
    private final ResultCallback listener;
    private final ArtworkImageMap imageMap;
    private final String imagePath;
}
