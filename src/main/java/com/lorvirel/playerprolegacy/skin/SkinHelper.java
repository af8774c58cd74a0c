/*
 * Resolves each skinnable part of the player UI (layouts, view ids, drawables, bitmaps, colours
 * and flags) from either the app's own resources or an installed skin package chosen in the
 * settings. The constructor decides once which package backs skinResources and skinInflater. It
 * falls back to the built-in skin when the package cannot be opened or reports a skin_version_code
 * above 2, and every later method branches on usingDefaultSkin. On the skin path, resources are
 * found by name through getIdentifier. An id of 0 means the skin lacks that item, and most methods
 * then fall back to a built-in resource from appResources. The setup methods set an activity's
 * content view, return an id holder telling the caller which view ids to look up, and then apply
 * dashed dividers to the new content.
 */
package com.lorvirel.playerprolegacy.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.widgets.ButtonBarWidget;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-instance state fixed at construction: the chosen skin package, the two inflaters and
 * resource sets, the orientation and the settings, plus lazy caches of skin layout ids. A changed
 * skin preference or orientation is only picked up by a new instance, since none of these are
 * re-read.
 */
public final class SkinHelper {

	/**
	 * Package name of the skin from settings; the value "ppo" selects the built-in skin. It keeps
	 * the settings value even when the constructor falls back to the built-in skin, and
	 * usingDefaultSkin, not this field, decides which branch runs.
	 */
	private final String skinPackage;
	/**
	 * Inflater from the skin's package context, so layouts and resource references inside the skin
	 * resolve against the skin package. On the built-in skin it comes from the app context, just
	 * like appInflater.
	 */
	private LayoutInflater skinInflater;
	/**
	 * Inflater from the app context, used for the app's own fallback layouts when a skin lacks a
	 * layout.
	 */
	private LayoutInflater appInflater;
	/**
	 * Resources of the skin package, or of the app when the built-in skin is active; every
	 * name-based lookup in the helpers at the end of the class goes through this object.
	 */
	private Resources skinResources;
	private Resources appResources;
	/**
	 * True when the built-in skin is in use, either chosen in settings or forced by the
	 * constructor after a failed or too new skin; each public method branches on it.
	 */
	private boolean usingDefaultSkin;
	/**
	 * Captured once from the skin resources' configuration in the constructor and never updated,
	 * so getReflectionSize and isPaddedArtPortrait use the orientation at construction time.
	 */
	private boolean landscape;
	private PlayerProSettings playerSettings;
	
	/**
	 * Lazy lookup caches for skin layouts. Each flag is set after the first getIdentifier call,
	 * and the paired id keeps the result even when it is 0. A skin that lacks the layout is
	 * therefore not searched again, and the app fallback is used on every later call. Only the
	 * third-party branches read these.
	 */
	private boolean childLayoutCached;
	private int childLayoutId;
	private boolean groupLayoutCached;
	private int groupLayoutId;
	private boolean gridItemLayoutCached;
	private int gridItemLayoutId;
	
	private boolean editTrackLayoutCached;
	private int editTrackLayoutId;
	private boolean trackTransparentLayoutCached;
	private int trackTransparentLayoutId;
	private boolean trackListLayoutCached;
	private int trackListLayoutId;

	/**
	 * System id of the platform action bar title view, found by name in the android package. It is
	 * 0 when the platform has no such id, and both action bar methods check for 0 before calling
	 * findViewById.
	 */
	public static final int actionBarTitleId = Resources.getSystem()
			.getIdentifier("action_bar_title", "id", "android");

	/**
	 * Maps each button bar tab view id to the built-in layout for that tab. createButtonBarViews
	 * uses it on the built-in skin, so every tab id passed there must be one of these seven keys,
	 * or unboxing the null lookup fails.
	 */
	private static final Map layoutByTabId = new HashMap();

	static {
		layoutByTabId.put(R.id.albumtab, R.layout.buttonbar_albumtab);
		layoutByTabId.put(R.id.artisttab, R.layout.buttonbar_artisttab);
		layoutByTabId.put(R.id.genretab, R.layout.buttonbar_genretab);
		layoutByTabId.put(R.id.songtab, R.layout.buttonbar_songtab);
		layoutByTabId.put(R.id.playlisttab, R.layout.buttonbar_playlisttab);
		layoutByTabId.put(R.id.foldertab, R.layout.buttonbar_foldertab);
		layoutByTabId.put(R.id.videotab, R.layout.buttonbar_videotab);
	}

	/**
	 * Maps the same tab ids to the layout names a skin package must define; createButtonBarViews
	 * looks each name up in the skin and leaves tabs the skin does not define empty.
	 */
	private static final Map tabTitleKeyById = new HashMap();

	static {
		tabTitleKeyById.put(R.id.albumtab, "buttonbar_albumtab");
		tabTitleKeyById.put(R.id.artisttab, "buttonbar_artisttab");
		tabTitleKeyById.put(R.id.genretab, "buttonbar_genretab");
		tabTitleKeyById.put(R.id.songtab, "buttonbar_songtab");
		tabTitleKeyById.put(R.id.playlisttab, "buttonbar_playlisttab");
		tabTitleKeyById.put(R.id.foldertab, "buttonbar_foldertab");
		tabTitleKeyById.put(R.id.videotab, "buttonbar_videotab");
	}

	/**
	 * Shared view id holders for the built-in layouts. They are returned whenever the built-in
	 * skin is active or a skin lacks the needed layout, and the same object goes to every caller.
	 */
	public static MediaPlayerViewIds defaultAudioPlayerViews =
			new MediaPlayerViewIds((byte) 0);
	public static WidgetResourceIds defaultLockscreenViews =
			new WidgetResourceIds((byte) 0);
	public static ExpandableListItemViewIds defaultListItemViews =
			new ExpandableListItemViewIds((byte) 0);
	public static ListItemViewIds defaultGridItemViews =
			new ListItemViewIds((byte) 0);
	/**
	 * Built-in ids for the media picker's now-playing bar. The last argument is the unknown-art
	 * bitmap, null here, whereas the skin path in setupNowPlaying passes one decoded from the
	 * skin.
	 */
	public static NowPlayingViewIds defaultMediaPickerViews =
			new NowPlayingViewIds(R.id.nowplaying, R.id.nowplaying_thumbart, 
					R.id.nowplaying_title, R.id.nowplaying_artist,
					R.id.nowplaying_go_mp, null);
	public static MiniPlayerViewIds defaultMediaControllerViews = 
			new MiniPlayerViewIds((byte) 0);
	/**
	 * Built-in equalizer ids, ten per band array, in the same argument order as the EqualizerViews
	 * built in setupEqualizer. At the position where the skin path passes the eq_bandN_space ids,
	 * this holder has ten zeros.
	 */
	public static EqualizerViews defaultEqualizerViews = new EqualizerViews(
			R.id.eq_title,
			R.id.eq_preamp,
			R.id.eq_preamp_reset,
			R.id.presets_spinner,
			R.id.presets_spinner_title,
			R.id.eq_menu,
			R.id.eq_reset,
			R.id.eq_edit,
			R.id.eq_save,
			R.id.eq_enabled,
			R.id.eq_virtualizer,
			R.id.eq_virtualizer_title,
			R.id.eq_enveffect,
			R.id.eq_enveffect_title,
			R.id.eq_bassboost,
			R.id.eq_bassboost_title,
			R.id.eq_volumeboost,
			R.id.eq_volumeboost_title,
			new int[] {
					R.id.eq_band1,
					R.id.eq_band2,
					R.id.eq_band3,
					R.id.eq_band4,
					R.id.eq_band5,
					R.id.eq_band6,
					R.id.eq_band7,
					R.id.eq_band8,
					R.id.eq_band9,
					R.id.eq_band10
			},
			new int[] {
					R.id.eq_band1_minrange,
					R.id.eq_band2_minrange,
					R.id.eq_band3_minrange,
					R.id.eq_band4_minrange,
					R.id.eq_band5_minrange,
					R.id.eq_band6_minrange,
					R.id.eq_band7_minrange,
					R.id.eq_band8_minrange,
					R.id.eq_band9_minrange,
					R.id.eq_band10_minrange
			},
			new int[] {
					R.id.eq_band1_maxrange,
					R.id.eq_band2_maxrange,
					R.id.eq_band3_maxrange,
					R.id.eq_band4_maxrange,
					R.id.eq_band5_maxrange,
					R.id.eq_band6_maxrange,
					R.id.eq_band7_maxrange,
					R.id.eq_band8_maxrange,
					R.id.eq_band9_maxrange,
					R.id.eq_band10_maxrange
			},
			new int[] {
					R.id.eq_band1_centerrange,
					R.id.eq_band2_centerrange,
					R.id.eq_band3_centerrange,
					R.id.eq_band4_centerrange,
					R.id.eq_band5_centerrange,
					R.id.eq_band6_centerrange,
					R.id.eq_band7_centerrange,
					R.id.eq_band8_centerrange,
					R.id.eq_band9_centerrange,
					R.id.eq_band10_centerrange
			},
			new int[] {
					R.id.eq_band1_freq,
					R.id.eq_band2_freq,
					R.id.eq_band3_freq,
					R.id.eq_band4_freq,
					R.id.eq_band5_freq,
					R.id.eq_band6_freq,
					R.id.eq_band7_freq,
					R.id.eq_band8_freq,
					R.id.eq_band9_freq,
					R.id.eq_band10_freq
			},
			new int[] {
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0
			},
			new int[] {
					R.id.eq_band1_icon,
					R.id.eq_band2_icon,
					R.id.eq_band3_icon,
					R.id.eq_band4_icon,
					R.id.eq_band5_icon,
					R.id.eq_band6_icon,
					R.id.eq_band7_icon,
					R.id.eq_band8_icon,
					R.id.eq_band9_icon,
					R.id.eq_band10_icon
			},
			new int[] {
					R.id.eq_band1_seekbar,
					R.id.eq_band2_seekbar,
					R.id.eq_band3_seekbar,
					R.id.eq_band4_seekbar,
					R.id.eq_band5_seekbar,
					R.id.eq_band6_seekbar,
					R.id.eq_band7_seekbar,
					R.id.eq_band8_seekbar,
					R.id.eq_band9_seekbar,
					R.id.eq_band10_seekbar
			}
	);

