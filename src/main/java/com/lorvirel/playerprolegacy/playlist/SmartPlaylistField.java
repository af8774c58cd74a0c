package com.lorvirel.playerprolegacy.playlist;

import android.provider.MediaStore;

/**
 * A field in MediaStore.Audio.Media that can be specified in a rule.
 */
public enum SmartPlaylistField
{
	/**
	 * <P>Type: TEXT</P>
	 * <P>The title of the content</P>
	 */
	title(FieldType.TEXT, SourceTable.MEDIA, MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.TITLE_KEY),

	/**
	 * <P>Type: TEXT</P>
	 * <P>The album the content belongs to</P>
	 */
	album(FieldType.TEXT, SourceTable.MEDIA, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_KEY),

	/**
	 * <P>Type: TEXT</P>
	 * <P>The artist who created the content</P>
	 */
	artist(FieldType.TEXT, SourceTable.MEDIA, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ARTIST_KEY),

	/**
	 * <P>Type: TEXT</P>
	 * <P>The genre of the content</P>
	 */
	genre(FieldType.TEXT, SourceTable.GENRE, MediaStore.Audio.Genres.NAME, null),

	/**
	 * <P>Type: INTEGER</P>
	 * <P>The duration of the content (in milliseconds)</P>
	 */
	duration(FieldType.NUMBER, SourceTable.MEDIA, MediaStore.Audio.Media.DURATION, null),

	/**
	 * <P>Type: INTEGER</P>
	 * <P>The year the content was published</P>
	 */
	year(FieldType.NUMBER, SourceTable.MEDIA, MediaStore.Audio.Media.YEAR, null),

	/**
	 * <P>Type: INTEGER (seconds since Jan. 1, 1970)</P>
	 * <P>The time the file was added to the media provider
	 */
	dateadded(FieldType.DATE, SourceTable.MEDIA, MediaStore.Audio.Media.DATE_ADDED, null),

	/**
	 * <P>Type: INTEGER (seconds since Jan. 1, 1970)</P>
	 * <P>The time the file was last modified
	 */
	datemodified(FieldType.DATE, SourceTable.MEDIA, MediaStore.Audio.Media.DATE_MODIFIED, null),

	/**
	 * <P>Type: INTEGER</P>
	 * <P>The stored rating of the content</P>
	 */
	rating(FieldType.NUMBER, SourceTable.STATS, "rating", null),

	/**
	 * <P>Type: INTEGER</P>
	 * <P>The play count for the media.</P>
	 */
	playcount(FieldType.NUMBER, SourceTable.STATS, "play_count",
		null),

	/**
	 * <P>Type: INTEGER</P>
	 * <P>The skip count for the media.</P>
	 */
	skipcount(FieldType.NUMBER, SourceTable.STATS, "skip_count",
		null),

	/**
	 * <P>The time the file was last played.</P>
	 */
	lastplayed(FieldType.DATE, SourceTable.STATS, "last_played",
		null),

	/**
	 * <P>Type: TEXT</P>
	 * <P>The data stream for the media file</P>
	 */
	data_store(FieldType.TEXT, SourceTable.MEDIA, MediaStore.Audio.Media.DATA, null),

	/**
	 * <P>Type: INTEGER</P>
	 * <P>Whether or not the content is a podcast</P>
	 */
	ispodcast(FieldType.NUMBER, SourceTable.MEDIA, MediaStore.Audio.Media.IS_PODCAST,
		null),

	/**
	 * <P>Type: TEXT</P>
	 * <P>The data column of the statistics table</P>
	 */
	data_stats(FieldType.TEXT, SourceTable.STATS, "data", null);

	/**
	 * One of the FieldType constants; it chooses how values are compared.
	 */
	public int fieldType;
	/**
	 * One of the SourceTable constants naming the table that holds column.
	 */
	public int tableType;
	public String column;
	/**
	 * A _key column used for text matching by StringOperator; null means the plain column is
	 * compared instead.
	 */
	public String keyColumn;

	SmartPlaylistField(int fieldType, int tableType, String column, String keyColumn)
	{
		this.fieldType = fieldType;
		this.tableType = tableType;
		this.column = column;
		this.keyColumn = keyColumn;
	}
}
