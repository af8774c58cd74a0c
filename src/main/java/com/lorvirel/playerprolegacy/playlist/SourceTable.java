/*
 * Holds constants only. The private constructor blocks instances, and the codes start at 1 so that
 * 0 stays free for none.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * The table a smart-playlist field or sort order reads: the media library's audio table, the
 * music statistics, or the genres. A sort order of none (random) is 0.
 */
public final class SourceTable {
    public static final int MEDIA = 1;
    public static final int STATS = 2;
    public static final int GENRE = 3;

    private SourceTable() {
    }
}
