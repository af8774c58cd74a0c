/*
 * A mutable record with no behaviour. Every field is public and starts at its default (0, false or
 * null) until the helper assigns it, so any field the helper never sets reads as missing.
 */
package com.lorvirel.playerprolegacy.skin;

/**
 * View and drawable ids of a home-screen widget skin, filled by AbstractWidgetSkinHelper from the
 * built-in R ids or by name from a skin package. An id of 0 means the skin lacks it.
 */
public final class WidgetViewIds
{
	public int titleId;
	public int artistId;
	public int albumId;
	public int trackNumId;
	public int controlShuffleId;
	public int controlRepeatId;
	public int controlPlayId;
	public int controlNextId;
	public int controlPrevId;
	public int albumArtId;
	public int titlesId;
	public int ratingsId;
	/**
	 * Holds one view id per rating position, and stays null until it is assigned.
	 */
	public int[] ratingIds;
	public int errorTextId;
	/** The root view; its background alpha is the widget's background transparency. */
	public int rootViewId;

	/** Drawable ids. The foreground (Fg) drawables are overlaid on the plain ones. */
	public int albumArtUnknownId;
	public int playDrawableId;
	public int pauseDrawableId;
	public int prevDrawableId;
	public int nextDrawableId;
	public int playFgDrawableId;
	public int pauseFgDrawableId;
	public int shuffleDrawableId;
	public int shufflePressedDrawableId;
	public int repeatDrawableId;
	public int repeatPressedDrawableId;
	public int repeatCurrentLayerDrawableId;
	public int repeatCurrentFgDrawableId;
	public int ratingFullDrawableId;
	public int ratingEmptyDrawableId;
	public int ratingFgDrawableId;

	/** The colour the skin's art is drawn in; another chosen colour tints it. */
	public int customColor;
	/** The play and pause drawables are layer lists. */
	public boolean layeredControls;
}
