/*
 * Receives one picture download for a grid position and checks it against the adapter's current
 * generation and whether anyone can still use it. A stale or orphaned result has its temp file
 * deleted and its bitmap recycled. Otherwise file and bitmap are stored at that position, falling
 * back to the placeholder when the download produced nothing. The row is then redrawn and the
 * position's in-flight flag is cleared.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.ArtworkResult;

/**
 * Stores one downloaded genre picture in the grid adapter, or throws it away when the adapter's
 * list has changed since the download started or no screen is left to show it.
 */
final class ArtLoadCallback implements ResultCallback {
    final ArtGridAdapter adapter;
    private final int position;
    /**
     * Adapter generation captured when the download began; a different value later means the
     * adapter's list was replaced meanwhile.
     */
    private final int generation;

    ArtLoadCallback(ArtGridAdapter adapter, int position, int generation) {
        this.adapter = adapter;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public final void onResult(Object obj) {
        ArtworkResult result = (ArtworkResult) obj;
        // A result is discarded when the generation differs, or when there is no activity and the
        // adapter is not retaining its data.
        if (generation != adapter.generation || (adapter.activity == null && !adapter.retaining)) {
            if (result != null) {
                if (result.file != null) {
                    result.file.delete();
                }
                if (result.bitmap != null) {
                    result.bitmap.recycle();
                }
            }
        } else {
            if (result != null) {
                adapter.files[position] = result.file;
                adapter.bitmaps[position] = result.bitmap;
            } else {
                adapter.files[position] = null;
                adapter.bitmaps[position] = adapter.placeholder;
            }
            adapter.showArt(position, adapter.bitmaps[position]);
            // Marks the position as no longer in flight.
            adapter.requested[position] = false;
        }
    }
}
