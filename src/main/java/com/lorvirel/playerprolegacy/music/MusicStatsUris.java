package com.lorvirel.playerprolegacy.music;

import android.net.Uri;

/**
 * Externalise the Uri information so that it is expressible in other parts of
 * the application.
 *
 */
public final class MusicStatsUris {
    /**
     * URIs for the internal and external stats tables; the first path segment picks the volume
     * database.
     */
    public static final Uri INTERNAL_URI = Uri
            .parse("content://com.lorvirel.playerprolegacy/internal/musicstats");
    public static final Uri EXTERNAL_URI = Uri
            .parse("content://com.lorvirel.playerprolegacy/external/musicstats");

}
