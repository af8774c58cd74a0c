/*
 * doInBackground runs off the main thread: it tries the preferred source, falls back to the other,
 * and builds a LyricsData from the first non-empty text plus the title, artist and album it was
 * given. onPostExecute runs on the main thread and hands the result to whichever activity
 * setActivity named last, so a recreated screen can take over a running load. When no activity is
 * set, the result is dropped.
 */
package com.lorvirel.playerprolegacy.track;

import android.os.AsyncTask;
import android.util.Log;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the lyrics kept with a song: its lyrics tag, or the ".lyr" file beside it that
 * LyricsSaveTask writes when the tag can't be written; preferTag says which is asked first. The
 * result, null when there are none, goes to the screen set last.
 */
final class LyricsLoadTask extends AsyncTask<Void, Void, LyricsData> {

    private final String path;
    private final String title;
    private final String artist;
    private final String album;
    private final boolean preferTag;
    private DisplayLyricsActivity activity;

    LyricsLoadTask(DisplayLyricsActivity activity, String path, String title, String artist,
            String album, boolean preferTag) {
        this.activity = activity;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.preferTag = preferTag;
    }

    void setActivity(DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    /** The ".lyr" file of a song: its path with the file name's extension replaced. */
    static File sidecarFile(String path) {
        int dot = path.lastIndexOf('.');
        // A dot at or before the last separator belongs to a folder name, so the whole path is
        // kept: "/a.b/song" gives "/a.b/song.lyr", while "/music/song.mp3" gives
        // "/music/song.lyr".
        if (dot <= path.lastIndexOf(File.separatorChar)) {
            dot = path.length();
        }
        return new File(path.substring(0, dot) + ".lyr");
    }

    private static String readTag(String path) {
        try {
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            String lyrics = tag != null ? tag.getFirst(FieldKey.LYRICS) : null;
            // An empty tag counts as no lyrics, so the caller still tries the other source.
            return lyrics == null || lyrics.length() == 0 ? null : lyrics;
        } catch (Exception e) {
            // Any failure while reading the file or its tag is logged and treated as no tag.
            Log.w("LyricsLoadTask", "No lyrics tag in " + path + ": " + e);
            return null;
        }
    }

    private static String readFile(String path) {
        File file = sidecarFile(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads the file as UTF-8 in chunks of 4096 chars; try-with-resources closes the stream
        // even when a read fails.
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e("LyricsLoadTask", "Failed to read " + file + ": ", e);
            return null;
        }
        // An empty file also counts as no lyrics.
        return text.length() == 0 ? null : text.toString();
    }

    @Override
    protected final LyricsData doInBackground(Void... notused) {
        // Without a song path there is nothing to look up, so the result is null.
        if (path == null) {
            return null;
        }
        // For example, with preferTag false a song that has both a tag and a .lyr file gets the
        // file's text; the tag is read only if the file is missing, empty or unreadable.
        String lyrics = preferTag ? readTag(path) : readFile(path);
        if (lyrics == null) {
            lyrics = preferTag ? readFile(path) : readTag(path);
        }
        if (lyrics == null) {
            return null;
        }
        LyricsData data = new LyricsData();
        data.setLyrics(lyrics);
        data.setTitle(title);
        data.setArtist(artist);
        data.setAlbum(album);
        return data;
    }

    @Override
    protected final void onPostExecute(LyricsData result) {
        if (activity != null) {
            activity.onLyricsLoaded(result);
        }
    }
}
