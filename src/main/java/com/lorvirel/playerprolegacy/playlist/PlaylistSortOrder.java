package com.lorvirel.playerprolegacy.playlist;

import android.provider.MediaStore;

/**
 * Options for sorting a smart playlist.
 */
public enum PlaylistSortOrder
{
	/**
	 * Random order has no column or orderBy; 0 is passed as its table type.
	 */
	random(0, null, null),
	
	/**
	 * Sorted by title
	 */
	title(SourceTable.MEDIA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE_KEY),
	/**
	 * Sorted by album
	 */
	album(SourceTable.MEDIA, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_KEY),
	/**
	 * Sorted by artist
	 */
	artist(SourceTable.MEDIA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_KEY),

	/**
	 * Sorted with the highest rating first
	 */
	highestrating(SourceTable.STATS, "rating",
		"rating" + " DESC"),
	/**
	 * Sorted with the lowest rating first
	 */
	lowestrating(SourceTable.STATS, "rating",
		"rating" + " ASC"),

	/**
	 * Sorted with the most recently played first
	 */
	mostrecentlyplayed(SourceTable.STATS, "last_played",
		"last_played" + " DESC"),
	/**
	 * Sorted with the least recently played first
	 */
	leastrecentlyplayed(SourceTable.STATS, "last_played",
		"last_played" + " ASC"),

	/**
	 * Sorted with the most often played first
	 */
	mostoftenplayed(SourceTable.STATS, "play_count",
		"play_count" + " DESC"),
	/**
	 * Sorted with the least often played first
	 */
	leastoftenplayed(SourceTable.STATS, "play_count",
		"play_count" + " ASC"),

	/**
	 * Sorted with the most recently added first
	 */
	mostrecentlyadded(SourceTable.MEDIA, MediaStore.Audio.Media.DATE_ADDED,
		MediaStore.Audio.Media.DATE_ADDED + " DESC"),
	/**
	 * Sorted with the least recently added first
	 */
	leastrecentlyadded(SourceTable.MEDIA, MediaStore.Audio.Media.DATE_ADDED,
		MediaStore.Audio.Media.DATE_ADDED + " ASC");

	/**
	 * One of the SourceTable constants naming the table that holds column.
	 */
	public int tableType;
	public String column;
	/**
	 * The ORDER BY text; for text fields it is the _key column, giving order through the media
	 * store keys.
	 */
	public String orderBy;

	private PlaylistSortOrder(int tableType, String column, String orderBy)
	{
		this.tableType = tableType;
		this.column = column;
		this.orderBy = orderBy;
	}
}
