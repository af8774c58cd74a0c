/*
 * Background task that writes lyrics for one audio file and reports success as a Boolean to a
 * callback on the main thread. It first puts the text into the file's LYRICS tag through
 * jaudiotagger. If that step fails, it writes the text to the sidecar file named by
 * LyricsLoadTask.sidecarFile. Artist, album and title appear only in the error log lines.
 */
package com.lorvirel.playerprolegacy.track;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class LyricsSaveTask extends AsyncTask<Void, Void, Boolean> {

    private String artist;
    private String album;
    private String title;
    private String path;

    private LyricsData lyrics;
    private ResultCallback callback;

    // One-time setup of the tag library
    static {
        TagOptionSingleton.getInstance().setAndroid(true);
    }

    public LyricsSaveTask(String artist, String album, String title, String path, LyricsData lyrics, ResultCallback callback) {
        super();

        this.artist = artist;
        this.album = album;
        this.title = title;
        this.path = path;
        this.lyrics = lyrics;
        this.callback = callback;
    }

    private Boolean saveLyrics() {
        try {
            // Reading, tagging and committing share one try block. Any failure, including a null
            // path (new File throws NullPointerException) or a file without a tag, falls through
            // to the sidecar attempt.
            AudioFile f = AudioFileIO.read(new File(path));
            f.getTag().setField(FieldKey.LYRICS, lyrics.getLyrics());
            f.commit();
            return Boolean.TRUE;
        } catch (Exception e) {
            Log.e("LyricsSaveTask", "artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
        } catch (OutOfMemoryError e) {
            Log.e("LyricsSaveTask", "artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
        }

        // Fall back to a .lyr file next to the audio file
        // The file name's extension gives way to ".lyr", where LyricsLoadTask looks for it.
        if (path != null) {
            File f = LyricsLoadTask.sidecarFile(path);
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(f));
                bw.write(lyrics.getLyrics());
                bw.flush();
                // The finally block still runs after this return, so the writer is closed on
                // success as well as on failure.
                return Boolean.TRUE;
            } catch (Exception e) {
                Log.e("ArtworkHelper.LyricsSaveTask", "Failed to save lyrics in file: ", e);
            } finally {
                try {
                    if (bw != null) bw.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // FALSE results when both writes failed, or when the tag write failed and no path was
        // available for a sidecar.
        return Boolean.FALSE;
    }

    @Override
    protected final Boolean doInBackground(Void... notused) {
        return saveLyrics();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        callback.onResult(result);
        super.onPostExecute(result);
    }
}
