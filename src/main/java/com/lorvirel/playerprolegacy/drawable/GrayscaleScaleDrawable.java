/*
 * Center-crops a wrapped drawable to fill its bounds and can draw it desaturated and darkened.
 * setBounds records the target size, and draw recomputes the wrapped drawable's bounds on every
 * call before delegating to it.
 */
package com.lorvirel.playerprolegacy.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable scaled to fill its bounds, optionally desaturated and darkened.
 */
public final class GrayscaleScaleDrawable extends Drawable {
	private final Drawable wrappedDrawable;
	private final boolean grayscale;
    private int boundsWidth, boundsHeight;

    /**
     * Constructor.
     * 
     * @param wrappedDrawable the artwork to draw
     */
    public GrayscaleScaleDrawable(Drawable wrappedDrawable, boolean grayscale) {
    	this.wrappedDrawable = wrappedDrawable;
    	this.grayscale = grayscale;
		// A size of -1 means setBounds has not run yet, so draw falls back to the canvas size.
		this.boundsWidth = -1;
		this.boundsHeight = -1;
    }

    /**
     * Using the larger scale fills the target and crops the overflow. For a 50x50 image in 200x100
     * bounds, the scale is 4, giving 200x200 with bounds (0,-50,200,150), so 50px is cut from the
     * top and bottom.
     */
    @Override
    public final void draw(Canvas canvas) {
		int imageWidth = wrappedDrawable.getIntrinsicWidth();
		int imageHeight = wrappedDrawable.getIntrinsicHeight();
		int canvasWidth = boundsWidth > 0 ? boundsWidth : canvas.getWidth();
		int canvasHeight = boundsHeight > 0 ? boundsHeight : canvas.getHeight();
		
		float scaleWidth = (float) canvasWidth / (float) imageWidth;
		float scaleHeight = (float) canvasHeight / (float) imageHeight;
		// Scale the image to fill the canvas
		float scale = Math.max(scaleWidth, scaleHeight);
		float newWidth = imageWidth * scale;
		float newHeight = imageHeight * scale;
		int left = (int) ((canvasWidth - newWidth) / 2f);
		int top = (int) ((canvasHeight - newHeight) / 2f);
		int right = (int) ((canvasWidth + newWidth) / 2f);
		int bottom = (int) ((canvasHeight + newHeight) / 2f);
		wrappedDrawable.setBounds(left, top, right, bottom);
    	wrappedDrawable.setFilterBitmap(true);
    	// Saturation is set to 0 first and RGB is then scaled by 0.3, leaving a gray image at
    	// about 30% brightness with alpha unchanged.
    	if (grayscale) {
			ColorMatrix grayMatrix = new ColorMatrix();
	    	grayMatrix.setSaturation(0);
	    	ColorMatrix darkenMatrix = new ColorMatrix();
	    	darkenMatrix.setScale(0.3f, 0.3f, 0.3f, 1.0f);
	    	grayMatrix.postConcat(darkenMatrix);
			ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(grayMatrix);
			wrappedDrawable.setColorFilter(cmFilter);
    	}
    	wrappedDrawable.draw(canvas);
    }

    @Override
    public final int getOpacity() {
		return wrappedDrawable.getOpacity();
    }

    @Override
    public final void setAlpha(int alpha) {
    	wrappedDrawable.setAlpha(alpha);
    }

	/**
	 * Only the width and height are kept; draw centers on the canvas origin, not on left and top.
	 */
	@Override
    public final void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		boundsWidth = right - left;
		boundsHeight = bottom - top;
	}

    @Override
    public final void setColorFilter(ColorFilter cf) {
    	wrappedDrawable.setColorFilter(cf);
    }

}
