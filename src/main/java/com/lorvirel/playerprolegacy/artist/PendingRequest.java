/*
 * Queue item for ArtistArtLoader: type 0 holds the id and name arrays in first and second, and
 * type 1 holds a boxed scroll position in first.
 */
package com.lorvirel.playerprolegacy.artist;

final class PendingRequest {
    public final int type;
    public final Object first;
    public final Object second;

    public PendingRequest(Object artistIds, Object artistNames) {
        this.type = 0;
        this.first = artistIds;
        this.second = artistNames;
    }

    public PendingRequest(Object position) {
        this.type = 1;
        this.first = position;
        this.second = null;
    }
}
