package com.lorvirel.playerprolegacy.skin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches the ActionBar through reflection so this class still loads where android.app.ActionBar
 * does not exist.
 */
public final class ActionBarCompat {
  
  private static Method getActionBarMethod;
  private static Method setBackgroundDrawableMethod;
  private static Method setDisplayHomeAsUpEnabledMethod;
  private static Method setDisplayShowTitleEnabledMethod;
  private static Method setIconMethod;
  private static Method setLogoMethod;
  
  private Object actionBar;
  
  // Try to load the needed methods
  // If anything goes wrong, the wrapper calls become no-ops
  static {
    // All lookups share one try, so a failure part way leaves the later Method fields null; each
    // wrapper checks its own field before calling.
    try {
      getActionBarMethod = Class.forName("android.app.Activity").getDeclaredMethod("getActionBar");

      Class<?> actionBarClass = Class.forName("android.app.ActionBar");   
      setBackgroundDrawableMethod = actionBarClass.getDeclaredMethod("setBackgroundDrawable", Drawable.class);
      setDisplayHomeAsUpEnabledMethod = actionBarClass.getDeclaredMethod("setDisplayHomeAsUpEnabled", Boolean.TYPE);
      setDisplayShowTitleEnabledMethod = actionBarClass.getDeclaredMethod("setDisplayShowTitleEnabled", Boolean.TYPE);
      setIconMethod = actionBarClass.getDeclaredMethod("setIcon", Drawable.class);
      setLogoMethod = actionBarClass.getDeclaredMethod("setLogo", Drawable.class);
      
    } catch (Throwable e) {
      // Catches everything, including linkage errors
      Log.e("ActionBarCompat", "Failed to init ActionBarCompat: ", e);
    }
  }

  /**
   * Creates a new instance that wraps the ActionBar inside. If
   * ActionBar wasn't found, all method calls are no-ops.
   * @param ab The ActionBar, or null.
   */
  private ActionBarCompat(Object ab) {
    actionBar = ab;
  }
  
  /**
   * Creates a new instance of ActionBarCompat with reflection.
   */
  public static ActionBarCompat getInstance(Activity activity) {
    // ab stays null when reflection failed or getActionBar() returned null. The wrapper is still
    // returned, and its calls then do nothing.
    Object ab = null;
    if (getActionBarMethod != null) {
      try {
        ab = getActionBarMethod.invoke(activity);        
      } catch (Exception e) {
        Log.e("ActionBarCompat", "getActionBar() failed: ", e);
      }
    }
    return new ActionBarCompat(ab);
  }

  /**
   * Enables the home as up button.
   */
  public final void enableHomeAsUp() {
    if (actionBar != null && setDisplayHomeAsUpEnabledMethod != null) {
      try {
        // The boolean is autoboxed for invoke and unboxed to the primitive parameter found with
        // Boolean.TYPE.
        setDisplayHomeAsUpEnabledMethod.invoke(actionBar, true);
      } catch (Exception e) {
        Log.e("ActionBarCompat", "setDisplayHomeAsUpEnabled() failed: ", e);
      }
    }
  }

  /**
   * Sets the ActionBar background.
   */
  public final void setBackground(Drawable background) {
    if (actionBar != null && setBackgroundDrawableMethod != null) {
      try {
        setBackgroundDrawableMethod.invoke(actionBar, background);
      } catch (Exception e) {
        Log.e("ActionBarCompat", "setBackgroundDrawable() failed: ", e);
      }
    }
  }

  /**
   * Sets the app icon.
   */
  public final void setIcon(Drawable icon) {
    if (actionBar != null && setIconMethod != null) {
      try {
        setIconMethod.invoke(actionBar, icon);
      } catch (Exception e) {
        Log.e("ActionBarCompat", "setIcon() failed: ", e);
      }
    }
  }
}
