/*
 * Identifies a track for the rating cache by title, artist, album and path, mapping "<unknown>" to
 * "unknown" so keys built from either spelling compare equal, as RatingUpdate does.
 */
package com.lorvirel.playerprolegacy.music;

public final class TrackKey {
	public final String title;
	public final String artist;
	public final String album;
	public final String path;
	
	public TrackKey(String _title, String _artist, String _album, String _path) {
		title = ("<unknown>".equals(_title)) ? "unknown" : _title;
		artist = ("<unknown>".equals(_artist)) ? "unknown" : _artist;
		album = ("<unknown>".equals(_album)) ? "unknown" : _album;
		path = _path;
	}
			
	@Override
	public final boolean equals(Object o) {
		// Compares field by field with null handling; two null fields match, while a null and a
		// non-null field never do.
		if (o == null || !(o instanceof TrackKey)) {
			return false;
		}
		TrackKey otherKey = (TrackKey) o;
		return (title == null && otherKey.title == null || (title != null && title.equals(otherKey.title)))
				&& (artist == null && otherKey.artist == null || (artist != null && artist.equals(otherKey.artist)))
				&& (album == null && otherKey.album == null || (album != null && album.equals(otherKey.album)))
				&& (path == null && otherKey.path == null || (path != null && path.equals(otherKey.path)));
	}
			
	@Override
	public final int hashCode() {
		// Sums the hashes of non-null fields, so null adds 0 and equal keys always hash alike; the
		// sum ignores which field holds which string and wraps on int overflow.
		int hashcode = 0;
		if (title != null)
			hashcode += title.hashCode();
		if (artist != null)
			hashcode += artist.hashCode();
		if (album != null)
			hashcode += album.hashCode();
		if (path != null)
			hashcode += path.hashCode();
		return hashcode;
	}
}
