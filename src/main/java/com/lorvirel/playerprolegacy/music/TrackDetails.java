/*
 * A plain carrier of one track's details as display strings, read by getTrackDetails. It has no
 * behaviour of its own.
 */
package com.lorvirel.playerprolegacy.music;

/**
 * What getTrackDetails reads of one track, as display strings: its file, audio header, tags and
 * stats.
 */
public final class TrackDetails {
    /**
     * Every field is a public String that is written directly; no field is parsed or checked here.
     */
    public String path;
    public String dateAdded;
    public String audioInfo;
    public String title;
    public String album;
    public String artist;
    public String albumArtist;
    public String composer;
    public String track;
    public String discNumber;
    public String year;
    public String lastPlayed;
    public String playCount;
    public String rating;
    public String skipCount;
}
