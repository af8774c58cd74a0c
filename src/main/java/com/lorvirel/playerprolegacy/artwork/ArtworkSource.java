/*
 * Immutable request value with three constructors. Two build local requests (remote false), with
 * or without an image size. The third builds a remote request keyed by one id and one name.
 */
package com.lorvirel.playerprolegacy.artwork;

/**
 * Immutable description of an artwork request; the three-argument form marks a remote request with
 * no artist id and no album name.
 */
public final class ArtworkSource {
	
	public final long albumId;
	public final long artistId;
	public final String albumName;
	public final String artistName;
	public final boolean remote;
	public final boolean internet;
	public final int imageSize;

	/**
	 * Local request whose only difference from the next constructor is that no size is passed.
	 */
	public ArtworkSource(long albumId, long artistId, String albumName, String artistName, boolean internet) {
		this.albumId = albumId;
		this.artistId = artistId;
		this.albumName = albumName;
		this.artistName = artistName;
		this.remote = false;
		this.internet = internet;
		// -1 means no particular image size was requested.
		this.imageSize = -1;
	}

	/**
	 * Same as the five-argument form, with an explicit image size stored unchecked.
	 */
	public ArtworkSource(long albumId, long artistId, String albumName, String artistName, boolean internet, int imageSize) {
		this.albumId = albumId;
		this.artistId = artistId;
		this.albumName = albumName;
		this.artistName = artistName;
		this.remote = false;
		this.internet = internet;
		this.imageSize = imageSize;
	}

	/**
	 * The single id is stored as albumId and the name as artistName, with albumName left null.
	 */
	public ArtworkSource(long id, String name, boolean internet) {
		this.albumId = id;
		// -1 marks that no artist id is known.
		this.artistId = -1;
		this.albumName = null;
		this.artistName = name;
		this.remote = true;
		this.internet = internet;
		this.imageSize = -1;
	}
	
}