	/**
	 * Chooses the resource source once for the life of the instance. Worked case: a skin package
	 * whose skin_version_code is 3 opens fine but fails the version check, so the preference is
	 * rewritten to "ppo", a toast is shown and the app context is used. A skin without
	 * skin_version_code counts as version 0 and is kept.
	 */
	public SkinHelper(final Context context, final PlayerProSettings settings) {
		skinPackage = settings.getPrefSkin();
		usingDefaultSkin = skinPackage.equals("ppo");

		Context skinContext;
		if (usingDefaultSkin) {
			skinContext = context;
		} else {
			try {
				// The two flags let the app load the other package's context. Any failure, such as
				// a package that is not installed, is logged and drops to the built-in skin
				// without changing the saved preference.
				skinContext = context.createPackageContext(skinPackage,
						Context.CONTEXT_INCLUDE_CODE |
								Context.CONTEXT_IGNORE_SECURITY);
			} catch (Exception e) {
				Log.e("SkinHelper", "Failed to load context: ", e);
				usingDefaultSkin = true;
				skinContext = context;
			}
		}
		// Check skin version
		if (!usingDefaultSkin) {
			Resources skinRes = skinContext.getResources();
			int resourceId = skinRes.getIdentifier("skin_version_code",
					"integer", skinPackage);
			// A missing version resource leaves 0, which passes the check below.
			int skinVersion = 0;
			if (resourceId != 0) {
				skinVersion = skinRes.getInteger(resourceId);
			}
			// Fall back to default skin for anything > v2
			if (skinVersion > 2) {
				// Unlike the load failure above, this case saves the reset to "ppo" through
				// applyChanges, so later instances start directly on the built-in skin.
				settings.setPrefSkin("ppo");
				settings.applyChanges();
				usingDefaultSkin = true;
				Toast.makeText(context,
						context.getString(R.string.third_party_skin_v3),
						Toast.LENGTH_SHORT).show();
				skinContext = context;
			}
		}
		// Inflaters and resources are taken from the final skinContext, after both fallbacks, so
		// that they agree with usingDefaultSkin.
		skinInflater = (LayoutInflater) skinContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		skinResources = skinContext.getResources();
		// appResources always belongs to the app and is the source of every built-in fallback on
		// the skin path.
		appResources = context.getResources();
		playerSettings = settings;
		
		landscape = skinResources.getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Returns the reflection height for the player art, 0 meaning none. On the built-in skin it is
	 * 12 in landscape and 0 in portrait. On a skin, display_reflection defaults to true when
	 * absent. When it is true, only the normal and padded art settings get a size; when it is
	 * false, landscape still gets one. The size comes from display_reflection_size, or 12 through
	 * getIntegerOrDefault. Example: a skin with neither resource gives 0 for zoomed art and 12 for
	 * normal art.
	 */
	public final int getReflectionSize() {
		int size = 0;
		if (usingDefaultSkin) {
			if (landscape) {
				size = 12;
			}
		} else {
			int resourceId = skinResources.getIdentifier("display_reflection",
					"bool", skinPackage);
			boolean display = false;
			if (resourceId != 0) {
				display = skinResources.getBoolean(resourceId);
			} else {
				display = true;
			}
			if (display) {
				String playerArt = playerSettings.getPlayerArt();
				if ("player_art_normal".equals(playerArt) ||
						"player_art_padded".equals(playerArt)) {
					size = getIntegerOrDefault("display_reflection_size");
				} else {
					size = 0;
				}
			} else if (landscape) {
				size = getIntegerOrDefault("display_reflection_size");
			} else {
				size = 0;
			}
		}
		return size;
	}
	
	/**
	 * True for every art setting except padded, including unrecognised values.
	 */
	public final boolean isArtNotPadded() {
		return !"player_art_padded".equals(playerSettings.getPlayerArt());
	}

	/**
	 * True only in portrait with the padded art setting, using the orientation captured at
	 * construction.
	 */
	public final boolean isPaddedArtPortrait() {
		boolean portrait = false;
		if (!landscape) {
			if ("player_art_padded".equals(playerSettings.getPlayerArt())) {
				portrait = true;
			}
		}
		return portrait;
	}

	/**
	 * The built-in skin never draws the strip; a skin draws it unless it defines draw_strip as
	 * false.
	 */
	public final boolean shouldDrawStrip() {
		boolean result = true;
		if (usingDefaultSkin) {
			result = false;
		} else {
			int resourceId = skinResources.getIdentifier("draw_strip", "bool",
					skinPackage);
			if (resourceId != 0) {
				result = skinResources.getBoolean(resourceId);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * On the skin path a missing buttonbar_active_shadow_color yields 0 from getSkinColor, with no
	 * built-in fallback; the inactive colour below behaves the same way.
	 */
	public final int getActiveShadowColor() {
		int result;
		if (usingDefaultSkin) {
			result = skinResources
					.getColor(R.color.buttonbar_active_shadow_color);
		} else {
			result = getSkinColor("buttonbar_active_shadow_color");
		}
		return result;
	}

	public final int getInactiveShadowColor() {
		int result;
		if (usingDefaultSkin) {
			result = skinResources
					.getColor(R.color.buttonbar_inactive_shadow_color);
		} else {
			result = getSkinColor("buttonbar_inactive_shadow_color");
		}
		return result;
	}

	/**
	 * Decodes the placeholder for the now-playing thumbnail used by setupNowPlaying. An
	 * OutOfMemoryError during decoding yields null instead of propagating. On the skin path, a
	 * missing skin drawable falls back to the app's copy.
	 */
	private Bitmap getUnknownNowPlayingArt() {
		Bitmap bitmap = null;
		if (usingDefaultSkin) {
			try {
				bitmap = BitmapFactory.decodeResource(skinResources,
						R.drawable.albumart_unknown_nowplaying);
			} catch (OutOfMemoryError e) {
				// No giant nowplaying art to fit in memory.
			}
		} else {
			try {
				bitmap = getSkinBitmap("albumart_unknown_nowplaying");
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(appResources,
							R.drawable.albumart_unknown_nowplaying);
				}
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * Returns the unknown-art placeholder as a drawable exactly size by size pixels, or null if
	 * decoding or scaling yields nothing.
	 */
	public final Drawable getUnknownGridArt(final int size) {
		Drawable d = null;
		Bitmap bitmap = null;
		if (usingDefaultSkin) {
			bitmap = BitmapFactory.decodeResource(skinResources,
					R.drawable.art_unknown_grid);
		} else {
			bitmap = getSkinBitmap("art_unknown_grid");
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(appResources,
						R.drawable.art_unknown_grid);
			}
		}
		// Rescales only when either side differs from size. Example: a 200x150 source with size 96
		// is scaled to 96x96 and the source is recycled, while a 96x96 source is wrapped as is. If
		// scaling runs out of memory, b is null, the source is still recycled, and the method
		// returns null.
		if ((bitmap != null) && ((bitmap.getWidth() != size) ||
				(bitmap.getHeight() != size))) {
			Bitmap b = null;
			try {
				b = Bitmap.createScaledBitmap(bitmap, size, size, true);
			} catch (OutOfMemoryError e) {
				Log.e("SkinHelper", "OOM: width=" + bitmap.getWidth() +
						",height=" + bitmap.getHeight(), e);
				b = null;
			}
			// The identity check keeps the source from being recycled if it is itself the result.
			if (b != bitmap) {
				bitmap.recycle();
			}
			bitmap = b;
		}
		if (bitmap != null) {
			// Wrapping with appResources gives the drawable the app's display density.
			d = new BitmapDrawable(appResources, bitmap);
		}
		return d;
	}

	/**
	 * The skin's media_controller layout is used when present, otherwise the app's. The fallback
	 * is inflated through appInflater.
	 */
	public final View createMediaController() {
		View view = null;
		// Looks up the skin layout on every call, unlike the cached track list layouts. On the
		// built-in skin, or when the skin has no media_controller layout, the app layout is used.
		if (!usingDefaultSkin) {
			int resourceId = skinResources.getIdentifier("media_controller",
					"layout", skinPackage);
			if (resourceId != 0) {
				view = skinInflater.inflate(resourceId, null);
			}
		}
		if (view == null) {
			view = appInflater.inflate(R.layout.media_controller, null);
		}

		// If version > 10, apply dashed dividers
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Same dashed-divider walk as applyDashedDividers, but it searches the freshly
			// inflated controller view instead of an activity, because this view has no parent
			// yet. On the built-in skin the names are looked up under the app package.
			String pkg = usingDefaultSkin ? "com.lorvirel.playerprolegacy" : skinPackage;
			int index = 1;
			int id = 0;
			// Walks dashed_divider_1, dashed_divider_2 and so on, setting layer type 1 on each
			// matching view. It stops at the first name the resources lack or the first id not
			// present in the view; with ids 1 and 3 defined but not 2, only divider 1 is touched.
			while ((id = skinResources.getIdentifier("dashed_divider_" + index,
					"id", pkg)) != 0) {
				View divider = view.findViewById(id);
				if (divider != null) {
					ViewCompat.setLayerType(divider, 1, null);
				} else {
					break;
				}
				index++;
			}
		}

		return view;
	}

	/**
	 * Uses mp_control_pause to test whether the skin provides a media controller. Without it the
	 * whole default holder is returned, even if other mp_ ids exist. With it, the other ids can
	 * still be 0 one by one when the skin omits them.
	 */
	public final MiniPlayerViewIds getMediaControllerViews() {
		MiniPlayerViewIds views = null;
		if (usingDefaultSkin) {
			views = defaultMediaControllerViews;
		} else {
			views = new MiniPlayerViewIds();
			views.controlPauseId = skinResources.getIdentifier(
					"mp_control_pause", "id", skinPackage);
			if (views.controlPauseId == 0) {
				// No media controller layout available
				views = defaultMediaControllerViews;
			} else {
				views.controlNextId = skinResources.getIdentifier(
						"mp_control_next", "id", skinPackage);
				views.controlPrevId = skinResources.getIdentifier(
						"mp_control_prev", "id", skinPackage);
				views.totalTimeId = skinResources.getIdentifier("mp_totaltime",
						"id", skinPackage);
				views.currentTimeId = skinResources.getIdentifier(
						"mp_currenttime", "id", skinPackage);
				views.seekBarId = skinResources.getIdentifier("mp_seekbar",
						"id", skinPackage);
				views.clockId = skinResources.getIdentifier("mp_clock", "id",
						skinPackage);
				views.titleId = skinResources.getIdentifier("mp_title", "id",
						skinPackage);
			}
		}
		return views;
	}

	/**
	 * On the built-in skin the app layout is inflated directly. On a skin, its
	 * track_list_item_group layout is used when present; otherwise the app's _default variant gets
	 * a background from applyListSelector. The view is not attached to parent, which only supplies
	 * layout parameters.
	 */
	public final View createTrackListGroup(final ViewGroup parent) {
		View view = null;
		if (usingDefaultSkin) {
			view = skinInflater.inflate(R.layout.track_list_item_group, parent,
					false);
		} else {
			if (!groupLayoutCached) {
				groupLayoutId = skinResources.getIdentifier(
						"track_list_item_group", "layout", skinPackage);
				groupLayoutCached = true;
			}
			if (groupLayoutId != 0) {
				view = skinInflater.inflate(groupLayoutId, parent, false);
			} else {
				view = appInflater.inflate(R.layout.track_list_item_group_default,
						parent, false);
				applyListSelector(view, false, false);
			}
		}
		return view;
	}

	/**
	 * Same pattern as createTrackListGroup, except the fallback gets the expandable child
	 * selector, because childTracks is passed as true.
	 */
	public final View createTrackListChild(final ViewGroup parent) {
		View v = null;
		if (usingDefaultSkin) {
			v = skinInflater.inflate(R.layout.track_list_item_child, parent,
					false);
		} else {
			if (!childLayoutCached) {
				childLayoutId = skinResources.getIdentifier(
						"track_list_item_child", "layout", skinPackage);
				childLayoutCached = true;
			}
			if (childLayoutId != 0) {
				v = skinInflater.inflate(childLayoutId, parent, false);
			} else {
				v = appInflater.inflate(R.layout.track_list_item_child_default,
						parent, false);
				applyListSelector(v, true, false);
			}
		}
		return v;
	}

	/**
	 * Fallback grid items keep the app layout but take the label background from the skin's
	 * grid_item_label_selector when the skin has one.
	 */
	public final View createGridItem(final ViewGroup parent) {
		View v = null;
		if (usingDefaultSkin) {
			v = skinInflater.inflate(R.layout.grid_item_common, parent, false);
		} else {
			if (!gridItemLayoutCached) {
				gridItemLayoutId = skinResources.getIdentifier(
						"grid_item_common", "layout", skinPackage);
				gridItemLayoutCached = true;
			}
			if (gridItemLayoutId != 0) {
				v = skinInflater.inflate(gridItemLayoutId, parent, false);
			} else {
				v = appInflater.inflate(R.layout.grid_item_common_default,
						parent, false);
				// The default layout's line1 view must exist, since its background is set without
				// a null check.
				View label = v.findViewById(R.id.line1);
				Drawable d = getSkinDrawable("grid_item_label_selector");
				if (d == null) {
					label.setBackgroundResource(
							R.drawable.grid_item_label_selector);
				} else {
					label.setBackgroundDrawable(d);
				}
			}
		}
		return v;
	}

	/**
	 * A plain track row, neither the edit variant nor transparent.
	 */
	public final View createTrackListItem(final ViewGroup parent) {
		return createTrackListItem(parent, false, false);
	}

	/**
	 * Edit mode takes priority over transparency. On the built-in skin the choice is among three
	 * app layouts. On a skin, edit mode uses edit_track_list_item or the app fallback. Otherwise a
	 * transparent request uses track_list_item_transparent if present, then track_list_item plus
	 * the skin's list_transparent_selector, then the app row with a selector. Example:
	 * transparency requested and the skin has only track_list_item, so that layout is inflated and
	 * its background replaced if the transparent selector exists.
	 */
	public final View createTrackListItem(final ViewGroup parent, 
			final boolean editTrackList, final boolean enableTransparency) {
		View v = null;
		if (usingDefaultSkin) {
			int resourceId = editTrackList ? R.layout.edit_track_list_item :
				enableTransparency ? R.layout.track_list_item_transparent :
					R.layout.track_list_item;
			v = skinInflater.inflate(resourceId, parent, false);
		} else {
			if (editTrackList) {
				if (!editTrackLayoutCached) {
					editTrackLayoutId = skinResources.getIdentifier(
							"edit_track_list_item", "layout", skinPackage);
					editTrackLayoutCached = true;
				}
				if (editTrackLayoutId != 0) {
					v = skinInflater.inflate(editTrackLayoutId, parent, false);
	 			} else {
					v = appInflater.inflate(R.layout.edit_track_list_item_default,
							parent, false);
					applyListSelector(v, false, false);
				}
			} else {
				// Both non-edit ids are looked up on first use regardless of enableTransparency,
				// so one cached pair serves both kinds of request.
				if (!trackListLayoutCached) {
					trackListLayoutId = skinResources.getIdentifier(
							"track_list_item", "layout", skinPackage);
					trackListLayoutCached = true;
				}
				if (!trackTransparentLayoutCached) {
					trackTransparentLayoutId = skinResources.getIdentifier(
							"track_list_item_transparent", "layout", skinPackage);
					trackTransparentLayoutCached = true;
				}
				if (enableTransparency && trackTransparentLayoutId != 0) {
					v = skinInflater.inflate(trackTransparentLayoutId, parent,
							false);
				} else if (trackListLayoutId != 0) {
					v = skinInflater.inflate(trackListLayoutId, parent, false);
					if (enableTransparency) {
						Drawable d = getSkinDrawable("list_transparent_selector");
						if (d != null) {
							v.setBackgroundDrawable(d);
						}
					}
	 			} else {
					v = appInflater.inflate(R.layout.track_list_item_default,
							parent, false);
					applyListSelector(v, false, enableTransparency);
				}
			}
		}
		return v;
	}
	
	/**
	 * Sets a background selector on a fallback row. The skin lookup prefers
	 * list_transparent_selector, then list_expandable_selector for child rows, then list_selector.
	 * If the chosen skin drawable is missing, the app resource depends only on childTracks.
	 * Example: a transparent plain row with no skin selector gets the app's list_selector.
	 */
	private void applyListSelector(final View view, 
			final boolean childTracks,
			final boolean enableTransparency) {
		Drawable d;
		if (enableTransparency) {
			d = getSkinDrawable("list_transparent_selector");
		} else if (childTracks) {
			d = getSkinDrawable("list_expandable_selector");
		} else {
			d = getSkinDrawable("list_selector");
		}
		if (d == null) {
			if (childTracks) {
				view.setBackgroundResource(R.drawable.list_expandable_selector);
			} else {
				view.setBackgroundResource(R.drawable.list_selector);
			}
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/**
	 * Sets the player activity's content and returns which ids to look up in it. The skin layout
	 * follows the player art setting, using audio_player when the setting is unrecognised or the
	 * skin lacks the variant. Any exception while inflating, setting content or resolving ids is
	 * logged and toasted, and control falls through to the built-in layout with the default ids.
	 */
	public final MediaPlayerViewIds setupAudioPlayer(Activity activity) {
		String playerArtSetting = playerSettings.getPlayerArt();
		MediaPlayerViewIds ids = null;
		if (!usingDefaultSkin) {
			try {
				int resourceId = 0;
				if ("player_art_normal".equals(playerArtSetting)) {
					resourceId = skinResources.getIdentifier(
							"audio_player",	"layout", skinPackage);
				} else if ("player_art_padded".equals(playerArtSetting)) {
					resourceId = skinResources.getIdentifier(
							"audio_player_padded", "layout", skinPackage);
				} else if ("player_art_zoomed".equals(playerArtSetting)) {
					resourceId = skinResources.getIdentifier(
							"audio_player_zoomed", "layout", skinPackage);
				}
				// If audio_player is missing too, resourceId stays 0 and the inflate below throws,
				// which the catch handles like any other broken skin.
				if (resourceId == 0) {
					// Default audio player
					resourceId = skinResources.getIdentifier("audio_player",
							"layout", skinPackage);
				}
				View skinLayout = skinInflater.inflate(resourceId, null);
				activity.setContentView(skinLayout);
				
				applyDashedDividers(activity);
	
				// Ids the skin does not define stay 0 in the holder and reach the caller as 0.
				ids = new MediaPlayerViewIds();
				ids.currentTimeId = skinResources.getIdentifier(
						"mp_currenttime", "id", skinPackage);
				ids.totalTimeId = skinResources.getIdentifier("mp_totaltime",
						"id", skinPackage);
				ids.seekBarId = skinResources.getIdentifier("mp_seekbar", "id",
						skinPackage);
				ids.albumArtId = skinResources.getIdentifier("mp_album_art",
						"id", skinPackage);
				ids.nowPlayingArtistId = skinResources.getIdentifier(
						"mp_nowplaying_artist", "id", skinPackage);
				ids.nowPlayingAlbumId = skinResources.getIdentifier(
						"mp_nowplaying_album", "id", skinPackage);
				ids.nowPlayingTitleId = skinResources.getIdentifier(
						"mp_nowplaying_title", "id", skinPackage);
				ids.trackNumId = skinResources.getIdentifier("mp_tracknum",
						"id", skinPackage);
				ids.controlPrevId = skinResources.getIdentifier(
						"mp_control_prev", "id", skinPackage);
				ids.controlPauseId = skinResources.getIdentifier(
						"mp_control_pause", "id", skinPackage);
				ids.controlNextId = skinResources.getIdentifier(
						"mp_control_next", "id", skinPackage);
				ids.nowPlayingPlaylistId = skinResources.getIdentifier(
						"mp_nowplaying_playlist", "id", skinPackage);
				ids.controlShuffleId = skinResources.getIdentifier(
						"mp_control_shuffle", "id", skinPackage);
				ids.controlRepeatId = skinResources.getIdentifier(
						"mp_control_repeat", "id", skinPackage);
				ids.nowPlayingExitId = skinResources.getIdentifier(
						"mp_nowplaying_exit", "id", skinPackage);
				ids.volumeRatingsFlipperId = skinResources.getIdentifier(
						"mp_volume_ratings_flipper", "id", skinPackage);
				ids.ratingBarId = skinResources.getIdentifier("mp_rating_bar",
						"id", skinPackage);
				ids.controlVolId = skinResources.getIdentifier("mp_control_vol",
						"id", skinPackage);
				ids.volumeBarId = skinResources.getIdentifier("mp_volume_bar",
						"id", skinPackage);
				ids.controlEqId = skinResources.getIdentifier("mp_control_eq",
						"id", skinPackage);
				
				return ids;
			} catch (Exception e) {
				Log.e("SkinHelper", "Failed to load third party skin: ", e);
				Toast.makeText(activity,
						activity.getString(R.string.third_party_skin_corrupted),
						Toast.LENGTH_LONG).show();
			}
		}
		// The built-in skin has layouts only for normal and padded art, so zoomed and any other
		// value use audio_player.
		if ("player_art_normal".equals(playerArtSetting)) {
			activity.setContentView(R.layout.audio_player);
		} else if ("player_art_padded".equals(playerArtSetting)) {
			activity.setContentView(R.layout.audio_player_padded);
		} else {
			activity.setContentView(R.layout.audio_player);
		}
		
		applyDashedDividers(activity);

		return defaultAudioPlayerViews;
	}

	/**
	 * Same shape as setupAudioPlayer for the equalizer, with enhanced picking the _sp layout. A
	 * skin without the requested layout quietly uses the built-in one, with no toast; only
	 * exceptions show the corrupted-skin toast.
	 */
	public final EqualizerViews setupEqualizer(Activity activity,
			boolean enhanced) {
		if (!usingDefaultSkin) {
			int resourceId;
			try {
				if (enhanced) {
					resourceId = skinResources.getIdentifier(
							"eq_audio_effects_sp", "layout", skinPackage);
				} else {
					resourceId = skinResources.getIdentifier(
							"eq_audio_effects", "layout", skinPackage);
				}
				if (resourceId != 0) {
					LinearLayout skinLayout = (LinearLayout) skinInflater
							.inflate(resourceId, null);
					activity.setContentView(skinLayout);
					
					applyDashedDividers(activity);

					// Retrieve view references
					// Common views first
					int eq_titleId = skinResources.getIdentifier("eq_title",
							"id", skinPackage);
					int eq_preampId = skinResources.getIdentifier("eq_preamp",
							"id", skinPackage);
					int eq_preampResetId = skinResources.getIdentifier(
							"eq_preamp_reset", "id", skinPackage);
					int presetsSpinnerId = skinResources.getIdentifier(
							"presets_spinner", "id", skinPackage);
					int presetsSpinnerTitleId = skinResources.getIdentifier(
							"presets_spinner_title", "id", skinPackage);
					int eq_menuId = skinResources.getIdentifier("eq_menu", "id",
							skinPackage);
					int eq_resetId = skinResources.getIdentifier("eq_reset",
							"id", skinPackage);
					int eq_editId = skinResources.getIdentifier("eq_edit", "id",
							skinPackage);
					int eq_saveId = skinResources.getIdentifier("eq_save", "id",
							skinPackage);
					int eq_enabledId = skinResources.getIdentifier("eq_enabled",
							"id", skinPackage);
					int eq_virtualizerId = skinResources.getIdentifier(
							"eq_virtualizer", "id", skinPackage);
					int eq_virtualizerTitleId = skinResources.getIdentifier(
							"eq_virtualizer_title", "id", skinPackage);
					int eq_enveffectId = skinResources.getIdentifier(
							"eq_enveffect", "id", skinPackage);
					int eq_enveffectTitleId = skinResources.getIdentifier(
							"eq_enveffect_title", "id", skinPackage);
					int eq_bassboostId = skinResources.getIdentifier(
							"eq_bassboost", "id", skinPackage);
					int eq_bassboostTitleId = skinResources.getIdentifier(
							"eq_bassboost_title", "id", skinPackage);
					int eq_volumeboostId = skinResources.getIdentifier(
							"eq_volumeboost", "id", skinPackage);
					int eq_volumeboostTitleId = skinResources.getIdentifier(
							"eq_volumeboost_title", "id", skinPackage);
					// Each band array holds ten ids, for eq_band1 through eq_band10, matching the
					// ten-entry arrays of defaultEqualizerViews; names the skin lacks give 0
					// entries.
					int eq_bandId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_bandId[i] = skinResources.getIdentifier("eq_band"
								+ (i + 1), "id", skinPackage);
					}
					int eq_minId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_minId[i] = skinResources.getIdentifier("eq_band"
									+ (i + 1) + "_minrange", "id", skinPackage);
					}
					int eq_maxId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_maxId[i] = skinResources.getIdentifier("eq_band"
									+ (i + 1) + "_maxrange", "id", skinPackage);
					}
					int eq_centerId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_centerId[i] = skinResources.getIdentifier("eq_band"
									+ (i + 1) + "_centerrange", "id", skinPackage);
					}
					int eq_freqId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_freqId[i] = skinResources.getIdentifier("eq_band"
								+ (i + 1) + "_freq", "id", skinPackage);
					}
					int eq_spaceId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_spaceId[i] = skinResources.getIdentifier("eq_band"
								+ (i + 1) + "_space", "id", skinPackage);
					}
					int eq_iconId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_iconId[i] = skinResources.getIdentifier("eq_band"
								+ (i + 1) + "_icon", "id", skinPackage);
					}
					int eq_seekbarId[] = new int[10];
					for (int i = 0; i < 10; i++) {
						eq_seekbarId[i] = skinResources.getIdentifier("eq_band"
									+ (i + 1) + "_seekbar", "id", skinPackage);
					}
					
					// Argument order must match the EqualizerViews constructor as used for
					// defaultEqualizerViews above.
					return new EqualizerViews(eq_titleId, eq_preampId, 
							eq_preampResetId, presetsSpinnerId,
							presetsSpinnerTitleId, eq_menuId, eq_resetId, 
							eq_editId, eq_saveId, eq_enabledId, 
							eq_virtualizerId, eq_virtualizerTitleId, 
							eq_enveffectId, eq_enveffectTitleId, 
							eq_bassboostId, eq_bassboostTitleId,
							eq_volumeboostId, eq_volumeboostTitleId, eq_bandId, 
							eq_minId, eq_maxId, eq_centerId, eq_freqId, eq_spaceId,
							eq_iconId, eq_seekbarId);
				}
			} catch (Exception e) {
				Log.e("SkinHelper", "Failed to load third party skin: ", e);
				Toast.makeText(activity,
						activity.getString(R.string.third_party_skin_corrupted),
						Toast.LENGTH_LONG).show();
			}
		}
		
