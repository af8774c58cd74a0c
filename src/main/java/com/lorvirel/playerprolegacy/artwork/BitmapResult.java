/*
 * Pairs a decoded bitmap with a flag telling whether it came from a cache.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.Bitmap;

public final class BitmapResult {
    
    public Bitmap bitmap;
    public boolean fromCache;
    
    public BitmapResult(final Bitmap bitmap, final boolean fromCache) {
        super();
        this.bitmap = bitmap;
        this.fromCache = fromCache;
    }
}
