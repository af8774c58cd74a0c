/*
 * Exports per-track play statistics off the UI thread in one of two writer formats. exportRatings
 * walks every music or podcast row in MediaStore, looks up that file's row in the stats provider
 * by path, and hands the merged values to a StatsWriter. After each track it publishes the running
 * count, which onProgressUpdate forwards to the listener on the UI thread. The number of tracks
 * the writer accepted reaches the listener through onPostExecute.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

import java.io.File;

public final class ExportRatingsTask extends AsyncTask
{
    private Context context;
    private ArtworkUpdateListener listener;
    /**
     * Selects the writer: only "songbird" and "itunes" are recognised, and any other value makes
     * exportRatings throw before any track is written.
     */
    private String format;
    
    public ExportRatingsTask(final Context context, final String format, final ArtworkUpdateListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.format = format;
    }
    
    /**
     * Returns the count of tracks the writer reported as written. It returns 0 when the MediaStore
     * query gives no cursor and null when the writer cannot be opened.
     */
    private Integer exportRatings()
    {
        final long start = System.currentTimeMillis();
        String[] cols = new String[] {
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM
        };
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1 OR " + MediaStore.Audio.Media.IS_PODCAST + "=1";
        Cursor cursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI , cols, where, null, null);
        if (cursor != null)
        {
            // Set to 1 for the iTunes writer, where it adds the location column to the stats query
            // and gives every track a non-null path.
            int itunes = 0;
            StatsWriter writer = null;
            if ("songbird".equals(format))
            {
                writer = new SongbirdWriter();
            }
            else if ("itunes".equals(format))
            {
                writer = new ITunesWriter();
                itunes = 1;
            }
            if (writer == null)
            {
                throw new IllegalArgumentException("Format unknown");
            }
            try
            {
                writer.open();
            }
            catch (Exception e)
            {
                Log.e("ExportRatingsTask", "Failed to open file for export: ", e);
                return null;
            }
            
            int exported = 0;
            int total = 0;
            ContentResolver resolver = this.context.getContentResolver();
            // Reused selection argument array; its single slot is overwritten with each track's
            // path before that track's stats query.
            final String[] args = new String[1];
            String[] projections2;
            if (itunes != 0)
            {
                projections2 = new String[] {
                    "last_played", "rating", 
                    "play_count", "skip_count",
                    "location"
                };
            }
            else
            {
                projections2 = new String[] {
                        "last_played", "rating", 
                        "play_count", "skip_count"
                };
            }
            while (cursor.moveToNext())
            {
                String path = cursor.getString(0);
                String artist = cursor.getString(1);
                // MediaStore's placeholder for a missing tag is passed to the writer as null
                // rather than as text.
                if ("<unknown>".equals(artist))
                {
                    artist = null;
                }
                String title = cursor.getString(2);
                if ("<unknown>".equals(title))
                {
                    title = null;
                }
                String album = cursor.getString(3);
                if ("<unknown>".equals(album))
                {
                    album = null;
                }
                args[0] = path;
                
                // One lookup per track; a track with no stats row is still exported, with last
                // played, rating and counts left at 0.
                Cursor cursor2 = resolver.query(MusicStatsUris.EXTERNAL_URI, projections2,
                        "data=?", args, null);
                
                long lastPlayed = 0;
                int rating = 0;
                int playCount = 0;
                int skipCount = 0;
                String iTunesPlayListPath = null;
                if (cursor2 != null)
                {
                    if (cursor2.getCount() > 0)
                    {
                        cursor2.moveToFirst();
                        lastPlayed = cursor2.getLong(0);
                        rating = cursor2.getInt(1);
                        playCount = cursor2.getInt(2);
                        skipCount = cursor2.getInt(3);
                        if (itunes != 0)
                        {
                            iTunesPlayListPath = cursor2.getString(4);
                        }
                    }
                    cursor2.close();
                }
                if (itunes != 0 && iTunesPlayListPath == null)
                {
                    // A track never imported from iTunes is exported at its own file's location.
                    iTunesPlayListPath = Uri.fromFile(new File(path)).toString();
                }
                boolean wroteOk = writer.writeTrack(artist, 
                        title, album, lastPlayed, rating, playCount, skipCount, iTunesPlayListPath);
                if (wroteOk)
                {
                    exported++;
                }
                total++;
                // Progress carries the number of tracks processed so far, including ones the
                // writer rejected, so it reaches the cursor size while exported can stay lower.
                publishProgress(new Integer[] { total });
            }
            
            // A single track the writer rejects only lowers the exported count; the loop runs to
            // the end before the writer is closed.
            writer.close();
            cursor.close();
            return exported;
        }
        return 0;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return exportRatings();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // result is null when the writer failed to open, so the listener must accept a null
        // Integer.
        this.listener.onComplete((Integer) result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
        // Runs on the UI thread; values is the one-element array passed to publishProgress,
        // holding the running total.
        this.listener.onProgress((Integer[]) values);
        super.onProgressUpdate(values);
    }
}
