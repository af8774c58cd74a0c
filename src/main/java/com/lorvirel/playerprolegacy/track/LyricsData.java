/*
 * A plain serializable bean of five strings whose setters check nothing, so any field may be null;
 * LyricsLoadTask fills every field except source.
 */
package com.lorvirel.playerprolegacy.track;

import java.io.Serializable;

/**
 * The lyrics of one song and where they come from; handed to the lyrics screen as the "lyrics"
 * extra.
 */
public class LyricsData implements Serializable {

    /**
     * Kept fixed so that serialized copies in saved state still read back after the class is
     * rebuilt; change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String lyrics;
    private String title;
    private String artist;
    private String album;
    private String source;

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
