package com.lorvirel.playerprolegacy;

import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

public final class RemoteViewsHelper {

	/**
	 * Sets a color tint on an ImageView inside the RemoteViews.
	 *	 
	 * @param views RemoteViews that contain an ImageView that will have the indicated color as a tint set.
	 * @param viewId the ID of the ImageView where we want to set the color
	 * @param tintColor The new color
	 */
    public static void setTint(RemoteViews views, int viewId, int tintColor) {
		// This is null when the lookup in the static block failed, and tinting is then skipped.
		if (setDrawableParametersMethod != null) {
			try {
				setDrawableParametersMethod.invoke(views, new Object[] {viewId, true, tintColor, -1, null, -1});
			} catch (Exception e) {
				// Failures are logged and swallowed, which leaves the view untinted.
				Log.e("RemoteViewsCompat", "Failed call to setDrawableParameters: ", e);
			}
		}
	}
	
    private static Method setDrawableParametersMethod;
	static {
	    try {
	    	// Looked up once at class load. The signature must match (int, boolean, int, int,
	    	// PorterDuff.Mode, int) exactly, or the field stays null.
	    	setDrawableParametersMethod = RemoteViews.class.getDeclaredMethod("setDrawableParameters", new Class[] {Integer.TYPE, Boolean.TYPE, Integer.TYPE,
		    		Integer.TYPE, PorterDuff.Mode.class, Integer.TYPE});
	    } catch (Exception e) {
	    	Log.e("RemoteViewsCompat", "Failed to initiate RemoteViewsCompat: ", e);
		}
	}
}
