/*
 * Pairs a widget layout's view ids with the app's drawable ids for the repeat, shuffle, play and
 * pause images. The byte constructor reads both sets from the app's own R class, and the
 * no-argument constructor leaves every field 0.
 */
package com.lorvirel.playerprolegacy.skin;

import com.lorvirel.playerprolegacy.R;

public final class WidgetResourceIds
{
	public int artistId;
	public int titleId;
	public int albumId;
	public int controlPauseId;
	public int controlShuffleId;
	public int controlRepeatId;
	public int trackNumId;
	public int controlPrevId;
	public int controlNextId;
	public int ratingId;
	public int albumArtAppWidgetId;
	public int albumArtWrapperId;
	public int albumArtContainerId;
	public int dateTimeId;
	public int ampmTextId;
	public int dateTextId;
	public int lockscreenExitTabId;
	public int lockscreenExitButtonId;
	public int lockscreenId;
	
	/**
	 * These hold drawable resources rather than view ids: they are images to place into views, not
	 * views to look up.
	 */
	public int repeatDrawableId;
	public int repeatPressedDrawableId;
	public int repeatCurrentLayerDrawableId;
	public int shuffleDrawableId;
	public int shufflePressedDrawableId;
	public int pauseLargeSelectorId;
	public int playLargeSelectorId;
	
	/**
	 * The byte is unused; it only tells this constructor apart from the empty one.
	 */
	public WidgetResourceIds( byte dummy )
	{
		artistId = R.id.artist;
		titleId = R.id.title;
		albumId = R.id.album;
		controlPauseId = R.id.control_pause;
		controlShuffleId = R.id.control_shuffle;
		controlRepeatId = R.id.control_repeat;
		trackNumId = R.id.tracknum;
		controlPrevId = R.id.control_prev;
		controlNextId = R.id.control_next;
		ratingId = R.id.rating;
		albumArtAppWidgetId = R.id.album_appwidget_art;
		albumArtWrapperId = R.id.album_appwidget_art_wrapper;
		albumArtContainerId = R.id.album_appwidget_art_container;
		dateTimeId = R.id.dateTime;
		ampmTextId = R.id.ampmText;
		dateTextId = R.id.dateText;
		lockscreenExitTabId = R.id.lockscreen_exit_tab;
		lockscreenExitButtonId = R.id.lockscreen_exit_button;
		lockscreenId = R.id.lockscreen;
		
		// Repeat and shuffle each get a separate normal and pressed image, and repeat also gets a
		// current-layer image.
		repeatDrawableId = R.drawable.appwidget_control_repeat;
		repeatPressedDrawableId = R.drawable.appwidget_control_repeat_pressed;
		repeatCurrentLayerDrawableId = R.drawable.appwidget_control_repeat_current_layer;
		shuffleDrawableId = R.drawable.appwidget_control_shuffle;
		shufflePressedDrawableId = R.drawable.appwidget_control_shuffle_pressed;
		pauseLargeSelectorId = R.drawable.appwidget_control_pause_large_selector;
		playLargeSelectorId = R.drawable.appwidget_control_play_large_selector;
	}
	
	/**
	 * Every field stays 0, so the caller must assign each id it relies on.
	 */
	public WidgetResourceIds()
	{}
}
