/*
 * Mutable record of one track's ids, names, path, duration and editor reference in public fields;
 * code outside the class creates it only through the byte constructor, which ignores its argument.
 */
package com.lorvirel.playerprolegacy;

final class AlbumArtRequest
{
    public String trackName;
    public String path;
    public long albumId;
    public long artistId;
    public long duration;
    public String artistName;
    public String genre;
    public long trackId;
    public String albumName;
    public RemoteMetadataEditor entry;

    private AlbumArtRequest(){}

    // Package-level entry point to the private constructor.
    AlbumArtRequest(byte b)
    {
        this();
    }
}
