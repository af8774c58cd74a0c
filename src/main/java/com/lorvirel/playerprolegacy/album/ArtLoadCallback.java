/*
 * Receives one downloaded thumbnail for a picker position and either stores and shows it or, when
 * the result is stale, throws it away.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.ArtworkResult;

final class ArtLoadCallback implements ResultCallback {
    final ArtPickerGridAdapter adapter;
    private final int generation;
    private final int position;
    public ArtLoadCallback(ArtPickerGridAdapter adapter, int position,
                           int generation) {
        this.adapter = adapter;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public final void onResult(Object obj) {
        ArtworkResult result = (ArtworkResult) obj;
        // A result is stale when setItems has since bumped the generation, e.g. a callback made at
        // generation 3 arriving at 4, or when the adapter has no activity and is not animating in;
        // its temp file is deleted and its bitmap recycled.
        if (generation != adapter.generation || (adapter.activity == null
                && !adapter.animateIn)) {
            if (result != null) {
                if (result.file != null)
                    try {
                        result.file.delete();
                    } catch (Exception ex) {
                        // Ignore
                    }
                if (result.bitmap != null)
                    result.bitmap.recycle();
            }
        } else {
            if (result != null) {
                adapter.files[position] = result.file;
                adapter.bitmaps[position] = result.bitmap;
            } else {
                adapter.files[position] = null;
                adapter.bitmaps[position] = adapter.failedBitmap;
            }
            ArtPickerGridAdapter.showLoadedBitmap(adapter, position, adapter.bitmaps[position]);

            adapter.loading[position] = false;
        }
    }
}
