package com.lorvirel.playerprolegacy.artwork;

/**
 * A request for the art of one artist, handled by the ArtRequestWorker.
 */
public final class ArtRequest
{
	public long artistId;
	public String artistName;
	/**
	 * Forces the worker to reload even when the artist is unchanged.
	 */
	public boolean needsReload;
	
	public ArtRequest(final long artistId, final String artistName)
	{
		this.artistId = artistId;
		this.artistName = artistName;
		this.needsReload = false;
	}
}
