/*
 * Prefetcher queue entry: type 0 carries a long[] of ids, type 1 an Integer position.
 */
package com.lorvirel.playerprolegacy.album;

final class AlbumWorkItem {
    public final int type;
    public final Object payload;

    public AlbumWorkItem(int workItemType, Object obj) {
        type = workItemType;
        payload = obj;
    }
}
