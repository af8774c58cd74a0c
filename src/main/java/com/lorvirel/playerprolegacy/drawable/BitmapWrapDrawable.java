/*
 * Wraps a bitmap as a fixed-size, fully opaque drawable that always draws at its own pixel size
 * from the canvas origin. Alpha and color filters are ignored.
 */
package com.lorvirel.playerprolegacy.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class BitmapWrapDrawable extends Drawable {

    private final Bitmap bitmap;
    
    public BitmapWrapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
    }

    /**
     * Bounds are ignored: the bitmap is drawn unscaled at (0,0) of the canvas.
     */
    @Override
    public final void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public final int getIntrinsicHeight() {
		return bitmap.getHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
		return bitmap.getWidth();
    }

    @Override
    public final int getMinimumHeight() {
		return bitmap.getHeight();
    }

    @Override
    public final int getMinimumWidth() {
		return bitmap.getWidth();
    }

    /**
     * Always reports opaque, whatever transparency the bitmap has, because setAlpha and
     * setColorFilter have no effect.
     */
    @Override
    public final int getOpacity() {
		return PixelFormat.OPAQUE;
    }

    @Override
    public final void setAlpha(int alpha) {
    	// Do nothing.
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    	// Do nothing.
    }
    
}
