package com.lorvirel.playerprolegacy.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;

/**
 * Draws a bitmap scaled into its bounds, with a fading reflection below it
 * and an optional shadow frame around both.
 */
public final class ReflectionDrawable extends Drawable {
	private final Bitmap bitmap;
    /**
     * The relative size of the reflection compared to the original image. The
     * value is a percentage.
     */
    private final int reflectionPercent;

    private final boolean withReflection;
    private Drawable shadowDrawable;
    private int shadowInset;
    private int boundsLeft, boundsTop, boundsRight, boundsBottom;
    private int cachedWidthKey, cachedHeightKey, cachedRight, cachedBottom;
    private Bitmap cachedReflection;
    
    /**
     * Constructor.
     * 
     * @param resources the drawable's resources to get the border shadow
     * @param bitmap the artwork to draw
     * @param reflectionPercent the size of the reflection compared to the
     *                          original image (a percentage)
     */
    public ReflectionDrawable(
    		final Resources resources,
    		final Bitmap bitmap,
    		final int reflectionPercent,
    		boolean withReflection,
    		boolean withShadow) {
    	this.bitmap = bitmap;
		this.reflectionPercent = reflectionPercent;
		this.withReflection = withReflection;
		
		if (withShadow) {
			this.shadowDrawable = resources.getDrawable(R.drawable.shadow);
			this.shadowInset = shadowDrawable.getMinimumWidth() / 2;
		}
    }

