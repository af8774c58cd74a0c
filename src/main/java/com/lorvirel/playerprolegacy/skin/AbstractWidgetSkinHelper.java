package com.lorvirel.playerprolegacy.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

/**
 * Loads a skin for the app widgets, either one of the built-in skins
 * (ppo, neutral, custom) or one from an external skin package.
 * External skins provide <code>appwidget*</code> layouts and the ids and
 * drawables looked up below.
 */
public abstract class AbstractWidgetSkinHelper {

  protected final Context hostContext;
  protected Context widgetContext;
  
  /**  The layout id for the current skin. */
  protected int layoutId;

  /** The ids of the various views and drawables of the skin. */
  protected WidgetViewIds ids;
  
  /** The widget type */
  protected final int widgetType;
  
  /** The package name of the selected skin */
  protected String skinName;

  /** The style ID */
  protected final int styleId;

  /** Should we ignore album art? */
  protected final boolean noArt;

  protected final boolean showProgress;

  protected final boolean showTime;

  /** Show shuffle and repeat status? */
  protected final boolean showCounter;

  /** Should we ignore ratings? */
  protected final boolean noRatings;
  
  /** Whether we are actually using the noart layout */
  protected boolean usingNoArtLayout;

  /** Whether we are actually using the noratings layout */
  protected boolean usingNoRatingsLayout;

  /** The package the skin resources are loaded from */
  protected String skinPackage;

  /** The skin version code stored in the settings. */
  protected int storedVersionCode;

  /** The version code of the skin. Cached when found. */
  protected int packageVersionCode;

  /**
   * Creates a new skin helper using the settings supplied.
   * @param hostContext The context of the widget provider.
   * @param widgetType A widget type.
   * @param settings The PlayerProSettings instance to look at for settings.
   * @param widgetIndex The app widget ID.
   */
  public AbstractWidgetSkinHelper(Context hostContext, int widgetType, PlayerProSettings settings, int widgetIndex) {
    this.hostContext = hostContext;
    this.widgetType = widgetType;
    this.skinName = settings.getWidgetSkin(widgetIndex);
    this.styleId = settings.getWidgetSkinColor(widgetIndex);
    this.noArt = settings.isWidgetNoArt(widgetIndex);
    this.showProgress = settings.isWidgetTapArt(widgetIndex);
    this.showTime = settings.isWidgetTapTitle(widgetIndex);
    this.showCounter = settings.isWidgetShuffleRepeat(widgetIndex);
    this.noRatings = settings.isWidgetNoRatings(widgetIndex);
    this.storedVersionCode = settings.getWidgetSkinVersion(widgetIndex);

    // Do load
    loadSkin();
  }
  
  /**
   * Use this constructor if you wish to load a skin without tying it to a
   * widget. The stored version code is set to 0.
   * 
   * @param ctx The context to use.
   * @param widgetType The type of widget that this is targeting.
   * @param skinName The skin name.
   * @param styleId The style ID.
   * @param showCounter Whether to show shuffle and repeat.
   */
  public AbstractWidgetSkinHelper(Context ctx, int widgetType, String skinName, int styleId,
      boolean showCounter, boolean noArt, boolean noRatings, boolean showProgress, boolean showTime) {
    this.hostContext = ctx;
    this.widgetType = widgetType;

    this.skinName = skinName;
    this.styleId = styleId;
    this.showCounter = showCounter;
    this.noArt = noArt;
    this.noRatings = noRatings;
    this.showProgress = showProgress;
    this.showTime = showTime;
    
    this.storedVersionCode = 0;
    
    loadSkin();
  }
  
