/*
 * Wraps the app's default SharedPreferences in typed getters and setters, each bound to a fixed
 * key and default value, plus a few keys built from a widget ID. An instance comes from
 * createImmediate or createDeferred; both call open, which binds prefs and records whether setters
 * commit at once. Every setter writes through one editor that ensureEditor creates on first use
 * and keeps for the instance's lifetime. In deferred mode those edits stay pending until
 * applyChanges, and getters read prefs, so they do not see them. Several getters set up or repair
 * a value and commit it directly, whatever the mode. Two static maps translate between tab IDs and
 * the names stored in the tabs and home_tab keys.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for retrieving PlayerPro settings.  This class wraps SharedPreferences.
 */
public final class PlayerProSettings {

	/** Map from tab resource ID to preference value */
	private static final Map tabNamesById = new HashMap();
	static {
		// Keys are boxed Integer tab IDs, so a lookup with an int argument finds an entry by
		// value. The seven names here must match those in tabIdsByName and in the default tabs
		// string used by getTabs and isFolderTabShown.
		tabNamesById.put(R.id.albumtab, "albumtab");
		tabNamesById.put(R.id.artisttab, "artisttab");
		tabNamesById.put(R.id.foldertab, "foldertab");
		tabNamesById.put(R.id.songtab, "songtab");
		tabNamesById.put(R.id.playlisttab, "playlisttab");
		tabNamesById.put(R.id.genretab, "genretab");
		tabNamesById.put(R.id.videotab, "videotab");
	}

	/** Map from preference value to tab ID */
	private static final Map tabIdsByName = new HashMap();
	static {
		// Inverse of tabNamesById. Any tab added to one map needs a matching entry in the other,
		// or getTabs rejects its name and getHomeTab cannot resolve it.
		tabIdsByName.put("albumtab", R.id.albumtab);
		tabIdsByName.put("artisttab", R.id.artisttab);
		tabIdsByName.put("foldertab", R.id.foldertab);
		tabIdsByName.put("songtab", R.id.songtab);
		tabIdsByName.put("playlisttab", R.id.playlisttab);
		tabIdsByName.put("genretab", R.id.genretab);
		tabIdsByName.put("videotab", R.id.videotab);
    }

	/**
	 * Get the preference name for a tab resource ID
	 * @param id The tab resource ID
	 * @return The corresponding preference name
	 */
	public static String getTabName(int id) {
		// Returns null for an ID that is not one of the seven mapped tabs.
		return (String)tabNamesById.get(id);
	}

	/**
	 * Bound by open, and every getter reads from it. A value written through editor appears here
	 * only after a commit or apply.
	 */
	private SharedPreferences prefs;

	/** DO NOT ACCESS DIRECTLY; use {@link #ensureEditor()} to populate, then access */
	private SharedPreferences.Editor editor;

	/**
	 * Set by the factory method. True makes each setter commit right after its put; false leaves
	 * edits pending until applyChanges.
	 */
	private boolean commitImmediately;

	/**
	 * Create a PlayerPro settings instance where changes are committed immediately.
	 * @param context
	 */
	public static PlayerProSettings createImmediate(Context context) {
		// Each call builds a new instance with its own editor field, so pending edits made through
		// one instance are not written by another instance's commit.
		return new PlayerProSettings().open(context, true);
	}

	/**
	 * Create a PlayerPro settings instance where changes are made in memory, and must be
	 * applied using {@link #applyChanges()}, to disk
	 * @param context
	 */
	public static PlayerProSettings createDeferred(Context context) {
		// Callers must finish with applyChanges. Until then setters only queue edits on this
		// instance's editor, and getters still return the previously stored values.
		return new PlayerProSettings().open(context, false);
	}

	/**
	 * Private, so instances come only from the two factories, which make sure open has set prefs
	 * before any accessor runs.
	 */
	private PlayerProSettings() {
	}

