/*
 * Pairs a drawable with a flag telling whether it was served from a cache.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.drawable.Drawable;

public final class DrawableResult {
    
    public Drawable drawable;
    public boolean fromCache;
    
    public DrawableResult(final Drawable drawable, final boolean fromCache) {
        super();
        this.drawable = drawable;
        this.fromCache = fromCache;
    }
}