  /**
   * Attempts to load a skin of the specified name. If skinName is ppo, neutral,
   * or custom, or the external skin fails to load, a local version is used.
   */
  private void loadSkin() {
    boolean defaultSkin = "ppo".equals(skinName) || "neutral".equals(skinName) || "custom".equals(skinName);
    if (!defaultSkin) {
      try {
        // Loading another package's context with CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY
        // can throw (for example when the package is not installed); the catch below then falls
        // back to the built-in "ppo" skin.
        Context ctx = hostContext.createPackageContext(skinName,
            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        Resources res = ctx.getResources();

        // Get the version code of the skin to compare against the stored version code
        {
          int resId = res.getIdentifier("appwidget_version_code", "integer", skinName);
          // A skin without an appwidget_version_code integer counts as version 0, so it matches a
          // stored version of 0.
          packageVersionCode = (resId != 0) ? res.getInteger(resId) : 0;
        }

        // Pick the layout name prefix for the widget type
        String prefix;
        // Widget types are 0 classic, 1 small, 2 medium, 3 plus and 4 large, judging by the
        // prefixes and the built-in layouts chosen below. Any other value throws here, inside the
        // try, so an unknown type ends up on the built-in skin instead of propagating.
        if (widgetType == 0) {
          prefix = "appwidget";
        } else if (widgetType == 1) {
          prefix = "appwidget_small";
        } else if (widgetType == 2) {
          prefix = "appwidget_medium";
        } else if (widgetType == 4) {
          prefix = "appwidget_large";
        } else if (widgetType == 3) {
          prefix = "appwidget_plus";
        } else {
          throw new IllegalArgumentException("widget type unknown");
        }
        // First check to see if we have a noart layout we can use
        if (noArt) {
          layoutId = res.getIdentifier(prefix + "_noart", "layout", skinName);
          if (layoutId != 0) {
            usingNoArtLayout = true;
          }
        } else if (noRatings) {
          layoutId = res.getIdentifier(prefix + "_noratings", "layout", skinName);
          if (layoutId != 0) {
            usingNoRatingsLayout = true;
          }
        }
        // If we fail to find a selectable layout, load the default
        if (layoutId == 0) {
          layoutId = res.getIdentifier(prefix, "layout", skinName);
        }

        // Create the view IDs
        WidgetViewIds ids = new WidgetViewIds();
        // getIdentifier returns 0 for names the skin does not define, so callers must treat a 0 id
        // as "view absent".
        ids.titleId = res.getIdentifier("title", "id", skinName);
        ids.artistId = res.getIdentifier("artist", "id", skinName);
        ids.albumId = res.getIdentifier("album", "id", skinName);
        ids.trackNumId = res.getIdentifier("tracknum", "id", skinName);
        ids.controlShuffleId = res.getIdentifier("control_shuffle", "id", skinName);
        ids.controlRepeatId = res.getIdentifier("control_repeat", "id", skinName);
        ids.controlPlayId = res.getIdentifier("control_play", "id", skinName);
        ids.albumArtId = res.getIdentifier("appwidget_art", "id", skinName);
        ids.controlPrevId = res.getIdentifier("control_prev", "id", skinName);
        ids.controlNextId = res.getIdentifier("control_next", "id", skinName);
        ids.titlesId = res.getIdentifier("titles", "id", skinName);
        
        ids.ratingsId = res.getIdentifier("ratings", "id", skinName);
        int[] ratingIds = new int[5];
        for (int i = 0; i < 5; i++) {
          // Builds rating_1 through rating_5, so ratingIds[0] is the first star.
          ratingIds[i] = res.getIdentifier("rating_"+String.valueOf(i+1), "id", skinName);
        }
        ids.ratingIds = ratingIds;
        
        // Error text view for showing errors
        ids.errorTextId = res.getIdentifier("error_text", "id", skinName);

        ids.rootViewId = res.getIdentifier("appwidget_root", "id", skinName);
        
        // Unknown album art
        ids.albumArtUnknownId = res.getIdentifier("albumart_unknown", "drawable", skinName);
        
        // Now load the drawables
        if (widgetType == 4) { //Large
          ids.playDrawableId = res.getIdentifier("appwidget_control_play_large_selector", "drawable", skinName);
          ids.pauseDrawableId = res.getIdentifier("appwidget_control_pause_large_selector", "drawable", skinName);
          ids.prevDrawableId = res.getIdentifier("appwidget_control_prev_large_selector", "drawable", skinName);
          ids.nextDrawableId = res.getIdentifier("appwidget_control_next_large_selector", "drawable", skinName);
        } else if (widgetType == 2) { //Medium
          ids.playDrawableId = res.getIdentifier("appwidget_control_play_medium_selector", "drawable", skinName);
          ids.pauseDrawableId = res.getIdentifier("appwidget_control_pause_medium_selector", "drawable", skinName);
          ids.prevDrawableId = res.getIdentifier("appwidget_control_prev_medium_selector", "drawable", skinName);
          ids.nextDrawableId = res.getIdentifier("appwidget_control_next_medium_selector", "drawable", skinName);
        } else if (widgetType == 0) { //Classic
          ids.playDrawableId = res.getIdentifier("appwidget_control_play_selector", "drawable", skinName);
          ids.pauseDrawableId = res.getIdentifier("appwidget_control_pause_selector", "drawable", skinName);
          ids.prevDrawableId = res.getIdentifier("appwidget_control_prev_selector", "drawable", skinName);
          ids.nextDrawableId = res.getIdentifier("appwidget_control_next_selector", "drawable", skinName);
        } else {
          // Small drawables, falling back to the regular ones
          int resId;
          resId = res.getIdentifier("appwidget_control_play_small_selector", "drawable", skinName);
          ids.playDrawableId = resId;
          resId = res.getIdentifier("appwidget_control_pause_small_selector", "drawable", skinName);
          ids.pauseDrawableId = resId;
          resId = res.getIdentifier("appwidget_control_prev_small_selector", "drawable", skinName);
          ids.prevDrawableId = resId;
          resId = res.getIdentifier("appwidget_control_next_small_selector", "drawable", skinName);
          ids.nextDrawableId = resId;
          // If any of them is missing, fall back to the regular set
          if (ids.playDrawableId == 0 || ids.pauseDrawableId == 0 || ids.prevDrawableId == 0 || ids.nextDrawableId == 0) {
            resId = res.getIdentifier("appwidget_control_play_selector", "drawable", skinName);
            ids.playDrawableId = resId;
            resId = res.getIdentifier("appwidget_control_pause_selector", "drawable", skinName);
            ids.pauseDrawableId = resId;
            resId = res.getIdentifier("appwidget_control_prev_selector", "drawable", skinName);
            ids.prevDrawableId = resId;
            resId = res.getIdentifier("appwidget_control_next_selector", "drawable", skinName);
            ids.nextDrawableId = resId;
          }
        }

        ids.shuffleDrawableId = res.getIdentifier("appwidget_control_shuffle", "drawable", skinName);
        ids.shufflePressedDrawableId = res.getIdentifier("appwidget_control_shuffle_pressed", "drawable", skinName);
        ids.repeatDrawableId = res.getIdentifier("appwidget_control_repeat", "drawable", skinName);
        ids.repeatPressedDrawableId = res.getIdentifier("appwidget_control_repeat_pressed", "drawable", skinName);
        ids.repeatCurrentLayerDrawableId = res.getIdentifier("appwidget_control_repeat_current", "drawable", skinName);
        ids.ratingFullDrawableId = res.getIdentifier("appwidget_rating_full", "drawable", skinName);
        ids.ratingEmptyDrawableId = res.getIdentifier("appwidget_rating_empty", "drawable", skinName);
        
        // If we got this far, store the skin, skin package, and context and set those values
        this.ids = ids;
        skinPackage = skinName;
        widgetContext = ctx;

      } catch (Exception e) {
        Log.e("AbstractWidgetSkinHelper", "Failed to load external context: ", e);
        // Resetting skinName makes the fallback choose the "ppo" layouts. storedVersionCode is
        // zeroed so that, with packageVersionCode, isVersionChanged() compares only what was
        // actually loaded.
        skinName = "ppo";
        storedVersionCode = 0;
      }
    }
    
    /* If the widget is supposed to use the default skin OR we failed to load the selected skin,
     * fall back to the default skin.
     */
    if (ids == null) {
      // For built-in skins only the classic layout has a noart variant and only the plus layout
      // has a noratings variant; other flags are ignored. An unknown widget type leaves layoutId
      // at 0.
      if ("neutral".equals(skinName)) {
        if (widgetType == 0) {
          // If Home/Classic, prepare the layout accordingly
          if (noArt) {
            layoutId = R.layout.widget_home_classic_noart_neutral;
            usingNoArtLayout = true;
          } else {
            layoutId = R.layout.widget_home_classic_neutral;
          }
        } else if (widgetType == 1) {
          layoutId = R.layout.widget_home_small_neutral;
        } else if (widgetType == 2) {
          layoutId = R.layout.widget_home_medium_neutral;
        } else if (widgetType == 4) {
          layoutId = R.layout.widget_home_large_neutral;
        } else if (widgetType == 3) {
          if (noRatings) {
            layoutId = R.layout.widget_home_plus_noratings_neutral;
            usingNoRatingsLayout = true;
          } else {
            layoutId = R.layout.widget_home_plus_neutral;
          }
        }
      } else if ("custom".equals(skinName)) {
        if (widgetType == 0) {
          // If Home/Classic, prepare the layout accordingly
          if (noArt) {
            layoutId = R.layout.widget_home_classic_noart_custom;
            usingNoArtLayout = true;
          } else {
            layoutId = R.layout.widget_home_classic_custom;
          }
        } else if (widgetType == 1) {
          layoutId = R.layout.widget_home_small_custom;
        } else if (widgetType == 2) {
          layoutId = R.layout.widget_home_medium_custom;
        } else if (widgetType == 4) {
          layoutId = R.layout.widget_home_large_custom;
        } else if (widgetType == 3) {
          if (noRatings) {
            layoutId = R.layout.widget_home_plus_noratings_custom;
            usingNoRatingsLayout = true;
          } else {
            layoutId = R.layout.widget_home_plus_custom;
          }
        }
      } else {
        // Default skin
        if (widgetType == 0) {
          // If Home/Classic, prepare the layout accordingly
          if (noArt) {
            layoutId = R.layout.widget_home_classic_noart;
            usingNoArtLayout = true;
          } else {
            layoutId = R.layout.widget_home_classic;
          }
        } else if (widgetType == 1) {
          layoutId = R.layout.widget_home_small;
        } else if (widgetType == 2) {
          layoutId = R.layout.widget_home_medium;
        } else if (widgetType == 4) {
          layoutId = R.layout.widget_home_large;
        } else if (widgetType == 3) {
          if (noRatings) {
            layoutId = R.layout.widget_home_plus_noratings;
            usingNoRatingsLayout = true;
          } else {
            layoutId = R.layout.widget_home_plus;
          }
        }
      }

      // Same view ids for all built-in skins
      WidgetViewIds ids = new WidgetViewIds();
      ids.titleId = R.id.title;
      ids.artistId = R.id.artist;
      ids.albumId = R.id.album;
      ids.trackNumId = R.id.tracknum;
      ids.controlShuffleId = R.id.control_shuffle;
      ids.controlRepeatId = R.id.control_repeat;
      ids.controlPlayId = R.id.control_play;
      ids.controlNextId = R.id.control_next;
      ids.controlPrevId = R.id.control_prev;
      ids.albumArtId = R.id.appwidget_art;
      ids.titlesId = R.id.titles;
      ids.ratingsId = R.id.ratings;
      ids.ratingIds = new int[]{R.id.rating_1, R.id.rating_2, R.id.rating_3, R.id.rating_4, R.id.rating_5};
      ids.rootViewId = R.id.appwidget_root;
      ids.albumArtUnknownId = R.drawable.albumart_unknown;
      ids.shuffleDrawableId = R.drawable.appwidget_control_shuffle;
      ids.shufflePressedDrawableId = R.drawable.appwidget_control_shuffle_pressed;
      ids.repeatDrawableId = R.drawable.appwidget_control_repeat;
      ids.repeatPressedDrawableId = R.drawable.appwidget_control_repeat_pressed;
      ids.repeatCurrentLayerDrawableId = R.drawable.appwidget_control_repeat_current;
      // Only "ppo" uses layered play and pause drawables and sets layeredControls. Types 1 and 3
      // both use the small drawables.
      if ("ppo".equals(skinName)) {
        ids.repeatCurrentFgDrawableId = R.drawable.appwidget_control_repeat_current_fg;
        ids.layeredControls = true;
        if (widgetType == 4) {
          ids.playDrawableId = R.drawable.appwidget_control_play_large_layer;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_large_layer;
          ids.nextDrawableId = R.drawable.appwidget_control_next_large_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_large_selector;
        } else if (widgetType == 2) {
          ids.playDrawableId = R.drawable.appwidget_control_play_medium_layer;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_medium_layer;
          ids.nextDrawableId = R.drawable.appwidget_control_next_medium_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_medium_selector;
        } else if (widgetType == 0) {
          ids.playDrawableId = R.drawable.appwidget_control_play_layer;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_layer;
          ids.nextDrawableId = R.drawable.appwidget_control_next_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_selector;
        } else {
          ids.playDrawableId = R.drawable.appwidget_control_play_small_layer;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_small_layer;
          ids.nextDrawableId = R.drawable.appwidget_control_next_small_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_small_selector;
        }
        ids.ratingFullDrawableId = R.drawable.appwidget_rating_full;
        ids.ratingEmptyDrawableId = R.drawable.appwidget_rating_empty;
        ids.ratingFgDrawableId = R.drawable.appwidget_rating_fg;
      } else if ("neutral".equals(skinName)) {
        ids.repeatCurrentFgDrawableId = R.drawable.appwidget_control_repeat_current_fg_neutral;
        if (widgetType == 4) {
          ids.playDrawableId = R.drawable.appwidget_control_play_large_neutral_selector;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_large_neutral_selector;
          ids.nextDrawableId = R.drawable.appwidget_control_next_large_neutral_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_large_neutral_selector;
        } else if (widgetType == 2) {
          ids.playDrawableId = R.drawable.appwidget_control_play_medium_neutral_selector;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_medium_neutral_selector;
          ids.nextDrawableId = R.drawable.appwidget_control_next_medium_neutral_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_medium_neutral_selector;
        } else {
          ids.playDrawableId = R.drawable.appwidget_control_play_neutral_selector;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_neutral_selector;
          ids.nextDrawableId = R.drawable.appwidget_control_next_neutral_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_neutral_selector;
        }
        ids.ratingFullDrawableId = R.drawable.appwidget_rating_full_neutral;
        ids.ratingEmptyDrawableId = R.drawable.appwidget_rating_empty;
        ids.ratingFgDrawableId = R.drawable.appwidget_rating_fg;
      } else if ("custom".equals(skinName)) {
        ids.repeatCurrentFgDrawableId = R.drawable.appwidget_control_repeat_current_fg;
        if (widgetType == 4) {
          // The custom skin pairs the base play and pause drawables with a shared foreground
          // drawable (playFgDrawableId and pauseFgDrawableId).
          ids.playDrawableId = R.drawable.appwidget_control_play_large;
          ids.playFgDrawableId = R.drawable.appwidget_control_pause_play_large_fg;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_large;
          ids.pauseFgDrawableId = R.drawable.appwidget_control_pause_play_large_fg;
          ids.nextDrawableId = R.drawable.appwidget_control_next_large_custom_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_large_custom_selector;
        } else if (widgetType == 2) {
          ids.playDrawableId = R.drawable.appwidget_control_play_medium;
          ids.playFgDrawableId = R.drawable.appwidget_control_pause_play_medium_fg;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_medium;
          ids.pauseFgDrawableId = R.drawable.appwidget_control_pause_play_medium_fg;
          ids.nextDrawableId = R.drawable.appwidget_control_next_medium_custom_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_medium_custom_selector;
        } else if (widgetType == 0) {
          ids.playDrawableId = R.drawable.appwidget_control_play;
          ids.playFgDrawableId = R.drawable.appwidget_control_pause_play_fg;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause;
          ids.pauseFgDrawableId = R.drawable.appwidget_control_pause_play_fg;
          ids.nextDrawableId = R.drawable.appwidget_control_next_custom_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_custom_selector;
        } else {
          ids.playDrawableId = R.drawable.appwidget_control_play_small;
          ids.playFgDrawableId = R.drawable.appwidget_control_pause_play_small_fg;
          ids.pauseDrawableId = R.drawable.appwidget_control_pause_small;
          ids.pauseFgDrawableId = R.drawable.appwidget_control_pause_play_small_fg;
          ids.nextDrawableId = R.drawable.appwidget_control_next_small_custom_selector;
          ids.prevDrawableId = R.drawable.appwidget_control_prev_small_custom_selector;
        }
        ids.ratingFullDrawableId = R.drawable.appwidget_rating_full;
        ids.ratingEmptyDrawableId = R.drawable.appwidget_rating_empty;
        ids.ratingFgDrawableId = R.drawable.appwidget_rating_fg;
        // Packed ARGB int used as the custom skin's colour.
        ids.customColor = -12672499;
      }
      this.ids = ids;
      // Built-in resources come from the host package, so widgetContext and skinPackage must both
      // point at the host for the R ids above to resolve.
      skinPackage = hostContext.getPackageName();
      widgetContext = hostContext;
    }    
  }

  /**
   * Loads a bitmap from the given res ID.
   * 
   * @param id The resource ID to load.
   */
  protected final Bitmap loadBitmap(int id) {
    // Resolves the id against widgetContext, so it must be an id from the same skin package,
    // either an external skin id or an R id for built-in skins.
    return BitmapFactory.decodeResource(widgetContext.getResources(), id);
  }
  

  /**
   * Returns true if the version code of the skin differs from the
   * version code stored in the instance. 
   */
  public final boolean isVersionChanged() {
    // Both values are 0 for built-in skins and for the ctx-based constructor with an unversioned
    // skin, so this is false in those cases.
    return packageVersionCode != storedVersionCode;
  }

}
