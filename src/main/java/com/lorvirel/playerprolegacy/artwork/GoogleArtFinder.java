/*
 * Searches a web image search page for pictures matching a text query and returns them as a paged
 * SearchResult. searchArt builds the search address, streams the HTML response and scans it in
 * chunks for "imgurl=" parameters. For each match it pulls the image address and the "h=" and "w="
 * values that follow it. Entries that pass the protocol and size filter go into a list, which is
 * wrapped in a PagedList. Any failure returns null.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.util.Log;

import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkMode;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.utils.XmlUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public final class GoogleArtFinder
{
    private GoogleArtFinder()
    {
    }

    /**
     * The singleton holds no state; searchArt is static and does not need it.
     */
    public static GoogleArtFinder getInstance()
    {
        return instance;
    }

    public static SearchResult searchArt(String query, int pageSize, boolean squareFormat, int maxSize)
    {
        // Null or empty queries return null without opening a connection.
        if(query == null || query.length() == 0)
            return null;
        // The query is percent-encoded; squareFormat appends an extra filter to the existing tbs
        // parameter.
        StringBuilder urlBuilder = (new StringBuilder("https://www.google.com/search?hl=en&q=")).append(XmlUtils.percentEncode(query)).append("&tbm=isch&tbs=isz:m");
        if(squareFormat)
            urlBuilder.append(",iar:s");
        HttpURLConnection connection = null;
        try
        {
            // The built address passes through ArtworkHelper2.webAddress before the connection is
            // opened.
            connection = (HttpURLConnection)(new URL(ArtworkHelper2.webAddress(urlBuilder.toString()))).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0");
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(5000);
            // The connect timeout is 5 s and the read timeout is 10 s; a timeout throws and ends
            // in the catch below, returning null.
            connection.setReadTimeout(10000);
            connection.connect();
            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            ArrayList artworkImages = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            char chars[] = new char[32768];
            // searchFrom is the offset in stringBuilder where the next scan for "imgurl=" begins.
            // It is rebased each time the buffer is trimmed.
            int searchFrom = 0;
            while(true)
            {
                // Fill the buffer up to the parse window; at end of stream the collected images are returned
                int readCount;
                do
                {
                    readCount = reader.read(chars, 0, 32768);
                    if(readCount == -1)
                    {
                        PagedList pagedList = new PagedList(artworkImages, pageSize);
                        // A non-empty result is positioned on page 1; an empty one stays on page
                        // 0.
                        if(pagedList.getPageCount() > 0)
                            pagedList.setPage(1);
                        return pagedList;
                    }
                    stringBuilder.append(chars, 0, readCount);
                } while(stringBuilder.length() < 30720);
                int imgUrlPos = stringBuilder.indexOf("imgurl=", searchFrom);
                // Only matches that start before the last 2048 chars are handled now. A match near
                // the end may have its terminator or size fields still unread, so it waits until
                // after the trim.
                while(imgUrlPos != -1 && imgUrlPos < stringBuilder.length() - 2048)
                {
                    // Recorded before parsing so that a rescan after the trim starts past this
                    // match.
                    searchFrom = imgUrlPos + 1;
                    int endPos = stringBuilder.indexOf("&amp;", imgUrlPos);
                    if(endPos == -1)
                    {
                        // With no terminator after this match, the scan of the current buffer
                        // ends.
                        imgUrlPos = -1;
                        continue;
                    }
                    // The offset of 7 skips the "imgurl=" prefix.
                    String imageUrl = stringBuilder.substring(imgUrlPos + 7, endPos);
                    if(imageUrl.length() <= 0)
                    {
                        imgUrlPos = stringBuilder.indexOf("imgurl=", endPos);
                        continue;
                    }
                    ArtworkImage artworkImage = new ArtworkImage();
                    // Cut anything after the image extension
                    int extensionPos = imageUrl.indexOf(".jpg");
                    // ".jpg" wins over ".png". For example, "a.jpg%3Fx%3D1" becomes "a.jpg"; an
                    // address already ending in the extension is left as is.
                    if(extensionPos != -1)
                    {
                        if(extensionPos + 4 < imageUrl.length())
                            imageUrl = imageUrl.substring(0, extensionPos + 4);
                    } else
                    {
                        extensionPos = imageUrl.indexOf(".png");
                        if(extensionPos != -1 && extensionPos + 4 < imageUrl.length())
                            imageUrl = imageUrl.substring(0, extensionPos + 4);
                    }
                    try
                    {
                        artworkImage.setUrl(URLDecoder.decode(imageUrl));
                    }
                    catch(Exception e)
                    {
                        // If decoding fails, this match is dropped and scanning resumes after it.
                        imgUrlPos = stringBuilder.indexOf("imgurl=", imgUrlPos + 1);
                        continue;
                    }
                    artworkImage.setMode(ArtworkMode.FIRST_MODE);
                    artworkImage.setSize(ImageSize.MEDIUM);
                    // Size parsing can stop at any missing field or terminator. The image is still
                    // filtered and possibly added, keeping whatever width and height were set by
                    // then. Each early exit also sets where the next "imgurl=" search starts.
                    parseSize:
                    {
                        int heightPos = stringBuilder.indexOf("h=", endPos);
                        if(heightPos == -1)
                        {
                            imgUrlPos = stringBuilder.indexOf("imgurl=", endPos);
                            break parseSize;
                        }
                        int heightEnd = stringBuilder.indexOf("&amp;", heightPos);
                        if(heightEnd == -1)
                        {
                            imgUrlPos = stringBuilder.indexOf("imgurl=", heightPos);
                            break parseSize;
                        }
                        int height = 0;
                        try
                        {
                            // A non-numeric value leaves height at 0, which always passes the
                            // maxSize check.
                            height = Integer.parseInt(stringBuilder.substring(heightPos + 2, heightEnd));
                        }
                        catch(Exception e)
                        {
                        }
                        artworkImage.setHeight(height);
                        int widthPos = stringBuilder.indexOf("w=", heightEnd);
                        if(widthPos == -1)
                        {
                            imgUrlPos = stringBuilder.indexOf("imgurl=", heightEnd);
                            break parseSize;
                        }
                        int widthEnd = stringBuilder.indexOf("&amp;", widthPos);
                        if(widthEnd == -1)
                        {
                            imgUrlPos = stringBuilder.indexOf("imgurl=", widthPos);
                            break parseSize;
                        }
                        int width = 0;
                        try
                        {
                            width = Integer.parseInt(stringBuilder.substring(widthPos + 2, widthEnd));
                        }
                        catch(Exception e) { }
                        artworkImage.setWidth(width);
                        imgUrlPos = stringBuilder.indexOf("imgurl=", widthEnd);
                    }
                    // Images served over https or larger than the maximum size are skipped
                    if(!artworkImage.getUrl().startsWith("https") && artworkImage.getWidth() <= maxSize && artworkImage.getHeight() <= maxSize)
                        artworkImages.add(artworkImage);
                }
                // Drop the parsed part of the buffer, keeping its tail for matches that cross the boundary
                int trimLength = stringBuilder.length() - 2048;
                stringBuilder.delete(0, trimLength);
                if(searchFrom > trimLength)
                    searchFrom -= trimLength;
                else
                    searchFrom = 0;
            }
        }
        catch(Exception e)
        {
            // Any exception is logged with the query and yields null; the finally block
            // disconnects in every case.
            Log.e("GoogleArt", "getArtFromText - Google call failed: " + query, e);
            return null;
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static final GoogleArtFinder instance = new GoogleArtFinder();

}