		// Reached on the built-in skin, for a skin without the layout, or after an exception;
		// setContentView here replaces any skin layout that was set before the failure.
		if (enhanced) {
			activity.setContentView(R.layout.eq_audio_effects_sp);
		} else {
			activity.setContentView(R.layout.eq_audio_effects);
		}
		
		applyDashedDividers(activity);

		return defaultEqualizerViews;
	}

	/**
	 * The large layout is used only in portrait with the plus option off; otherwise the plus
	 * layout is used. Example: portrait with plus on, or any landscape orientation, gives
	 * lockscreen_widget_plus. The skin must provide the same-named layout; otherwise, or when
	 * inflating it fails, the built-in layout and default ids are used.
	 */
	public final WidgetResourceIds setupLockscreenWidget(Activity activity,
			int orientation) {
		boolean usePlus = playerSettings.isLockscreenWidgetPlus();
		boolean large = (orientation == Configuration.ORIENTATION_PORTRAIT) && !usePlus;

		int defaultResourceId = large ? R.layout.lockscreen_widget_large
				: R.layout.lockscreen_widget_plus;
		int resourceId = 0;
		if (!usingDefaultSkin) {
			String widgetLayoutName = large ? "lockscreen_widget_large"
					: "lockscreen_widget_plus";
			resourceId = skinResources.getIdentifier(widgetLayoutName,
					"layout", skinPackage);
		}

		// Built-in skin, or a skin lacking this layout: no toast, default ids.
		if (resourceId == 0) {
			activity.setContentView(defaultResourceId);
			
			applyDashedDividers(activity);

			return defaultLockscreenViews;
		}
		
		// Only inflation and setContentView are guarded; the id lookups below run after success
		// and leave missing names as 0.
		try {
			View skinLayout = skinInflater.inflate(resourceId, null);
			activity.setContentView(skinLayout);
		} catch (Exception e) {
			Log.e("SkinHelper", "Failed to load third party skin: ", e);
			Toast.makeText(activity,
					activity.getString(R.string.third_party_skin_corrupted),
					Toast.LENGTH_LONG).show();
			activity.setContentView(defaultResourceId);
			
			applyDashedDividers(activity);

			return defaultLockscreenViews;
		}
		
		applyDashedDividers(activity);

		WidgetResourceIds ids = new WidgetResourceIds();
		ids.albumId = skinResources.getIdentifier("album", "id", skinPackage);
		ids.artistId = skinResources.getIdentifier("artist", "id", skinPackage);
		ids.titleId = skinResources.getIdentifier("title", "id", skinPackage);
		ids.controlPauseId = skinResources.getIdentifier("control_pause", "id",
				skinPackage);
		ids.controlShuffleId = skinResources.getIdentifier("control_shuffle",
				"id", skinPackage);
		ids.controlRepeatId = skinResources.getIdentifier("control_repeat",
				"id", skinPackage);
		ids.trackNumId = skinResources.getIdentifier("tracknum", "id",
				skinPackage);
		ids.controlPrevId = skinResources.getIdentifier("control_prev", "id",
				skinPackage);
		ids.controlNextId = skinResources.getIdentifier("control_next", "id",
				skinPackage);
		ids.ratingId = skinResources.getIdentifier("rating", "id", skinPackage);
		ids.albumArtAppWidgetId = skinResources.getIdentifier(
				"album_appwidget_art", "id", skinPackage);
		ids.albumArtWrapperId = skinResources.getIdentifier(
				"album_appwidget_art_wrapper", "id", skinPackage);
		ids.albumArtContainerId = skinResources.getIdentifier(
				"album_appwidget_art_container", "id", skinPackage);
		ids.dateTimeId = skinResources.getIdentifier("dateTime", "id",
				skinPackage);
		ids.ampmTextId = skinResources.getIdentifier("ampmText", "id",
				skinPackage);
		ids.dateTextId = skinResources.getIdentifier("dateText", "id",
				skinPackage);
		ids.lockscreenExitTabId = skinResources.getIdentifier(
				"lockscreen_exit_tab", "id", skinPackage);
		ids.lockscreenExitButtonId = skinResources.getIdentifier(
				"lockscreen_exit_button", "id", skinPackage);
		ids.lockscreenId = skinResources.getIdentifier("lockscreen", "id",
				skinPackage);
		// Drawable resource ids rather than view ids, looked up the same way in the skin package.
		ids.repeatDrawableId = skinResources.getIdentifier(
				"appwidget_control_repeat", "drawable", skinPackage);
		ids.repeatPressedDrawableId = skinResources.getIdentifier(
				"appwidget_control_repeat_pressed", "drawable", skinPackage);
		ids.repeatCurrentLayerDrawableId = skinResources.getIdentifier(
				"appwidget_control_repeat_current", "drawable", skinPackage);
		ids.shuffleDrawableId = skinResources.getIdentifier(
				"appwidget_control_shuffle", "drawable", skinPackage);
		ids.shufflePressedDrawableId = skinResources.getIdentifier(
				"appwidget_control_shuffle_pressed", "drawable", skinPackage);
		ids.pauseLargeSelectorId = skinResources.getIdentifier(
				"appwidget_control_pause_large_selector", "drawable",
				skinPackage);
		ids.playLargeSelectorId = skinResources.getIdentifier(
				"appwidget_control_play_large_selector", "drawable",
				skinPackage);

		return ids;
	}

	/**
	 * Sets up one of three media picker screens chosen by requestCode; any other code sets no
	 * content and returns null. For a skin, each case calls setupNowPlaying with its pair of
	 * skinnable app layouts. An exception there is logged and toasted, and the case falls back to
	 * the plain app layout, the action bar styling of applyActionBar and the default ids.
	 */
	public final NowPlayingViewIds setupMediaPicker(Activity activity,
			int requestCode) {
		switch (requestCode) {
		case PlayerConstants.MEDIA_PICKER_LIST:
			if (!usingDefaultSkin) {
				try {
					// Skinnable media picker
					return setupNowPlaying(activity,
							R.layout.media_picker_activity_skinnable,
							R.layout.media_picker_activity_skinnable_no_nowplaying,
							requestCode);
				} catch (Exception e) {
					Log.e("SkinHelper", "Failed to load third party skin: ", e);
					Toast.makeText(activity,
							activity.getString(R.string.third_party_skin_corrupted),
							Toast.LENGTH_LONG).show();
				}
			}
			// Reached on the built-in skin or after the skin setup threw.
			activity.setContentView(R.layout.media_picker_activity);
			applyActionBar(activity);
			
			applyDashedDividers(activity);

			return defaultMediaPickerViews;
		case PlayerConstants.MEDIA_PICKER_EXPANDABLE_LIST:
			if (!usingDefaultSkin) {
				try {
					// Skinnable media picker
					return setupNowPlaying(activity,
							R.layout.media_picker_activity_expanding_skinnable,
							R.layout.media_picker_activity_expanding_skinnable_no_nowplaying,
							requestCode);
				} catch (Exception e) {
					Log.e("SkinHelper", "Failed to load third party skin: ", e);
					Toast.makeText(activity,
							activity.getString(R.string.third_party_skin_corrupted),
							Toast.LENGTH_LONG).show();
				}
			}
			activity.setContentView(R.layout.media_picker_activity_expanding);
			applyActionBar(activity);
			
			applyDashedDividers(activity);

			return defaultMediaPickerViews;
		case PlayerConstants.MEDIA_PICKER_GRID:
			if (!usingDefaultSkin) {
				try {
					// Skinnable media picker
					return setupNowPlaying(activity,
							R.layout.media_picker_grid_activity_skinnable,
							R.layout.media_picker_grid_activity_skinnable_no_nowplaying,
							requestCode);
				} catch (Exception e) {
					Log.e("SkinHelper", "Failed to load third party skin: ", e);
					Toast.makeText(activity,
							activity.getString(R.string.third_party_skin_corrupted),
							Toast.LENGTH_LONG).show();
				}
			}
			activity.setContentView(R.layout.media_picker_grid_activity);
			applyActionBar(activity);
			
			applyDashedDividers(activity);

			return defaultMediaPickerViews;
		}
		return null;
	}

	/**
	 * Builds a skinned media picker in the given activity. defaultLayoutIdNoNowPlaying is a
	 * container without a now-playing bar, used when the skin has its own nowplaying layout.
	 * defaultLayoutId includes the app's bar, which is recoloured with skin resources otherwise.
	 * Both paths set the background, style the list or grid, set the content view and apply dashed
	 * dividers.
	 */
	private NowPlayingViewIds setupNowPlaying(Activity activity,
			int defaultLayoutId, int defaultLayoutIdNoNowPlaying,
			int requestCode) {
		// Action bar styling comes before the content view is set. Skin colours of 0 count as
		// absent and leave the title colours unchanged, and a missing actionbar_bg leaves the
		// background as it was.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBarCompat actionBar = ActionBarCompat.getInstance(activity);
			actionBar.enableHomeAsUp();
			actionBar.setIcon(getSkinDrawable("app_music"));
			if (actionBarTitleId != 0) {
				TextView actionBarTitle = (TextView) activity
						.findViewById(actionBarTitleId);
				if (actionBarTitle != null) {
					Drawable d = getSkinDrawable("actionbar_bg");
					if (d != null) {
						actionBar.setBackground(d);
					}
					int c = getSkinColor("actionbar_text");
					if (c != 0) {
						actionBarTitle.setTextColor(c);
					}
					c = getSkinColor("actionbar_text_shadow");
					if (c != 0) {
						actionBarTitle.setShadowLayer(1.1f, 0f, 1.1f, c);
					}
				}
			}
		}
		// List and expandable list pickers share the list styling; the grid picker is the only
		// other case.
		boolean usingListAdapter = (requestCode == PlayerConstants.MEDIA_PICKER_LIST)
				|| (requestCode == PlayerConstants.MEDIA_PICKER_EXPANDABLE_LIST);

		int resourceId = skinResources.getIdentifier("nowplaying", "layout",
				skinPackage);
		NowPlayingViewIds ids = null;
		if (resourceId != 0) {
			LinearLayout nowplayingLayout = (LinearLayout) appInflater.inflate(
					defaultLayoutIdNoNowPlaying, null);

			if (usingListAdapter) {
				Drawable d = getSkinDrawable("media_picker_bg");
				if (d != null) {
					nowplayingLayout.setBackgroundDrawable(d);
				} else {
					// With no drawable of that name, the colour of the same name is used, and a
					// missing colour gives 0 from getSkinColor.
					nowplayingLayout.setBackgroundColor(getSkinColor("media_picker_bg"));
				}
			} else {
				Drawable d = getSkinDrawable("media_picker_grid_bg");
				if (d != null) {
					nowplayingLayout.setBackgroundDrawable(d);
				} else {
					nowplayingLayout.setBackgroundColor(getSkinColor("media_picker_grid_bg"));
				}
			}
			// Inflating with nowplayingLayout as root attaches the skin's now-playing layout as
			// the last child of the container.
			skinInflater.inflate(resourceId, nowplayingLayout);

			if (usingListAdapter) {
				ListView listView = (ListView) nowplayingLayout.findViewById(
						android.R.id.list);
				if (listView != null) {
					// On this path the skin divider colour and height are used directly, without
					// the fallbacks the else branch applies.
					ColorDrawable dividerDrawable = new ColorDrawable(
							getSkinColor("divider_color"));
					listView.setDivider(dividerDrawable);
					// The expandable picker's list must be an ExpandableListView for this cast; it
					// also gets the divider for child rows.
					if (requestCode == PlayerConstants.MEDIA_PICKER_EXPANDABLE_LIST) {
						((ExpandableListView) listView)
								.setChildDivider(dividerDrawable);
					}
					listView.setDividerHeight(getDimensionPixels("divider_height"));
					listView.setCacheColorHint(getSkinColor("cache_color_hint"));
					listView.setVerticalFadingEdgeEnabled(
							getBoolOrDefault("vertical_fading_edge_list"));
				}
			} else {
				GridView gridView = (GridView) nowplayingLayout
						.findViewById(R.id.grid);
				if (gridView != null) {
					gridView.setVerticalFadingEdgeEnabled(
							getBoolOrDefault("vertical_fading_edge_grid"));
				}
			}
			activity.setContentView(nowplayingLayout);

			applyDashedDividers(activity);

			// Ids come from the skin package because the now-playing views were inflated from the
			// skin layout. The unknown-art bitmap may be null after a failed decode.
			int nowplayingId = skinResources.getIdentifier("nowplaying", "id",
					skinPackage);
			int nowplayingThumbArtId = skinResources.getIdentifier(
					"nowplaying_thumbart", "id", skinPackage);
			int nowplayingTitleId = skinResources.getIdentifier(
					"nowplaying_title", "id", skinPackage);
			int nowplayingArtistId = skinResources.getIdentifier(
					"nowplaying_artist", "id", skinPackage);
			int nowplayingGoId = skinResources.getIdentifier("nowplaying_go_mp",
					"id", skinPackage);
			Bitmap unknownBitmap = getUnknownNowPlayingArt();
			ids = new NowPlayingViewIds(nowplayingId, nowplayingThumbArtId,
					nowplayingTitleId, nowplayingArtistId, nowplayingGoId,
					unknownBitmap);
		} else {
			LinearLayout nowplayingLayout = (LinearLayout) appInflater.inflate(
					defaultLayoutId, null);
			
			if (usingListAdapter) {
				Drawable d = getSkinDrawable("media_picker_bg");
				if (d != null) {
					nowplayingLayout.setBackgroundDrawable(d);
				} else {
					nowplayingLayout.setBackgroundColor(getSkinColor("media_picker_bg"));
				}
			} else {
				Drawable d = getSkinDrawable("media_picker_grid_bg");
				if (d != null) {
					nowplayingLayout.setBackgroundDrawable(d);
				} else {
					nowplayingLayout.setBackgroundColor(getSkinColor("media_picker_grid_bg"));
				}
			}

			// The app's bar views are restyled in place, and each lookup assumes the view exists
			// in defaultLayoutId. A missing skin drawable passes null, which clears that view's
			// background.
			ImageView nowplayingThumbart = (ImageView) nowplayingLayout
					.findViewById(R.id.nowplaying_thumbart);
			nowplayingThumbart.setBackgroundDrawable(getSkinDrawable(
					"albumart_unknown_nowplaying"));
			LinearLayout nowplayingBg = (LinearLayout) nowplayingLayout
					.findViewById(R.id.nowplaying_bg);
			nowplayingBg.setBackgroundDrawable(getSkinDrawable("nowplaying_bg"));
			TextView title = (TextView) nowplayingLayout
					.findViewById(R.id.nowplaying_title);
			title.setTextColor(getSkinColor("text_primary"));
			TextView artist = (TextView) nowplayingLayout
					.findViewById(R.id.nowplaying_artist);
			artist.setTextColor(getSkinColor("text_secondary"));
			ImageButton goMusic = (ImageButton) nowplayingLayout
					.findViewById(R.id.nowplaying_go_mp);
			goMusic.setBackgroundDrawable(getSkinDrawable("nowplaying_go_mp_selector"));

			if (usingListAdapter) {
				ListView listView = (ListView) nowplayingLayout.findViewById(
						android.R.id.list);
				if (listView != null) {
					// Missing skin values get fallbacks here: a 0 colour becomes a fixed colour
					// and a 0 height becomes 1 pixel. The variable color is reused for the height.
					int color = getSkinColor("divider_color");
					if (color == 0) {
						color = 0xff333333;
					}
					ColorDrawable d = new ColorDrawable(color);
					listView.setDivider(d);
					if (requestCode == PlayerConstants.MEDIA_PICKER_EXPANDABLE_LIST) {
						((ExpandableListView) listView).setChildDivider(d);
					}
					color = getDimensionPixels("divider_height");
					if (color == 0) {
						color = 1;
					}
					listView.setDividerHeight(color);
					listView.setCacheColorHint(getSkinColor("cache_color_hint"));
					listView.setVerticalFadingEdgeEnabled(
							getBoolOrDefault("vertical_fading_edge_list"));
				}
			} else {
				GridView gridView = (GridView) nowplayingLayout
						.findViewById(R.id.grid);
				if (gridView != null) {
					gridView.setVerticalFadingEdgeEnabled(
							getBoolOrDefault("vertical_fading_edge_grid"));
				}
			}
			activity.setContentView(nowplayingLayout);
			
			applyDashedDividers(activity);
			
			// The app's now-playing views keep their own ids, so the default media picker ids
			// apply.
			ids = defaultMediaPickerViews;
		}
		return ids;
	}

	/**
	 * Uses the skin bitmap when present, otherwise the app's; unlike the art methods, decode
	 * errors are not caught here.
	 */
	public final Bitmap getSeekbarTouchBitmap() {
		Bitmap bitmap;
		if (usingDefaultSkin) {
			bitmap = BitmapFactory.decodeResource(skinResources,
					R.drawable.mp_seekbar_touch);
		} else {
			bitmap = getSkinBitmap("mp_seekbar_touch");
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(appResources,
						R.drawable.mp_seekbar_touch);
			}
		}
		return bitmap;
	}

	/**
	 * Same sizing and recycling as getUnknownGridArt. The skin path tries artistart_unknown_grid,
	 * then the skin's generic art_unknown_grid, then the app's artist placeholder.
	 */
	public final Drawable getUnknownArtistArt(final int size) {
		Drawable d = null;
		Bitmap bitmap = null;
		if (usingDefaultSkin) {
			bitmap = BitmapFactory.decodeResource(skinResources,
					R.drawable.artistart_unknown_grid);
		} else {
			bitmap = getSkinBitmap("artistart_unknown_grid");
			if (bitmap == null) {
				bitmap = getSkinBitmap("art_unknown_grid");
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(appResources,
							R.drawable.artistart_unknown_grid);
				}
			}
		}
		if ((bitmap != null) && ((bitmap.getWidth() != size) ||
				(bitmap.getHeight() != size))) {
			Bitmap b = null;
			try {
				b = Bitmap.createScaledBitmap(bitmap, size, size, true);
			} catch (OutOfMemoryError e) {
				Log.e("SkinHelper", "OOM: width=" + bitmap.getWidth() +
						",height=" + bitmap.getHeight(), e);
				b = null;
			}
			if (b != bitmap) {
				bitmap.recycle();
			}
			bitmap = b;
		}
		if (bitmap != null) {
			d = new BitmapDrawable(appResources, bitmap);
		}
		return d;
	}

	/**
	 * line1 decides whether the skin has a grid item layout; without it the whole default holder
	 * is used.
	 */
	public final ListItemViewIds getGridItemViews() {
		ListItemViewIds views = null;
		if (usingDefaultSkin) {
			views =defaultGridItemViews;
		} else {
			views = new ListItemViewIds();
			views.firstLineId = skinResources.getIdentifier("line1", "id",
					skinPackage);
			if (views.firstLineId == 0) {
				// No grid item layout available
				views = defaultGridItemViews;
			} else {
				views.playIndicatorId = skinResources.getIdentifier(
						"play_indicator", "id", skinPackage);
				views.iconId = skinResources.getIdentifier("icon", "id",
						skinPackage);
			}
		}
		return views;
	}
	
	/**
	 * The built-in skin always gives 0; a skin gives its cache_color_hint, or 0 when absent.
	 */
	public final int getCacheColorHint() {
		int color = 0;
		if (!usingDefaultSkin) {
			color = getSkinColor("cache_color_hint");
		}
		return color;
	}
	
	public final int getMediaPickerBgColor() {
		int color = 0;
		if (!usingDefaultSkin) {
			color = getSkinColor("media_picker_bg");
		}
		return color;
	}

	/**
	 * Same presence test on line1 as getGridItemViews, but fills the wider expandable holder.
	 */
	public final ExpandableListItemViewIds getListItemViews() {
		ExpandableListItemViewIds views = null;
		if (usingDefaultSkin) {
			views = defaultListItemViews;
		} else {
			views = new ExpandableListItemViewIds();
			views.firstLineId = skinResources.getIdentifier("line1", "id",
					skinPackage);
			if (views.firstLineId == 0) {
				// No list item layout available
				views = defaultListItemViews;
			} else {
				views.secondLineId = skinResources.getIdentifier("line2", "id",
						skinPackage);
				views.playIndicatorId = skinResources.getIdentifier(
						"play_indicator", "id", skinPackage);
				views.iconId = skinResources.getIdentifier("icon", "id",
						skinPackage);
				views.durationId = skinResources.getIdentifier("duration", "id",
						skinPackage);
				views.indicatorExpandableId = skinResources.getIdentifier(
						"indicator_expandable", "id", skinPackage);
				views.iconChildId = skinResources.getIdentifier("icon_child",
						"id", skinPackage);
			}
		}
		return views;
	}

	/**
	 * A skin without list_group_selector gives null here, with no app fallback, unlike the
	 * indicator getters below.
	 */
	public final Drawable getGroupSelector() {
		Drawable d;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_group_selector);
		} else {
			d = getSkinDrawable("list_group_selector");
		}
		return d;
	}

	public final Drawable getGroupExpandedSelector() {
		Drawable d;
		if (usingDefaultSkin) {
			d = skinResources
					.getDrawable(R.drawable.list_group_expanded_selector);
		} else {
			d = getSkinDrawable("list_group_expanded_selector");
		}
		return d;
	}

	/**
	 * The icon getters from here on share one pattern: the built-in resource on the default skin,
	 * otherwise the skin drawable of the same name with the app resource as fallback.
	 */
	public final Drawable getGroupIndicator() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources
					.getDrawable(R.drawable.list_group_indicator_bitmap);
		} else {
			d = getSkinDrawable("list_group_indicator_bitmap");
			if (d == null) {
				d = appResources.getDrawable(
						R.drawable.list_group_indicator_bitmap);
			}
		}
		return d;
	}

	public final Drawable getGroupExpandedIndicator() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources
					.getDrawable(R.drawable.list_group_expanded_indicator_bitmap);
		} else {
			d = getSkinDrawable("list_group_expanded_indicator_bitmap");
			if (d == null) {
				d = appResources.getDrawable(
						R.drawable.list_group_expanded_indicator_bitmap);
			}
		}
		return d;
	}

	public final Drawable getUnknownAlbumListIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.albumart_unknown_list);
		} else {
			d = getSkinDrawable("albumart_unknown_list");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.albumart_unknown_list);
			}
		}
		return d;
	}

	public final Drawable getUnknownArtistListIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.artistart_unknown_list);
		} else {
			d = getSkinDrawable("artistart_unknown_list");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.artistart_unknown_list);
			}
		}
		return d;
	}

	public final Drawable getUnknownVideoListIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.videoart_unknown_list);
		} else {
			d = getSkinDrawable("videoart_unknown_list");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.videoart_unknown_list);
			}
		}
		return d;
	}

	public final Drawable getUnknownListArtBg() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.art_unknown_list_bg);
		} else {
			d = getSkinDrawable("art_unknown_list_bg");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.art_unknown_list_bg);
			}
		}
		return d;
	}

	public final Drawable getPlaylistIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.ic_mp_playlist_list);
		} else {
			d = getSkinDrawable("ic_mp_playlist_list");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.ic_mp_playlist_list);
			}
		}
		return d;
	}

	public final Drawable getSmartPlaylistIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.ic_mp_playlist_smart_list);
		} else {
			d = getSkinDrawable("ic_mp_playlist_smart_list");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.ic_mp_playlist_smart_list);
			}
		}
		return d;
	}

	public final Drawable getFolderIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_folder);
		} else {
			d = getSkinDrawable("list_folder");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.list_folder);
			}
		}
		return d;
	}

	public final Drawable getFolderMusicIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_folder_music);
		} else {
			d = getSkinDrawable("list_folder_music");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.list_folder_music);
			}
		}
		return d;
	}

	/**
	 * The skin name looked up here is folder_song while the app fallback is list_folder_song, so a
	 * skin overrides this icon only under the name folder_song.
	 */
	public final Drawable getFolderSongIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_folder_song);
		} else {
			d = getSkinDrawable("folder_song");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.list_folder_song);
			}
		}
		return d;
	}

	public final Drawable getFolderUnknownIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_folder_unknown);
		} else {
			d = getSkinDrawable("list_folder_unknown");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.list_folder_unknown);
			}
		}
		return d;
	}

	public final Drawable getFolderFrontIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_folder_front);
		} else {
			d = getSkinDrawable("list_folder_front");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.list_folder_front);
			}
		}
		return d;
	}

	public final Drawable getFolderBackIcon() {
		Drawable d = null;
		if (usingDefaultSkin) {
			d = skinResources.getDrawable(R.drawable.list_folder_back);
		} else {
			d = getSkinDrawable("list_folder_back");
			if (d == null) {
				d = appResources.getDrawable(R.drawable.list_folder_back);
			}
		}
		return d;
	}

	/**
	 * Opens the raw bytes of the unknown album art; the caller owns the returned stream and must
	 * close it. The skin's albumart_unknown is used when defined, otherwise the app's.
	 */
	public final InputStream openUnknownAlbumStream() {
		InputStream is = null;

		if (usingDefaultSkin) {
			is = skinResources.openRawResource(R.drawable.albumart_unknown);
		} else {
			int resourceId = skinResources.getIdentifier("albumart_unknown",
					"drawable", skinPackage);
			if (resourceId != 0) {
				is = skinResources.openRawResource(resourceId);
			}
			if (is == null) {
				is = appResources.openRawResource(R.drawable.albumart_unknown);
			}
		}

		return is;
	}

	/**
	 * Decodes the unknown album art, returning null on OutOfMemoryError. When the skin defines
	 * albumart_unknown, a failed decode of it yields null rather than the app's image.
	 */
	public final Bitmap getUnknownAlbumBitmap() {
		Bitmap bitmap = null;
		if (usingDefaultSkin) {
			try {
				bitmap = BitmapFactory.decodeResource(skinResources,
						R.drawable.albumart_unknown);
			} catch (OutOfMemoryError e) {
				// No album art to fit in memory.
			}
		} else {
			int resourceId = skinResources.getIdentifier("albumart_unknown",
					"drawable", skinPackage);
			if (resourceId != 0) {
				try {
					bitmap = BitmapFactory.decodeResource(skinResources,
							resourceId);
				} catch (OutOfMemoryError e) {
					// No album art to fit in memory.
				}
			} else {
				try {
					bitmap = BitmapFactory.decodeResource(appResources,
							R.drawable.albumart_unknown);
				} catch (OutOfMemoryError e) {
					// No album art to fit in memory.
				}
			}
		}
		return bitmap;
	}

	/**
	 * Three-step fallback on a skin: the skin's selector, then its plain playing icon, then the
	 * app's plain icon. Example: a skin with only indicator_ic_mp_playing_list gets that drawable.
	 */
	public final Drawable getPlayingListIcon() {
		Drawable d;
		if (usingDefaultSkin) {
			d = skinResources
					.getDrawable(R.drawable.indicator_ic_mp_playing_list_selector);
		} else {
			d = getSkinDrawable("indicator_ic_mp_playing_list_selector");
			if (d == null) {
				d = getSkinDrawable("indicator_ic_mp_playing_list");
				if (d == null) {
					d = appResources
							.getDrawable(R.drawable.indicator_ic_mp_playing_list);
				}
			}
		}
		return d;
	}

	/**
	 * Example: current 3 and total 12 give "3/12" on the built-in skin and "3 / 12" on a skin.
	 */
	public final String formatFraction(int current, int total) {
		String s;
		if (usingDefaultSkin) {
			s = String.valueOf(current) + "/" + total;
		} else {
			s = String.valueOf(current) + " / " + total;
		}
		return s;
	}

	/**
	 * Mode 0 shows the selector; mode 2 and every other value show the pressed drawable, with
	 * dithering then turned off on the button's drawable. Each branch prefers the skin drawable of
	 * the same name and falls back to the app resource.
	 */
	public final void setShuffleButtonState(ImageButton button,
			int shuffleMode) {
		switch (shuffleMode) {
		case 2:
			if (usingDefaultSkin) {
				button.setImageResource(
						R.drawable.mp_control_shuffle_pressed);
			} else {
				Drawable d = getSkinDrawable("mp_control_shuffle_pressed");
				if (d == null) {
					button.setImageResource(
							R.drawable.mp_control_shuffle_pressed);
				} else {
					button.setImageDrawable(d);
				}
			}
			button.getDrawable().setDither(false);
			break;
		case 0:
			if (usingDefaultSkin) {
				button.setImageResource(
						R.drawable.mp_control_shuffle_selector);
			} else {
				Drawable d = getSkinDrawable("mp_control_shuffle_selector");
				if (d == null) {
					button.setImageResource(
							R.drawable.mp_control_shuffle_selector);
				} else {
					button.setImageDrawable(d);
				}
			}
			break;
		default:
			if (usingDefaultSkin) {
				button.setImageResource(
						R.drawable.mp_control_shuffle_pressed);
			} else {
				Drawable d = getSkinDrawable("mp_control_shuffle_pressed");
				if (d == null) {
					button.setImageResource(
							R.drawable.mp_control_shuffle_pressed);
				} else {
					button.setImageDrawable(d);
				}
			}
			button.getDrawable().setDither(false);
			break;
		}
	}

	/**
	 * Modes 1 and 2 show the current and pressed drawables with dithering turned off; any other
	 * value shows the selector. The skin drawable of the same name wins when present.
	 */
	public final void setRepeatButtonState(ImageButton button, int repeatMode) {
		switch (repeatMode) {
		case 1:
			if (usingDefaultSkin) {
				button.setImageResource(
						R.drawable.mp_control_repeat_current);
			} else {
				Drawable d = getSkinDrawable("mp_control_repeat_current");
				if (d == null) {
					button.setImageResource(
							R.drawable.mp_control_repeat_current);
				} else {
					button.setImageDrawable(d);
				}
			}
			button.getDrawable().setDither(false);
			break;
		case 2:
			if (usingDefaultSkin) {
				button.setImageResource(
						R.drawable.mp_control_repeat_pressed);
			} else {
				Drawable d = getSkinDrawable("mp_control_repeat_pressed");
				if (d == null) {
					button.setImageResource(
							R.drawable.mp_control_repeat_pressed);
				} else {
					button.setImageDrawable(d);
				}
			}
			button.getDrawable().setDither(false);
			break;
		default:
			if (usingDefaultSkin) {
				button.setImageResource(
						R.drawable.mp_control_repeat_selector);
			} else {
				Drawable d = getSkinDrawable("mp_control_repeat_selector");
				if (d == null) {
					button.setImageResource(
							R.drawable.mp_control_repeat_selector);
				} else {
					button.setImageDrawable(d);
				}
			}
			break;
		}
	}

	/**
	 * Returns one view per tab id in the same order, each tagged with its tab id as an Integer. On
	 * the built-in skin each tab uses its layout from layoutByTabId. On a skin each tab uses the
	 * layout named in tabTitleKeyById and its label comes from the app strings. Tabs the skin
	 * lacks leave a null entry, so callers must handle nulls.
	 */
	public final View[] createButtonBarViews(final ButtonBarWidget buttonBar,
			final int[] tabIds) {
		final View[] views = new View[tabIds.length];
		if (usingDefaultSkin) {
			for (int i = 0; i < tabIds.length; i++) {
				// Boxing to Integer makes the map key and the view tag the same type.
				Integer id = tabIds[i];
				View v;
				v = skinInflater.inflate(((Integer) layoutByTabId.get(id))
						.intValue(), buttonBar, false);
				v.setTag(id);
				views[i] = v;
			}
		} else {
			for (int i = 0; i < tabIds.length; i++) {
				Integer id = tabIds[i];
				String titleId = (String) tabTitleKeyById.get(id);
				int resourceId = skinResources.getIdentifier(titleId,
						"layout", skinPackage);
				if (resourceId != 0) {
					// The cast requires the root of every skin tab layout to be a TextView.
					TextView v = (TextView) skinInflater.inflate(resourceId,
							buttonBar, false);
					if (tabIds[i] == R.id.albumtab) {
						v.setText(appResources.getText(R.string.albums_menu));
					} else if (tabIds[i] == R.id.artisttab) {
						v.setText(appResources.getText(R.string.browse_menu));
					} else if (tabIds[i] == R.id.genretab) {
						v.setText(appResources.getText(R.string.genres_menu));
					} else if (tabIds[i] == R.id.playlisttab) {
						v.setText(appResources.getText(R.string.playlists_menu));
					} else if (tabIds[i] == R.id.songtab) {
						v.setText(appResources.getText(R.string.tracks_menu));
					} else if (tabIds[i] == R.id.foldertab) {
						v.setText(appResources.getText(R.string.folders_menu));
					} else if (tabIds[i] == R.id.videotab) {
						v.setText(appResources.getText(R.string.videos_title));
					}
					v.setTag(id);
					views[i] = v;
				}
			}
		}
		return views;
	}

	/**
	 * Name-based skin lookups: each returns null, 0 or a fixed default when the name is not in the
	 * skin package, which is how callers detect a missing skin item.
	 */
	private Drawable getSkinDrawable(final String name) {
		int resourceId = skinResources.getIdentifier(name, "drawable",
				skinPackage);
		if (resourceId != 0) {
			return skinResources.getDrawable(resourceId);
		}
		return null;
	}

	private Bitmap getSkinBitmap(final String name) {
		int resourceId = skinResources.getIdentifier(name, "drawable",
				skinPackage);
		if (resourceId != 0) {
			return BitmapFactory.decodeResource(skinResources, resourceId);
		}
		return null;
	}

	/**
	 * A colour that is defined as 0 cannot be told apart from a missing one.
	 */
	private int getSkinColor(final String name) {
		int resourceId = skinResources.getIdentifier(name, "color", skinPackage);
		if (resourceId != 0) {
			return skinResources.getColor(resourceId);
		}
		return 0;
	}

	/**
	 * Returns the dimension as whole pixels from getDimensionPixelSize, or 0 when missing.
	 */
	private int getDimensionPixels(final String name) {
		int resourceId = skinResources.getIdentifier(name, "dimen", skinPackage);
		if (resourceId != 0) {
			return skinResources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * A missing boolean counts as true; the fading-edge flags rely on this.
	 */
	private boolean getBoolOrDefault(final String name) {
		boolean result = true;
		int resourceId = skinResources.getIdentifier(name, "bool", skinPackage);
		if (resourceId != 0) {
			result = skinResources.getBoolean(resourceId);
		}
		return result;
	}

	/**
	 * A missing integer gives 12, the same value the built-in skin uses for landscape reflections.
	 */
	private int getIntegerOrDefault(final String name) {
		int defaultValue = 12;
		int resourceId = skinResources.getIdentifier(name, "integer", skinPackage);
		if (resourceId != 0) {
			defaultValue = skinResources.getInteger(resourceId);
		}
		return defaultValue;
	}
	
	/**
	 * On Honeycomb and later, enables home-as-up and styles the action bar using the R ids for
	 * actionbar_bg and the title colours. Only the fallback paths of setupMediaPicker call it.
	 */
	private void applyActionBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBarCompat actionBar = ActionBarCompat.getInstance(activity);
			actionBar.enableHomeAsUp();
			actionBar.setBackground(skinResources.getDrawable(R.drawable.actionbar_bg));
			if (actionBarTitleId != 0) {
				TextView actionBarTitle = (TextView) activity
						.findViewById(actionBarTitleId);
				if (actionBarTitle != null) {
					actionBarTitle.setTextColor(skinResources
							.getColor(R.color.actionbar_text));
					actionBarTitle.setShadowLayer(1.1f, 0f, 1.1f, skinResources
							.getColor(R.color.actionbar_text_shadow));
				}
			}
		}
	}

	/**
	 * Runs after each setContentView in this class. It checks dashed_divider_1 upward, in the app
	 * package on the built-in skin or in the skin package otherwise, and sets layer type 1 on each
	 * matching view. The walk stops at the first name that is not defined or whose view is absent
	 * from the activity. Example: resources up to 3 but a layout with dividers 1 and 2 only
	 * updates two views, then stops.
	 */
	private void applyDashedDividers(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			String pkg = usingDefaultSkin ? "com.lorvirel.playerprolegacy" : skinPackage;
			int index = 1;
			int id = 0;
			while ((id = skinResources.getIdentifier("dashed_divider_" + index,
					"id", pkg)) != 0) {
				View divider = activity.findViewById(id);
				if (divider != null) {
					ViewCompat.setLayerType(divider, 1, null);
				} else {
					break;
				}
				index++;
			}
		}
	}
}