	@Override
    public final void draw(Canvas canvas) {
		if (withReflection) {
			// Determine scale of the bitmap to fit bounds
			int boundsWidth = boundsRight - boundsLeft - 2 * shadowInset;
			int boundsHeight = boundsBottom - boundsTop - 2 * shadowInset;
			boolean scaleColumn = false;
		    int imageWidth = bitmap.getWidth();
		    int imageHeight = bitmap.getHeight();
		    // Determine the height of the reflection as a percentage of the
		    // image, kept between reflectionPercent and 100.
		    float reflectionRatio = 0f;
		    int reflectionHeight = 0;
		    if (reflectionPercent > 0) {
				// Spare height left after fitting the image to the bounds width, as a percentage
				// of image height. Example: bounds 100x150, image 100x100 gives
				// 150*100/(100*100)*100-100 = 50.
				float value = 100f * boundsHeight * imageWidth / (imageHeight * boundsWidth) - 100f;
				// Outside the reflectionPercent..100 range the image can't simply fit the width,
				// so it is scaled to fill the column and center-cropped instead.
				if (value < reflectionPercent) {
				    value = reflectionPercent;
				    scaleColumn = true;
				} else if (value > 100f) {
				    value = 100f;
				    scaleColumn = true;
				}
				reflectionHeight = (int) (value * imageHeight / 100);
				reflectionRatio = value / 100;
		    } else {
		    	scaleColumn = true;
		    }
		
		    // Scale the image to fit the bounds
		    float scale;
		    if (scaleColumn) {
			    float scaleWidth = (float) boundsWidth / (float) imageWidth;
			    float scaleHeight = (float) boundsHeight / (float) (imageHeight + reflectionHeight);		
			    // Max rather than min so the scaled image covers the whole column; the overflow is
			    // cropped from the source below.
			    scale = Math.max(scaleWidth, scaleHeight);
		    } else {
			    scale = (float) boundsWidth / (float) imageWidth;
		    }
		    int scaledContentHeight = (int) (0.5f + (imageHeight * scale));
		    // Maintain reflectionPercent regardless of artwork aspect ratio
		    int scaledContentHeightLimit = (int) ((1f - (reflectionPercent / 100f)) * boundsHeight);
		    scaledContentHeight = Math.min(scaledContentHeight, scaledContentHeightLimit);
		    // Everything below the image belongs to the reflection, so image plus reflection
		    // always fill boundsHeight exactly.
		    int scaledReflectionHeight = boundsHeight - scaledContentHeight;
		
		    final Paint pt = new Paint();
		    pt.setDither(true);
		    pt.setFilterBitmap(true);

		    if (scaleColumn) {
			    // scale to fill column, center crop the bitmap
			    imageWidth = (int) (boundsWidth / scale);
			    imageHeight = (int) (scaledContentHeight / scale);
			    reflectionHeight = (int) (scaledReflectionHeight / scale);
		    }
			int imageTop = (bitmap.getHeight() - imageHeight) / 2;
			int imageBottom = (bitmap.getHeight() + imageHeight) / 2;
			int imageLeft = (bitmap.getWidth() - imageWidth) / 2;
			int imageRight = (bitmap.getWidth() + imageWidth) / 2;
			Rect src = new Rect(imageLeft, imageTop, imageRight, imageBottom);
			int destLeft = boundsLeft + shadowInset;
			int destTop = boundsTop + shadowInset;
			int destRight = boundsRight - shadowInset;
			// The image ends where the reflection area begins, keeping the shadow inset at the
			// bottom.
			int destBottom = boundsBottom - scaledReflectionHeight - shadowInset;
			Rect dest = new Rect(destLeft, destTop, destRight, destBottom);
			canvas.drawBitmap(bitmap, src, dest, pt);

			if (reflectionRatio > 0) {			
			    // Separator line between the image and its reflection
			    pt.setAlpha(150);
			    canvas.drawRect(
					    destLeft,
						destTop + scaledContentHeight,
						destRight,
						destTop + scaledContentHeight + 1, pt);
			    pt.setAlpha(255);
				// Draw the reflection offscreen and then blend it in using a gradient,
				// giving a neat dissolve effect
				if (cachedReflection == null ||
					cachedWidthKey != boundsLeft ||
					cachedHeightKey != boundsTop ||
					cachedRight != boundsRight ||
					cachedBottom != boundsBottom) {
					// Rebuild reflection cache
					Matrix matrix = new Matrix();
				    // Flips vertically so the bottom rows of the image come first in the
				    // reflection.
				    matrix.preScale(1, -1);
				    
				    // Normalize positive values
				    if (reflectionHeight <= 0) {
				    	reflectionHeight = 1;
				    }
				    
				    // Normalize top to prevent illegal argument exception
				    int top = imageBottom - reflectionHeight;
				    if (top < 0) {
				    	top = 0;
				    }
				    
				    // Normalize width to prevent illegal argument exception
				    int width = imageRight - imageLeft;
					if (width <= 0) {
						width = 1;
					}					
					
	                // Takes the bottom reflectionHeight rows of the cropped source, flipped.
	                Bitmap newBitmap = Bitmap.createBitmap(
	                    bitmap, imageLeft, top, width,
	                    reflectionHeight, matrix, false);
	                
	                // Convert to ARGB_8888
	                if (newBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
	                	try {
	                		Bitmap oldBitmap = newBitmap;
		                    newBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
		                    oldBitmap.recycle();
	                	} catch (java.lang.OutOfMemoryError e) {
	                		Log.e("ReflectionDrawable", "Failed to created ARGB_8888 bitmap");
	                	}
	                }
	                Canvas reflectionCanvas = new Canvas(newBitmap);

	                Paint paint = new Paint();
	                LinearGradient shader =
	                    new LinearGradient(0, 0, 0, newBitmap.getHeight(),
	                            0xC8FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
	                paint.setShader(shader);
	                // Set the Transfer mode to be porter duff and destination in
	                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                // Mask the reflection with the fading gradient
	                reflectionCanvas.drawRect(0, 0, newBitmap.getWidth(),
	                    newBitmap.getHeight(), paint);
	                
	                cachedReflection = newBitmap;
	                
	                // Update cache keys
	    			cachedWidthKey = boundsLeft;
	    			cachedHeightKey = boundsTop;
	    			cachedRight = boundsRight;
	    			cachedBottom = boundsBottom;
				}
			    // Draw the reflection part of the image
				canvas.drawBitmap(cachedReflection, new Rect(0,0,cachedReflection.getWidth(),cachedReflection.getHeight()),
				    new Rect(destLeft, destTop + scaledContentHeight + 1,
		            	destRight, destTop + boundsHeight), pt);
			}
		    if (shadowDrawable != null) {
		    	shadowDrawable.setBounds(
		    			destLeft - shadowInset, 
		    			destTop - shadowInset, 
		    			destRight + shadowInset, 
		    			destBottom + shadowInset + ((reflectionRatio > 0) ? 1 : 0) + scaledReflectionHeight);
		    	shadowDrawable.draw(canvas);
		    }
		} else {
			// Determine scale of the bitmap to fit bounds
			int boundsWidth = boundsRight - boundsLeft - 2 * shadowInset;
			int boundsHeight = boundsBottom - boundsTop - 2 * shadowInset;
		    int imageWidth = bitmap.getWidth();
		    int imageHeight = bitmap.getHeight();
		    // Determine the height of the reflection as a percentage of the
		    // image, kept between reflectionPercent and 100.
		    int reflectionHeight = 0;
		    float reflectionRatio = 0f;
		    if (reflectionPercent > 0) {
				// Same percentage as above, but capped at 100 here and the image is always fitted,
				// never cropped.
				float value = Math.min((float) (100.0 * boundsHeight * imageWidth / (imageHeight * boundsWidth)) - 100f, 100f);
				if (value < reflectionPercent) {
				    value = reflectionPercent;
				}
				reflectionHeight = (int) (value * imageHeight / 100);
				// Keeps the reflection at least one row so createBitmap gets a positive height.
				if (reflectionHeight == 0) {
					reflectionHeight = 1;
				}
				reflectionRatio = value / 100;
		    }
		
		    // Scale the image to fit the bounds
		    float scaleWidth = (float) boundsWidth / (float) imageWidth;
		    float scaleHeight = (float) boundsHeight / (float) (imageHeight + reflectionHeight);
		    // Min so the image plus its reflection fit whole inside the bounds, letterboxed.
		    float scale = Math.min(scaleWidth, scaleHeight);
		    int newImageWidth = (int) (imageWidth * scale);
		    int newImageHeight = (int) (imageHeight * scale);
		    int newReflectionHeight = (int) (reflectionHeight * scale);
		    
		    // Assemble the entire image
		    Paint pt = new Paint();
		    pt.setDither(true);
		    pt.setFilterBitmap(true);
			Rect src = new Rect(0, 0, imageWidth, imageHeight);
			// Centers the image-plus-reflection block; dest coordinates start at 0, not at the
			// bounds origin.
			int padTop = (boundsHeight - (newImageHeight + newReflectionHeight)) / 2;
			int destTop = shadowInset + padTop;
			int destBottom = destTop + newImageHeight;
			int padLeft = (boundsWidth - (newImageWidth)) / 2;
			int destLeft = shadowInset + padLeft;
			int destRight = destLeft + newImageWidth;
			Rect dest = new Rect(destLeft, destTop, destRight, destBottom);
			canvas.drawBitmap(bitmap, src, dest, pt);

			if (reflectionRatio > 0) {			
			    // Separator line between the image and its reflection
			    pt.setAlpha(150);
			    canvas.drawRect(
					    destLeft,
					    destBottom,
					    destRight,
					    destBottom + 1, pt);
			    pt.setAlpha(255);
				// Draw the reflection offscreen and then blend it in using a gradient,
				// giving a neat dissolve effect
				Bitmap reflection = cachedReflection;
				if (reflection == null ||
					cachedWidthKey != boundsLeft ||
					cachedHeightKey != boundsTop ||
					cachedRight != boundsRight ||
					cachedBottom != boundsBottom) {
					// Rebuild reflection cache
					Matrix matrix = new Matrix();
				    matrix.preScale(1, -1);
				    // Source rows for the reflection are the bottom reflectionHeight rows of the
				    // full bitmap.
				    int y = imageHeight - reflectionHeight;
	                Bitmap newBitmap = Bitmap.createBitmap(
	                    bitmap, 0, y, imageWidth,
	                    reflectionHeight, matrix, false);
	                
	                // Convert to ARGB_8888
	                if (newBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
	                	try {
	                		Bitmap oldBitmap = newBitmap;
		                    newBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
		                    oldBitmap.recycle();
	                	} catch (java.lang.OutOfMemoryError e) {
	                		Log.e("ReflectionDrawable", "Failed to created ARGB_8888 bitmap");
	                	}
	                }
	                
	                Canvas reflectionCanvas = new Canvas(newBitmap);
	                Paint paint = new Paint();
	                LinearGradient shader =
	                    new LinearGradient(0, 0, 0, newBitmap.getHeight(),
	                            0xC8FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
	                paint.setShader(shader);
	                // Set the Transfer mode to be porter duff and destination in
	                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                // Mask the reflection with the fading gradient
	                reflectionCanvas.drawRect(0, 0, newBitmap.getWidth(),
	                    newBitmap.getHeight(), paint);
	                
	                reflection = newBitmap;
	                cachedReflection = reflection;
	                
	                // Update cache keys
	    			cachedWidthKey = boundsLeft;
	    			cachedHeightKey = boundsTop;
	    			cachedRight = boundsRight;
	    			cachedBottom = boundsBottom;
				}
			    // Draw the reflection part of the image
				canvas.drawBitmap(reflection, new Rect(0,0,reflection.getWidth(),reflection.getHeight()),
				    new Rect(destLeft, destBottom + 1,
		            	destRight, destBottom + 1 + newReflectionHeight), pt);
			}
		    if (shadowDrawable != null) {
		    	shadowDrawable.setBounds(
		    			destLeft - shadowInset, 
		    			destTop - shadowInset, 
		    			destRight + shadowInset, 
		    			destBottom + shadowInset + ((reflectionHeight > 0) ? 1 : 0) + newReflectionHeight);
			    shadowDrawable.draw(canvas);
			}
		}
	}

    @Override
    public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
    	// Do nothing.
    }

	@Override
    public final void setBounds(int left, int top, int right, int bottom) {
		// Keeps the edges in fields because draw reads them and they form the reflection cache
		// key.
		super.setBounds(left, top, right, bottom);
		boundsLeft = left;
		boundsTop = top;
		boundsRight = right;
		boundsBottom = bottom;
	}

    @Override
    public final void setColorFilter(ColorFilter cf) {
    	// Do nothing.
    }

}
