/*
 * Looks up album and artist information from the Last.fm web API. The two static methods build an
 * album.getInfo or artist.getInfo request with autocorrect and English text, then stream the XML
 * reply into a SAX handler. The handler's parsed object is returned. Each method has three
 * outcomes: the parsed data, the DEFAULT value for null input or an empty parse, or null when the
 * request or parsing throws.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.util.Log;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkInfo;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkSet;
import com.lorvirel.playerprolegacy.utils.XmlUtils;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;

public final class LastFmArtClient
{
    private LastFmArtClient()
    {
    }

    public static ArtworkInfo getAlbumInfo(String artist, String album)
    {
        ArtworkInfo artworkInfo = null;
        // Both artist and album are required; if either is null, no request is made and
        // ArtworkInfo.DEFAULT is returned.
        if( artist != null && album != null )
        {
            // Only the artist is cleaned before encoding: angle brackets are removed and "@"
            // becomes a space. For example, "A@<B>" becomes "A B".
            artist = artist.replace("<", "").replace(">", "").replace("@", " ");
            String urlString = (new StringBuilder("http://ws.audioscrobbler.com/2.0/?method=album.getInfo&artist=")).append(XmlUtils.percentEncode(artist)).append("&album=").append(XmlUtils.percentEncode(album)).append("&lang=en&autocorrect=1&api_key=").append("YOUR_LASTFM_API_KEY").toString();
            BufferedInputStream stream = null;
            try
            {
                URL url = new URL(ArtworkHelper2.webAddress(urlString));
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(5000);
                conn.connect();
                // The response is read through an 8 KB buffer straight into the SAX parser.
                stream = new BufferedInputStream(conn.getInputStream(), 8192);
                SAXParser parser = XmlUtils.newSaxParser();
                AlbumInfoParser parserHandler = new AlbumInfoParser();
                parser.parse(stream, parserHandler);
                artworkInfo = parserHandler.getAlbum();
                // DEFAULT separates a reply with no album data from a failed call, which leaves
                // artworkInfo null.
                if( artworkInfo == null )
                    artworkInfo = ArtworkInfo.DEFAULT;
            }
            catch( Exception e )
            {
                // Failures are logged without the exception, and the method returns null.
                Log.e("LastFmArt", (new StringBuilder("getAlbumInfo - LastFm call failed: artist=")).append(artist).append(", album=").append(album).toString());
            } 
            finally
            {
                // Close is attempted in every case; any exception from it is ignored.
                try {
                    stream.close();
                } catch (Exception e) {}
            }
        } else
        {
            artworkInfo = ArtworkInfo.DEFAULT;
        }
        return artworkInfo;
        
    }

    /**
     * Mirrors getAlbumInfo but takes only the artist. The artist is encoded without the character
     * cleanup applied there, and the reply goes to ArtistInfoParser.
     */
    public static ArtworkSet getArtistInfo(String artist)
    {
        ArtworkSet artworkInfo = null;
        if( artist != null )
        {
            String urlString = (new StringBuilder("http://ws.audioscrobbler.com/2.0/?method=artist.getInfo&artist=")).append(XmlUtils.percentEncode(artist)).append("&lang=en&autocorrect=1&api_key=").append("YOUR_LASTFM_API_KEY").toString();
            BufferedInputStream stream = null;
            try
            {
                URL url = new URL(ArtworkHelper2.webAddress(urlString));
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(5000);
                conn.connect();
                stream = new BufferedInputStream(conn.getInputStream(), 8192);
                SAXParser parser = XmlUtils.newSaxParser();
                ArtistInfoParser parserHandler = new ArtistInfoParser();
                parser.parse(stream, parserHandler);
                artworkInfo = parserHandler.getArtist();
                if( artworkInfo == null )
                    artworkInfo = ArtworkSet.DEFAULT;
            }
            catch( Exception e )
            {
                Log.e("LastFmArt", (new StringBuilder("getArtistInfo - LastFm call failed: artist=")).append(artist).toString());
            }  
            finally
            {
                try {
                    stream.close();
                } catch (Exception e) {}
            }
        } else
        {
            artworkInfo = ArtworkSet.DEFAULT;
        }
        return artworkInfo;
    }

    public static LastFmArtClient getInstance()
    {
        return instance;
    }

    private static final LastFmArtClient instance = new LastFmArtClient();

}