	/**
	 * Must run before any accessor because it binds prefs and the commit mode. It returns this so
	 * each factory can construct and open in one expression.
	 */
	private PlayerProSettings open(Context context, boolean commitImmediately) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.commitImmediately = commitImmediately;
		return this;
	}

	/**
	 * Creates the editor on the first write and then reuses it. All edits made through this
	 * instance therefore pile up on one editor, and a single commit or apply writes them together.
	 */
	private void ensureEditor() {
		if (editor == null) {
			editor = prefs.edit();
		}
	}

	/**
	 * Instead of committing changes automatically, if this <code>PlayerProSettings</code>
	 * instance was created with {@link #createDeferred(android.content.Context)} you must
	 * always call this method to make changes persistent.
	 * Uses Editor.apply() when it is available, otherwise commits the changes.
	 */
	public final void applyChanges() {
		// A null editor means no setter or self-repairing getter has run on this instance, so
		// there is nothing to write.
		if (editor != null) {
			if (applyMethod != null) {
				try {
					// apply() updates the in-memory preferences at once and writes to disk in the
					// background. commit(), by contrast, blocks until the write finishes.
					applyMethod.invoke(editor);
					return;
				} catch (InvocationTargetException e) {
					// Ignore
				} catch (IllegalAccessException e) {
					// Ignore
				}
			}
			// Reached when apply() could not be found or its reflective call threw. commit()
			// writes synchronously, and its boolean result is ignored here.
			editor.commit();
		}
	}

	/** Editor.apply(), looked up reflectively; null when unavailable. */
	private static final Method applyMethod = findApplyMethod();

	/**
	 * Runs once, while the class initialises its static fields. getMethod finds only public
	 * methods; a NoSuchMethodException leaves applyMethod null, and applyChanges then uses
	 * commit() instead.
	 */
	private static Method findApplyMethod() {
		try {
			return SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
			// OK, we'll fall back to commit()
			return null;
		}
	}

	/////////////////////////////////////////////////////////////////
	// Accessors and mutators
	/////////////////////////////////////////////////////////////////

	public final boolean isDisplayArtistArt() {
		return prefs.getBoolean("display_artist_art", true);
	}
	
	public final String getDolbySrs() {
		return prefs.getString("dolby_srs", "UN");
	}
	
	/**
	 * Every setter below follows this pattern: make sure the editor exists, put the value, and
	 * commit only in immediate mode. In deferred mode the value waits for applyChanges.
	 */
	public final void setDolbySrs(String val) {
		ensureEditor();
		editor.putString("dolby_srs", val);
		if (commitImmediately) editor.commit();
	}
	

	/**
	 * Only writes false. Nothing in this class sets shake_pause_upsidedown back to true.
	 */
	public final void disableShakePauseUpsideDown() {
		ensureEditor();
		editor.putBoolean("shake_pause_upsidedown", false);
		if (commitImmediately) editor.commit();
	}
	
	public final boolean isShakeEnabled() {
		return prefs.getBoolean("use_shake", false);
	}
	
	public final boolean isShakePauseUpsideDown() {
		return prefs.getBoolean("shake_pause_upsidedown", false);
	}
	
	public final int getShakeSensitivity() {
		// The key is spelled shake_sensitivty here and in setShakeSensitivity. Both must keep the
		// same spelling, or reads fall back to the default 9.
		return prefs.getInt("shake_sensitivty", 9);
	}
	
	public final void setShakeSensitivity(int val) {
		ensureEditor();
		editor.putInt("shake_sensitivty", val);
		if (commitImmediately) editor.commit();
	}

	public final int getLyricsTextScale() {
		// The stored float is multiplied by 100 and truncated to an int: 1.25 gives 125, 0.999
		// gives 99, and an unset key gives 0. The setter stores the unscaled float.
		return (int)(100 * prefs.getFloat("lyrics_text_scale", 0));
	}

	public final void setLyricsTextScale(float val) {
		ensureEditor();
		editor.putFloat("lyrics_text_scale", val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isLyricsPreferId3() {
		return prefs.getBoolean("lyrics_prefer_id3", true);
	}

	/** Returns the lyrics source, storing a default one if none is set yet */
	public final String getLyricsSource(boolean useMusixmatch) {
		// Null marks a key that was never set. The default is then chosen from useMusixmatch and
		// committed at once, whatever the mode, so later calls return the stored source and ignore
		// the argument. That commit also writes any edits already queued on this instance's
		// editor.
		String source = prefs.getString("lyrics_source", null);
		if (source == null) {
			if (useMusixmatch)
				source = "musixmatch";
			else
				source = "internetg";
			ensureEditor();
			editor.putString("lyrics_source", source);
			editor.commit();
		}
		return source;
	}

	public final void disableLyricsAskSearch() {
		ensureEditor();
		editor.putBoolean("lyrics_ask_search", false);
		if (commitImmediately) editor.commit();
	}

	public final boolean isLyricsAskSearch() {
		return prefs.getBoolean("lyrics_ask_search", true);
	}

	public final boolean isLyricsAlwaysSearch() {
		return prefs.getBoolean("lyrics_always_search", true);
	}

	public final void setLyricsAlwaysSearch(boolean val) {
		ensureEditor();
		editor.putBoolean("lyrics_always_search", val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isLyricsSaveWarning() {
		return prefs.getBoolean("lyrics_save_warning", true);
	}

	public final void setLyricsSaveWarning(boolean val) {
		ensureEditor();
		editor.putBoolean("lyrics_save_warning", val);
		if (commitImmediately) editor.commit();
	}

	public final String getSplList() {
		return prefs.getString("spl_list", null);
	}

	public final void setSplList(String value) {
		ensureEditor();
		editor.putString("spl_list", value);
		if (commitImmediately) editor.commit();
	}

	public final long getLastAdded() {
		return prefs.getLong("last_added", 0);
	}

	public final void setLastAdded(long time) {
		ensureEditor();
		editor.putLong("last_added", time);
		if (commitImmediately) editor.commit();
	}

	public final boolean isDefaultSongSorting() {
		// Only the plain sorting_songs keys are checked, not the per-context keys that
		// getSongSorting uses. The result is true when the order is sorting_title and the reversed
		// flag is off.
		return "sorting_title".equals(prefs.getString("sorting_songs", "sorting_title"))
			&& !prefs.getBoolean("sorting_songs_r", false);
	}

	public final boolean isPlaylistAlwaysRestore() {
		return prefs.getBoolean("plist_always_restore", false);
	}

	public final void setPlaylistAlwaysRestore(boolean value) {
		ensureEditor();
		editor.putBoolean("plist_always_restore", value);
		if (commitImmediately) editor.commit();
	}

	public final float getReplayGainDg() {
		// The preference holds tenths as an int: 35 gives 3.5f and -20 gives -2.0f.
		return prefs.getInt("rg_dg", 0) / 10f;
	}

	public final boolean isReplayGainClipping() {
		return prefs.getBoolean("rg_clipping", true);
	}

	public final boolean isAutoCrossfade() {
		return prefs.getBoolean("auto_cfade", true);
	}

	public final boolean isManualCrossfade() {
		return prefs.getBoolean("manual_cfade", true);
	}

	public final int getAutoCrossfadeTime() {
		return prefs.getInt("auto_cfade_time", 5000);
	}

	public final int getManualCrossfadeTime() {
		return prefs.getInt("manual_cfade_time", 1000);
	}

	public final boolean isGaplessUsed() {
		return prefs.getBoolean("use_gapless", true);
	}

	public final boolean isAutoCrossfadeShuffle() {
		return prefs.getBoolean("auto_cfade_shuffle", true);
	}

	public final float getAudioBalanceLeft() {
		return prefs.getFloat("audio_balance_left", 1);
	}

	public final void setAudioBalanceLeft(float val) {
		ensureEditor();
		editor.putFloat("audio_balance_left", val);
		if (commitImmediately) editor.commit();
	}

	public final float getAudioBalanceRight() {
		return prefs.getFloat("audio_balance_right", 1);
	}

	public final void setAudioBalanceRight(float val) {
		ensureEditor();
		editor.putFloat("audio_balance_right", val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isStatusbarIconEnabled() {
		return prefs.getBoolean("statusbar_icon_enable", true);
	}

	public final String getStatusbarTextColor() {
		// Null means never set. On SDK 9 and later the value becomes default; below that, the
		// statusbar_text_inverse flag picks textdefaultinverse or textdefault. The choice is
		// committed regardless of mode, so later calls return it without checking again, and the
		// commit also writes any pending edits.
		String txtcolor = prefs.getString("statusbar_text_color", null);
		if (txtcolor == null) {
			boolean isGingerbread = android.os.Build.VERSION.SDK_INT >= 9;
			if (isGingerbread)
				txtcolor = "default";
			else if (prefs.getBoolean("statusbar_text_inverse", false))
				txtcolor = "textdefaultinverse";
			else
				txtcolor = "textdefault";
			ensureEditor();
			editor.putString("statusbar_text_color", txtcolor);
			editor.commit();
		}
		return txtcolor;
	}

	public final boolean isStatusbarRemovePause() {
		return prefs.getBoolean("statusbar_remove_pause", false);
	}

	public final boolean isStatusbarUseStop() {
		return prefs.getBoolean("statusbar_use_stop", true);
	}

	public final boolean isStatusbarUsePrev() {
		return prefs.getBoolean("statusbar_use_prev", true);
	}

	public final boolean isStatusbarLargeNotif() {
		return prefs.getBoolean("statusbar_large_notif", true);
	}

	public final boolean isStatusbarUseTicker() {
		return prefs.getBoolean("statusbar_use_ticker", false);
	}

	public final String getStatusbarLargeNotifLayout() {
		return prefs.getString("statusbar_large_notif_layout", "statusbar_large_notif_layout_mix");
	}

	public final String getAlbumClickAction() {
		return prefs.getString("album_click_action", "browse_tracks");
	}

	public final String getArtistClickAction() {
		return prefs.getString("artist_click_action", "browse_albums");
	}

	public final String getGenreClickAction() {
		return prefs.getString("genre_click_action", "browse_albums");
	}

	public final String getSongClickAction() {
		return prefs.getString("song_click_action", "play_all");
	}

	public final String getFolderClickAction() {
		return prefs.getString("folder_click_action", "play_all");
	}

	public final boolean isDisplayTitleTag() {
		return prefs.getBoolean("display_title_tag", true);
	}

	public final boolean isPlayNextVideo() {
		return prefs.getBoolean("play_next_video", false);
	}
	public final boolean isLockscreenAndroidArtwork() {
		return prefs.getBoolean("lockscreen_android_artwork", true);
	}

	public final boolean isLockscreenAndroidArtworkPreferArtist() {
		return prefs.getBoolean("lockscreen_android_artwork_prefer_artist", false);
	}

	public final boolean isLockscreenAndroid() {
		// Below SDK 14 this returns false whatever is stored, so setLockscreenAndroid(true) has no
		// visible effect there.
		if (android.os.Build.VERSION.SDK_INT >= 14)
			return prefs.getBoolean("lockscreen_android", true);
		return false;
	}

	public final boolean isLockscreenPlayerPro() {
		return prefs.getBoolean("lockscreen_playerpro", false);
	}

	public final void setLockscreenAndroid(boolean value) {
		// lockscreen_android and lockscreen_playerpro are independent keys. Nothing here stops
		// both being true.
		ensureEditor();
		editor.putBoolean("lockscreen_android", value);
		if (commitImmediately) editor.commit();
	}

	public final void setLockscreenPlayerPro(boolean value) {
		ensureEditor();
		editor.putBoolean("lockscreen_playerpro", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isLockscreenWidgetPlus() {
		// Both widget checks compare lockscreen_widget without regard to case, so PLUS and plus
		// count alike. The default none matches neither check.
		return "plus".equalsIgnoreCase(prefs.getString("lockscreen_widget", "none"));
	}

	public final boolean isLockscreenWidgetLarge() {
		return "large".equalsIgnoreCase(prefs.getString("lockscreen_widget", "none"));
	}

	public final String getLockscreenWidget() {
		return prefs.getString("lockscreen_widget", "none");
	}

	public final void setLockscreenWidget(String selection) {
		ensureEditor();
		editor.putString("lockscreen_widget", selection);
		if (commitImmediately) editor.commit();
	}

	public final boolean isLockscreenOverrideVolumeControls() {
		return prefs.getBoolean("lockscreen_override_volume_controls", false);
	}

	public final boolean isLockscreenOverrideVolumeControlsReverse() {
		return prefs.getBoolean("lockscreen_override_volume_controls_reverse", false);
	}

	public final boolean isLockscreenKeyguardEnabled() {
		return prefs.getBoolean("lockscreen_enable_keyguard", false);
	}

	public final boolean isLockscreenAutoUnlock() {
		return prefs.getBoolean("lockscreen_auto_unlock", false);
	}

	public final boolean isLockscreenMinimalTimeout() {
		return prefs.getBoolean("lockscreen_minimal_timeout", false);
	}

	public final boolean isLockscreenFullScreen() {
		return prefs.getBoolean("lockscreen_full_screen", false);
	}

	public final String getLockscreenAudioMode() {
		return prefs.getString("lockscreen_audio_mode", "music");
	}

	public final String getLockscreenExitMode() {
		return prefs.getString("lockscreen_exit_mode", "slider");
	}

	public final boolean isLockscreenSwipeEnabled() {
		return prefs.getBoolean("lockscreen_enable_swipe", true);
	}

	public final boolean isLockscreenShowClock() {
		return prefs.getBoolean("lockscreen_show_clock", true);
	}

	public final boolean isLockscreenBgGreyscale() {
		return prefs.getBoolean("lockscreen_bg_greyscale", false);
	}

	public final boolean isLockscreenHidePlayerControls() {
		return prefs.getBoolean("lockscreen_hide_pcontrols", false);
	}

	public final boolean isLockscreenHideRatings() {
		return prefs.getBoolean("lockscreen_hide_ratings", false);
	}

	public final boolean isLockscreenHideShuffleRepeat() {
		return prefs.getBoolean("lockscreen_hide_shufflerepeat", false);
	}

	public final int getLockscreenWidgetBgTransparency() {
		return prefs.getInt("lockscreen_widget_bg_transparency", 255);
	}

	public final String getLockscreenBackground() {
		return prefs.getString("lockscreen_bg", "artist");
	}

	public final boolean isSlideGuard() {
		return prefs.getBoolean("SLIDE_GUARD", false);
	}

	public final boolean isScreenOn() {
		return prefs.getBoolean("SCREEN_ON", false);
	}

	public final void setScreenOn(boolean value) {
		ensureEditor();
		editor.putBoolean("SCREEN_ON", value);
		if (commitImmediately) editor.commit();
	}

	public final int getCurPos() {
		return prefs.getInt("curpos", 0);
	}

	public final void setCurPos(int value) {
		ensureEditor();
		editor.putInt("curpos", value);
		if (commitImmediately) editor.commit();
	}

	public final long getSeekPos() {
		return prefs.getLong("seekpos", 0L);
	}

	public final void setSeekPos(long value) {
		ensureEditor();
		editor.putLong("seekpos", value);
		if (commitImmediately) editor.commit();
	}

	public final int getShufflePos() {
		return prefs.getInt("shufflepos", 0);
	}

	public final void setShufflePos(int value) {
		ensureEditor();
		editor.putInt("shufflepos", value);
		if (commitImmediately) editor.commit();
	}

	public final String getShuffleList() {
		return prefs.getString("shufflelist", "");
	}

	public final void setShuffleList(String value) {
		ensureEditor();
		editor.putString("shufflelist", value);
		if (commitImmediately) editor.commit();
	}

	public final String getShuffleHistory() {
		return prefs.getString("shufflehistory", "");
	}

	public final void setShuffleHistory(String value) {
		ensureEditor();
		editor.putString("shufflehistory", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isSleepFadeout() {
		return prefs.getBoolean("sleep_fadeout", true);
	}

	public final void setSleepFadeout(boolean value) {
		ensureEditor();
		editor.putBoolean("sleep_fadeout", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean hasCardId() {
		// contains lets callers tell an absent card ID apart from a stored value that happens to
		// equal the default they pass to getCardId.
		return prefs.contains("cardid");
	}

	public final int getCardId(int defaultValue) {
		return prefs.getInt("cardid", defaultValue);
	}

	public final void setCardId(int value) {
		ensureEditor();
		editor.putInt("cardid", value);
		if (commitImmediately) editor.commit();
	}

	public final String getHistory() {
		return prefs.getString("history", "");
	}

	public final void setHistory(String value) {
		ensureEditor();
		editor.putString("history", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isPauseBetweenSongs() {
		return prefs.getBoolean("pause_between_songs", false);
	}

	public final String getQueue() {
		return prefs.getString("queue", "");
	}

	public final void setQueue(String value) {
		ensureEditor();
		editor.putString("queue", value);
		if (commitImmediately) editor.commit();
	}

	public final String getScrobbler() {
		return prefs.getString("scrobbler", "none");
	}

	public final String getLockOrientation() {
		return prefs.getString("lock_orientation", "lock_none");
	}

	public final boolean isSdcardWarning() {
		// Read-once flag. A true value is cleared and committed immediately, so only the first
		// call after setSdcardWarning returns true. That commit also writes any edits already
		// queued on this instance's editor.
		boolean val = prefs.getBoolean("sdcard_warning", false);
		if (val) {
			ensureEditor();
			editor.putBoolean("sdcard_warning", false);
			editor.commit();
		}
		return val;
	}

	/**
	 * Sets the flag that isSdcardWarning reads. In deferred mode it is not visible to
	 * isSdcardWarning until applyChanges runs.
	 */
	public final void setSdcardWarning() {
		ensureEditor();
		editor.putBoolean("sdcard_warning", true);
		if (commitImmediately) editor.commit();
	}

	public final boolean isShowAlbumArtist() {
		return prefs.getBoolean("show_album_artist", false);
	}

	public final int getVersion() {
		// Reads the key that checkVersionUpgrade and checkFirstAccess write. A result of -1 means
		// neither has committed it yet.
		return prefs.getInt("version", -1);
	}

	public final boolean checkVersionUpgrade() {
		// Returns false only when the stored version is already 124. Otherwise, including when the
		// key is absent and reads as -1, it stores 124, sets upgrade to false and commits at once,
		// so a second call returns false.
		if (prefs.getInt("version", -1) == 124) return false;
		ensureEditor();
		editor.putInt("version", 124);
		editor.putBoolean("upgrade", false);
		editor.commit();
		return true;
	}

	public final boolean isAvrcpSupported() {
		return prefs.getBoolean("avrcp_support", false);
	}

	// No licence key or licence server is reachable from this code, so nothing is ever licensed.
	public final boolean isLicensed() {
		return false;
	}

	public final boolean isHeadsetUsed() {
		return prefs.getBoolean("use_headset", true);
	}

	public final boolean isHeadsetOverrideLenient() {
		return prefs.getBoolean("headset_override_lenient", false);
	}

	public final boolean isHeadsetAutoStart() {
		return prefs.getBoolean("headset_auto_start", false);
	}

	public final boolean isHeadsetBtAutoStart() {
		return prefs.getBoolean("headset_bt_auto_start", false);
	}

	public final String getHeadsetLongPress() {
		return prefs.getString("headset_long_press", "none");
	}

	public final boolean isHeadsetUseDbPress() {
		return prefs.getBoolean("headset_use_db_press", false);
	}

	public final String getMusicFolder() {
		// Returns null when the key is unset. A path that does not exist, is not a directory,
		// cannot be listed (list returns null) or has no entries is cleared by storing null and
		// committing at once, and null is returned.
		String mf = prefs.getString("music_folder", null);
		if (mf == null) return null;
		File mfdir = new File(mf);
		String[] entries = (mfdir.exists() && mfdir.isDirectory()) ? mfdir.list() : null;
		if ((entries == null) || (entries.length <= 0)) {
			// Clear a folder that is missing or empty
			ensureEditor();
			editor.putString("music_folder", null);
			editor.commit();
			return null;
		}
		// Strip trailing slashes from the path
		while (mf.endsWith("/"))
			mf = mf.substring(0, mf.length()-1);
		// Trailing slashes are removed only from the returned path, not from the stored value:
		// /music/rock// is returned as /music/rock.
		return mf;
	}

	public final void setMusicFolder(String value) {
		ensureEditor();
		editor.putString("music_folder", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isMusicFolderActivated() {
		return prefs.getBoolean("music_folder_activation", false);
	}

	public final void setMusicFolderActivation(boolean value) {
		ensureEditor();
		editor.putBoolean("music_folder_activation", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isSdcardWarningDone() {
		return prefs.getBoolean("sdcard_warning_done", false);
	}

	public final void setSdcardWarningDone() {
		ensureEditor();
		editor.putBoolean("sdcard_warning_done", true);
		if (commitImmediately) editor.commit();
	}

	public final boolean checkFirstAccess() {
		// Defaults to true, so the first call on fresh preferences returns true, stores
		// FIRST_ACCESS false and version 124, and commits at once; later calls return false.
		// Because this also writes the version, calling it before checkVersionUpgrade on fresh
		// preferences makes that method return false.
		boolean val = prefs.getBoolean("FIRST_ACCESS", true);
		if (val) {
			ensureEditor();
			editor.putBoolean("FIRST_ACCESS", false);
			editor.putInt("version", 124);
			editor.commit();
		}
		return val;
	}

	public final boolean isPlayerFullScreen() {
		return prefs.getBoolean("player_full_screen", true);
	}

	public final boolean isPlayerKeepScreenOn() {
		return prefs.getBoolean("player_keep_screen_on", false);
	}

	public final String getPlayerArt() {
		return prefs.getString("player_art", "player_art_normal");
	}

	public final void setWidgetSkin(String val, int appWidgetId) {
		ensureEditor();
		// Per-widget keys append the widget ID to a fixed prefix, so widget 42 uses
		// appwidget_pref_skin_42. getWidgetSkin reads the same key.
		editor.putString("appwidget_pref_skin_" + appWidgetId, val);
		if (commitImmediately) editor.commit();
	}

	public final String getPrefSkin() {
		return prefs.getString("prefskin", "ppo");
	}

	public final void setPrefSkin(String val) {
		ensureEditor();
		editor.putString("prefskin", val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isPreferEmbedded() {
		return prefs.getBoolean("prefer_embedded", false);
	}

	public final int getSleepTimer() {
		return prefs.getInt("sleep_timer", 10);
	}

	public final void setSleepTimer(int value) {
		ensureEditor();
		editor.putInt("sleep_timer", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isSleepTimerActive() {
		return prefs.getBoolean("sleep_timer_active", false);
	}

	public final void setSleepTimerActive(boolean value) {
		ensureEditor();
		editor.putBoolean("sleep_timer_active", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isSleepAfterEnd() {
		return prefs.getBoolean("sleep_after_end", false);
	}

	public final void setSleepAfterEnd(boolean value) {
		ensureEditor();
		editor.putBoolean("sleep_after_end", value);
		if (commitImmediately) editor.commit();
	}

	public final String getRatingsSystem() {
		return prefs.getString("ratings_system", "mpp");
	}

	public final void setRatingsSystem(String value) {
		ensureEditor();
		editor.putString("ratings_system", value);
		if (commitImmediately) editor.commit();
	}

	public final String getAlbumLayout() {
		return prefs.getString("album_layout", "albumgrid");
	}

	public final String getArtistLayout() {
		// An artistalbum layout is kept only while the artist click action is browse_albums; with
		// any other action it is returned as artistlist. The stored value is left unchanged.
		String layout = prefs.getString("artist_layout", "artistgrid");
		if ("artistalbum".equals(layout)) {
			String click = getArtistClickAction();
			if (!"browse_albums".equals(click))
				layout = "artistlist";
		}
		return layout;
	}

	public final String getGenreLayout() {
		// genreartist is remapped according to the genre click action: browse_albums gives
		// genrealbum, browse_artists keeps genreartist, and anything else gives genrelist. Other
		// layouts are returned as stored, and nothing is written back.
		String layout = prefs.getString("genre_layout", "genregrid");
		if ("genreartist".equals(layout)) {
			String click = getGenreClickAction();
			if ("browse_artists".equals(click)||"browse_albums".equals(click)) {
			if ("browse_albums".equals(click))
			    layout = "genrealbum";
			} else {
			layout = "genrelist";
			}
		}
		return layout;
	}

	public final int[] getTabs() {
		// The stored value is a comma-separated list of tab names. split drops trailing empty
		// pieces, so a final comma does not count as an invalid name.
		String tabString = prefs.getString("tabs", "albumtab,artisttab,genretab,playlisttab,foldertab,songtab,videotab");
		String[] tabStrings = tabString.split(",");
		int[] tabInts = new int[tabStrings.length];

		// Verify that the tab names are valid; use the defaults if not
		boolean invalid = false;
		// Stops at the first name that is not in tabIdsByName; for example, albumtab,,songtab
		// fails on the empty middle piece. Repeated valid names are accepted.
		for (int i = 0; i != tabStrings.length; ++i) {
			Integer tabInt = (Integer)tabIdsByName.get(tabStrings[i].intern());
			if (tabInt == null) {
				invalid = true;
				break;
			}
			tabInts[i] = tabInt;
		}

		// One invalid name resets the whole list. The default string is committed at once,
		// whatever the mode, and its IDs are returned in the same order as that string.
		if (invalid) {
			Log.e("PlayerProSettings", "Unexpected value for tabs: " + tabString);
			ensureEditor();
			editor.putString("tabs", "albumtab,artisttab,genretab,playlisttab,foldertab,songtab,videotab");
			editor.commit();
			tabInts = new int[]{
				    R.id.albumtab, R.id.artisttab, R.id.genretab,
				    R.id.playlisttab, R.id.foldertab, R.id.songtab, R.id.videotab
			};
		}

		return tabInts;
	}

	public final void setTabs(int[] tabInts) {
		ensureEditor();
		StringBuilder tabStrings = new StringBuilder();
		// Each ID becomes its name followed by a comma, and the last comma is deleted afterwards,
		// so the albumtab and songtab IDs give albumtab,songtab. tabInts must hold at least one
		// ID, because with none deleteCharAt(-1) throws. An unmapped ID is written as the text
		// null, which getTabs later treats as invalid.
		for (int i = 0; i != tabInts.length; ++i) {
			tabStrings.append((String)tabNamesById.get(tabInts[i]));
			tabStrings.append(',');
		}
		tabStrings.deleteCharAt(tabStrings.length()-1);
		editor.putString("tabs", tabStrings.toString());
		if (commitImmediately) editor.commit();
	}

	public final int getHomeTab() {
		String tab = prefs.getString("home_tab", "albumtab");
		// home_tab must hold one of the seven mapped names. Any other value makes the lookup
		// return null, and unboxing that null throws NullPointerException.
		return (Integer)tabIdsByName.get(tab.intern());
	}

	public final void setHomeTab(int tabId) {
		ensureEditor();
		editor.putString("home_tab", (String)tabNamesById.get(tabId));
		if (commitImmediately) editor.commit();
	}

	public final boolean isFolderTabShown() {
		// Substring test on the raw stored string, without the checks that getTabs performs. The
		// default list contains foldertab, so an unset key counts as shown.
		return prefs.getString("tabs", "albumtab,artisttab,genretab,playlisttab,foldertab,songtab,videotab")
			.indexOf("foldertab") != -1;
	}

	public final int getRepeatMode() {
		return prefs.getInt("repeatmode", 0);
	}

	public final void setRepeatMode(int value) {
		ensureEditor();
		editor.putInt("repeatmode", value);
		if (commitImmediately) editor.commit();
	}

	public final int getShuffleMode() {
		return prefs.getInt("shufflemode", 0);
	}

	public final void setShuffleMode(int value) {
		ensureEditor();
		editor.putInt("shufflemode", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isAlbumSortingDefault(boolean isArtistPage, boolean isGenrePage) {
		// Default means sorting_title and not reversed, with both values read for the same page
		// context.
		return "sorting_title".equals(getAlbumSorting(isArtistPage, isGenrePage))
			&& !isAlbumSortingReversed(isArtistPage, isGenrePage);
	}

	public final boolean isArtistSortingDefault(boolean isGenrePage) {
		return "sorting_title".equals(getArtistSorting(isGenrePage))
			&& !isArtistSortingReversed(isGenrePage);
	}

	public final boolean isAlbumSortingReversed(boolean isArtistPage, boolean isGenrePage) {
		// An artist page takes precedence over a genre page; with neither, the general album keys
		// are used. getAlbumSorting and both album setters follow the same precedence.
		if (isArtistPage)
			return prefs.getBoolean("sorting_artist_albums_r", false);
		return isGenrePage
			? prefs.getBoolean("sorting_genre_albums_r", false)
			: prefs.getBoolean("sorting_albums_r", false);
	}

	public final boolean isArtistSortingReversed(boolean isGenrePage) {
		return isGenrePage
			? prefs.getBoolean("sorting_genre_artists_r", false)
			: prefs.getBoolean("sorting_artists_r", false);
	}

	public final boolean isSongSortingReversed(boolean isArtist, boolean isAlbum, boolean isGenre, boolean isFolder, boolean isPlaylist) {
		// The genre, artist and album flags choose among seven context keys. isFolder and then
		// isPlaylist are checked only when all three are false, so a folder flag combined with an
		// album flag uses the album key. Each reversed key is the matching sort key plus _r.
		if (isGenre && isArtist && isAlbum)
			return prefs.getBoolean("sorting_genre_artist_album_songs_r", false);
		else if (isGenre && isArtist && !isAlbum)
			return prefs.getBoolean("sorting_genre_artist_songs_r", false);
		else if (isGenre && !isArtist && isAlbum)
			return prefs.getBoolean("sorting_genre_album_songs_r", false);
		else if (isGenre && !isArtist && !isAlbum)
			return prefs.getBoolean("sorting_genre_songs_r", false);
		else if (!isGenre && isArtist && isAlbum)
			return prefs.getBoolean("sorting_artist_album_songs_r", false);
		else if (!isGenre && isArtist && !isAlbum)
			return prefs.getBoolean("sorting_artist_songs_r", false);
		else if (!isGenre && !isArtist && isAlbum)
			return prefs.getBoolean("sorting_album_songs_r", false);
		else if (isFolder)
			return prefs.getBoolean("sorting_folder_songs_r", false);
		else if (isPlaylist)
			return prefs.getBoolean("sorting_playlist_songs_r", false);
		else
			return prefs.getBoolean("sorting_songs_r", false);
	}

	/**
	 * Must choose keys in the same order as isAlbumSortingReversed, so the flag written here is
	 * the one read later.
	 */
	public final void setAlbumSortingReversed(boolean isArtistPage, boolean isGenrePage, boolean reverse) {
		ensureEditor();
		if (isArtistPage)
			editor.putBoolean("sorting_artist_albums_r", reverse);
		else if (isGenrePage)
			editor.putBoolean("sorting_genre_albums_r", reverse);
		else
			editor.putBoolean("sorting_albums_r", reverse);
		if (commitImmediately) editor.commit();
	}

	public final void setArtistSortingReversed(boolean isGenrePage, boolean reverse) {
		ensureEditor();
		if (isGenrePage)
			editor.putBoolean("sorting_genre_artists_r", reverse);
		else
			editor.putBoolean("sorting_artists_r", reverse);
		if (commitImmediately) editor.commit();
	}

	/**
	 * Keep this chain in step with isSongSortingReversed; if the orders differ, this method writes
	 * one key while the getter reads another.
	 */
	public final void setSongSortingReversed(boolean isArtist, boolean isAlbum, boolean isGenre, boolean isFolder, boolean isPlaylist, boolean reverse) {
		ensureEditor();
		if (isGenre && isArtist && isAlbum)
			editor.putBoolean("sorting_genre_artist_album_songs_r", reverse);
		else if (isGenre && isArtist && !isAlbum)
			editor.putBoolean("sorting_genre_artist_songs_r", reverse);
		else if (isGenre && !isArtist && isAlbum)
			editor.putBoolean("sorting_genre_album_songs_r", reverse);
		else if (isGenre && !isArtist && !isAlbum)
			editor.putBoolean("sorting_genre_songs_r", reverse);
		else if (!isGenre && isArtist && isAlbum)
			editor.putBoolean("sorting_artist_album_songs_r", reverse);
		else if (!isGenre && isArtist && !isAlbum)
			editor.putBoolean("sorting_artist_songs_r", reverse);
		else if (!isGenre && !isArtist && isAlbum)
			editor.putBoolean("sorting_album_songs_r", reverse);
		else if (isFolder)
			editor.putBoolean("sorting_folder_songs_r", reverse);
		else if (isPlaylist)
			editor.putBoolean("sorting_playlist_songs_r", reverse);
		else
			editor.putBoolean("sorting_songs_r", reverse);
		if (commitImmediately) editor.commit();
	}

	public final String getAlbumSorting(boolean isArtistPage, boolean isGenrePage) {
		if (isArtistPage)
			return prefs.getString("sorting_artist_albums", "sorting_title");
		return isGenrePage
			? prefs.getString("sorting_genre_albums", "sorting_title")
			: prefs.getString("sorting_albums", "sorting_title");
	}

	public final String getArtistSorting(boolean isGenrePage) {
		return isGenrePage
			? prefs.getString("sorting_genre_artists", "sorting_title")
			: prefs.getString("sorting_artists", "sorting_title");
	}

	public final void setAlbumSorting(boolean isArtistPage, boolean isGenrePage, String sorting) {
		ensureEditor();
		String pref;
		if (isArtistPage) {
			pref = "sorting_artist_albums";
		} else if (isGenrePage) {
			pref = "sorting_genre_albums";
		} else {
			pref = "sorting_albums";
		}
		// The key chosen here matches the one getAlbumSorting reads for the same flags.
		editor.putString(pref, sorting);
		if (commitImmediately) editor.commit();
	}

	public final void setArtistSorting(boolean isGenrePage, String sorting) {
		ensureEditor();
		String pref;
		if (isGenrePage) {
			pref = "sorting_genre_artists";
		} else {
			pref = "sorting_artists";
		}
		editor.putString(pref, sorting);
		if (commitImmediately) editor.commit();
	}

	public final String getSongSorting(boolean isArtist, boolean isAlbum, boolean isGenre, boolean isFolder, boolean isPlaylist) {
		// Defaults depend on context: lists at album level and folders default to
		// sorting_tracknum, artist lists without an album to sorting_album, and genre-only,
		// playlist and plain lists to sorting_title.
		if (isGenre && isArtist && isAlbum)
			return prefs.getString("sorting_genre_artist_album_songs", "sorting_tracknum");
		else if (isGenre && isArtist && !isAlbum)
			return prefs.getString("sorting_genre_artist_songs", "sorting_album");
		else if (isGenre && !isArtist && isAlbum)
			return prefs.getString("sorting_genre_album_songs", "sorting_tracknum");
		else if (isGenre && !isArtist && !isAlbum)
			return prefs.getString("sorting_genre_songs", "sorting_title");
		else if (!isGenre && isArtist && isAlbum)
			return prefs.getString("sorting_artist_album_songs", "sorting_tracknum");
		else if (!isGenre && isArtist && !isAlbum)
			return prefs.getString("sorting_artist_songs", "sorting_album");
		else if (!isGenre && !isArtist && isAlbum)
			return prefs.getString("sorting_album_songs", "sorting_tracknum");
		else if (isFolder)
			return prefs.getString("sorting_folder_songs", "sorting_tracknum");
		else if (isPlaylist)
			return prefs.getString("sorting_playlist_songs", "sorting_title");
		else
			return prefs.getString("sorting_songs", "sorting_title");
	}

	public final void setSongSorting(boolean isArtist, boolean isAlbum, boolean isGenre, boolean isFolder, boolean isPlaylist, String sorting) {
		ensureEditor();
		String pref;
		if (isGenre && isArtist && isAlbum)
			pref = "sorting_genre_artist_album_songs";
		else if (isGenre && isArtist && !isAlbum)
			pref = "sorting_genre_artist_songs";
		else if (isGenre && !isArtist && isAlbum)
			pref = "sorting_genre_album_songs";
		else if (isGenre && !isArtist && !isAlbum)
			pref = "sorting_genre_songs";
		else if (!isGenre && isArtist && isAlbum)
			pref = "sorting_artist_album_songs";
		else if (!isGenre && isArtist && !isAlbum)
			pref = "sorting_artist_songs";
		else if (!isGenre && !isArtist && isAlbum)
			pref = "sorting_album_songs";
		else if (isFolder)
			pref = "sorting_folder_songs";
		else if (isPlaylist)
			pref = "sorting_playlist_songs";
		else
			pref = "sorting_songs";
		// The same precedence as getSongSorting decides the key, so a stored order is read back
		// for the same flags.
		editor.putString(pref, sorting);
		if (commitImmediately) editor.commit();
	}

	public final boolean isDspPackUsed() {
		return prefs.getBoolean("use_dsp_pack", false);
	}

	public final void disableDspPack() {
		ensureEditor();
		editor.putBoolean("use_dsp_pack", false);
		if (commitImmediately) editor.commit();
	}

	public final String getDspAudioBuffer() {
		return prefs.getString("dsp_pack_audio_buffer", "normal");
	}

	public final int getDspAudioBufferSize() {
		// Reads the same key as getDspAudioBuffer and converts it with parseAudioBufferSize, so
		// normal or an unknown value gives 3.
		return parseAudioBufferSize(prefs.getString("dsp_pack_audio_buffer", "normal"));
	}

	public final int getDspAudioPriority() {
		return parseAudioPriority(prefs.getString("dsp_pack_audio_priority", "norm"));
	}

	public final String getBassBoostMode() {
		return prefs.getString("effect_bb", "default");
	}

	public final String getVirtualizerMode() {
		return prefs.getString("effect_virtualizer", "default");
	}

	public final boolean isReplayGainEnabled() {
		return prefs.getBoolean("rg", false);
	}

	public final String getReplayGainSource() {
		return prefs.getString("rg_source", "album");
	}

	public final int getReplayGainSourceIndex() {
		// album or any unknown value gives 1, and track gives 0.
		return parseReplayGainSource(prefs.getString("rg_source", "album"));
	}

	public final float getReplayGainPreamp() {
		// Uses the same tenths encoding as getReplayGainDg: 60 gives 6.0f.
		return prefs.getInt("rg_preamp", 0) / 10f;
	}

	public final boolean isLimiterUsed() {
		return prefs.getBoolean("use_limiter", true);
	}

	public final boolean isSmartTracksPlaylistOn() {
		// smart_playlists is a comma list of short codes, and each check tests for its code as a
		// substring. This check also needs a ratings system other than isyncr. The default list
		// holds all six codes, so an unset key enables every smart playlist.
		return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("tr") != -1
				&& !"isyncr".equals(getRatingsSystem());
	}

	public final boolean isRecentlyAddedPlaylistOn() {
		return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("ra") != -1;
	}

	public final boolean isRecentlyPlayedPlaylistOn() {
		return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("rp") != -1;
	}

	public final boolean isMostPlayedPlaylistOn() {
		return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("mp") != -1;
	}

	public final boolean isLeastPlayedPlaylistOn() {
		return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("lp") != -1;
	}

	public final int getSplNumTopRated() {
		return prefs.getInt("spl_num_top_rated", 25);
	}

	public final int getSplNumMostPlayed() {
		return prefs.getInt("spl_num_most_played", 25);
	}

	public final int getSplNumLeastPlayed() {
		return prefs.getInt("spl_num_least_played", 25);
	}

	public final int getSplNumRecentlyPlayed() {
		return prefs.getInt("spl_num_recently_played", 25);
	}

	public final boolean isPdPlaylistEnabled() {
		return prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd").indexOf("pd") != -1;
	}

	public final String getReverbEffect() {
		// Audio effect strings default to null when never saved, so callers must handle an absent
		// value.
		return prefs.getString("ae_reverb", null);
	}

	public final void setReverbEffect(String value) {
		ensureEditor();
		editor.putString("ae_reverb", value);
		if (commitImmediately) editor.commit();
	}

	public final String getVirtualizerEffect() {
		return prefs.getString("ae_virtualizer", null);
	}

	public final void setVirtualizerEffect(String value) {
		ensureEditor();
		editor.putString("ae_virtualizer", value);
		if (commitImmediately) editor.commit();
	}

	public final String getBassBoostEffect() {
		return prefs.getString("ae_bass_boost", null);
	}

	public final void setBassBoostEffect(String value) {
		ensureEditor();
		editor.putString("ae_bass_boost", value);
		if (commitImmediately) editor.commit();
	}

	public final String getEqualizerEffect() {
		return prefs.getString("ae_equalizer", null);
	}

	public final void setEqualizerEffect(String value) {
		ensureEditor();
		editor.putString("ae_equalizer", value);
		if (commitImmediately) editor.commit();
	}

	public final String getSpEqualizerEffect() {
		return prefs.getString("ae_sp_equalizer", null);
	}

	public final void setSpEqualizerEffect(String value) {
		ensureEditor();
		editor.putString("ae_sp_equalizer", value);
		if (commitImmediately) editor.commit();
	}

	public final boolean isAlbumAutoArtDownload() {
		return prefs.getBoolean("album_browser_automatic_art_download", false);
	}

	public final boolean isArtistAutoArtDownload() {
		return prefs.getBoolean("artist_browser_automatic_art_download", false);
	}

	public final boolean isGenreAutoArtDownload() {
		return prefs.getBoolean("genre_browser_automatic_art_download", false);
	}

	/** Maps the audio buffer setting to a buffer size multiplier */
	public static int parseAudioBufferSize(String audioBuffer) {
		// Starts at the normal size, so null and unknown strings give 3. small, large and huge
		// give 1, 6 and 9.
		int audioBufferSize = 3;

		if ("small".equals(audioBuffer)) {
			audioBufferSize = 1;
		} else if ("normal".equals(audioBuffer)) {
			audioBufferSize = 3;
		} else if ("large".equals(audioBuffer)) {
			audioBufferSize = 6;
		} else if ("huge".equals(audioBuffer)) {
			audioBufferSize = 9;
		}
		return audioBufferSize;
	}

	public static int parseAudioPriority(String audioPriority) {
		if ("norm".equals(audioPriority)) {
			// Thread.NORM_PRIORITY is 5 and Thread.MAX_PRIORITY is 10. Any value other than max,
			// including null, gives 5.
			return Thread.NORM_PRIORITY;
		} else if ("max".equals(audioPriority)) {
			return Thread.MAX_PRIORITY;
		}
		return Thread.NORM_PRIORITY;
	}

	public static int parseReplayGainSource(String source) {
		if ("album".equals(source)) {
			// Each comparison starts from the literal, so a null source does not throw and gives
			// 1.
			return 1;
		} else if ("track".equals(source)) {
			return 0;
		}
		return 1;
	}

	public final int getDeleteMode() {
		return prefs.getInt("deletemode", 1);
	}

	public final int getNumWeeks() {
		return prefs.getInt("numweeks", 2);
	}

	public final boolean isWidgetShuffleRepeat(int id) {
		// With no stored keys, a widget reads true for shuffle_repeat and xlarge_art and false for
		// the other boolean flags.
		return prefs.getBoolean("appwidget_pref_shuffle_repeat_" + id, true);
	}

	public final void setWidgetShuffleRepeat(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_shuffle_repeat_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isWidgetNoRatings(int id) {
		return prefs.getBoolean("appwidget_pref_noratings_" + id, false);
	}

	public final void setWidgetNoRatings(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_noratings_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isWidgetXlargeArt(int id) {
		return prefs.getBoolean("appwidget_pref_xlarge_art_" + id, true);
	}

	public final void setWidgetXlargeArt(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_xlarge_art_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final int getWidgetSkinColor(int id) {
		return prefs.getInt("appwidget_pref_skin_color_" + id, 0);
	}

	public final void setWidgetSkinColor(int val, int id) {
		ensureEditor();
		editor.putInt("appwidget_pref_skin_color_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final String getWidgetSkin(int id) {
		// The default skin ppo matches the default of getPrefSkin.
		return prefs.getString("appwidget_pref_skin_" + id, "ppo");
	}

	public final int getWidgetSkinVersion(int id) {
		return prefs.getInt("appwidget_pref_skin_version_" + id, 0);
	}

	public final void setWidgetSkinVersion(int val, int id) {
		ensureEditor();
		editor.putInt("appwidget_pref_skin_version_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isWidgetNoArt(int id) {
		return prefs.getBoolean("appwidget_pref_noart_" + id, false);
	}

	public final void setWidgetNoArt(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_noart_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isWidgetTapArt(int id) {
		return prefs.getBoolean("appwidget_pref_tapart_" + id, false);
	}

	public final void setWidgetTapArt(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_tapart_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isWidgetTapTitle(int id) {
		return prefs.getBoolean("appwidget_pref_taptitle_" + id, false);
	}

	public final void setWidgetTapTitle(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_taptitle_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final boolean isWidgetPreferArtistArt(int id) {
		return prefs.getBoolean("appwidget_pref_prefer_artist_art_" + id, false);
	}

	public final void setWidgetPreferArtistArt(boolean val, int id) {
		ensureEditor();
		editor.putBoolean("appwidget_pref_prefer_artist_art_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final int getWidgetBgAlpha(int id) {
		return prefs.getInt("appwidget_pref_bg_alpha_" + id, 255);
	}

	public final void setWidgetBgAlpha(int val, int id) {
		ensureEditor();
		editor.putInt("appwidget_pref_bg_alpha_" + id, val);
		if (commitImmediately) editor.commit();
	}

	public final void removeWidgetPrefs(int appWidgetId)
	{
		// Removes the eleven per-widget keys written by the setters above, including the
		// appwidget_pref_skin_ key from setWidgetSkin. A new per-widget key needs a matching
		// remove here, or it stays stored after its widget ID is removed. In deferred mode the
		// removals wait for applyChanges.
		ensureEditor();
		editor.remove("appwidget_pref_shuffle_repeat_" + appWidgetId);
		editor.remove("appwidget_pref_noratings_" + appWidgetId);
		editor.remove("appwidget_pref_skin_color_" + appWidgetId);
		editor.remove("appwidget_pref_skin_" + appWidgetId);
		editor.remove("appwidget_pref_skin_version_" + appWidgetId);
		editor.remove("appwidget_pref_noart_" + appWidgetId);
		editor.remove("appwidget_pref_tapart_" + appWidgetId);
		editor.remove("appwidget_pref_taptitle_" + appWidgetId);
		editor.remove("appwidget_pref_prefer_artist_art_" + appWidgetId);
		editor.remove("appwidget_pref_xlarge_art_" + appWidgetId);
		editor.remove("appwidget_pref_bg_alpha_" + appWidgetId);
		if (commitImmediately) editor.commit();
	}
}
