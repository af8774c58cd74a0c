package com.lorvirel.playerprolegacy.track.lyrics;

import android.util.Log;

import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.track.LyricsData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

/**
 * Stateless helper; all lookups go through the static fetchLyrics methods, the singleton only
 * exists for callers that want an instance.
 */
public final class LyricsLookup {

  private static final LyricsLookup INSTANCE = new LyricsLookup();

  private LyricsLookup() {
  }

  /**
   * Looks up lyrics using the given value as both artist and track name.
   *
   * @param pArtistName
   * @return a SearchResult, or null if the name is null
   */
  public static SearchResult fetchLyrics(String pArtistName) {
    if (pArtistName == null) {
      return null;
    }
    return fetchLyrics(pArtistName, pArtistName);
  }

  /**
   * Fetches the lyrics for a track from letras.mus.br.
   *
   * @param pArtistName
   * @param pTrackName
   * @return a SearchResult with at most one result, or null on failure
   */
  public static SearchResult fetchLyrics(String pArtistName, String pTrackName) {
    // Null inputs return null, the same as a failed fetch, while a page without lyrics returns an
    // empty cursor instead.
    if ((pArtistName == null) || (pTrackName == null)) {
      return null;
    }
    BufferedReader is = null;
    String url =
            "http://letras.mus.br/winamp.php?musica=" + urlEncode(pTrackName) + "&artista=" + urlEncode(pArtistName);
    try {
      URL webUrl = new URL(ArtworkHelper2.webAddress(url));
      URLConnection ucon = webUrl.openConnection();
      ucon.setRequestProperty("User-Agent", "PlayerPro");
      // Set 3 seconds timeout
      ucon.setConnectTimeout(3000);
      ucon.connect();

      String contentType = ucon.getHeaderField("Content-Type");

      //we need to know the charset to get back the string in the correct format.
      String charSet = null;

      // Spaces are stripped so "text/html; charset=UTF-8" splits into "text/html" and
      // "charset=UTF-8" and the prefix test matches.
      contentType = contentType.replace(" ", "");
      String[] values = contentType.split(";");
      for (String value : values) {
        if (value.startsWith("charset=")) {
          // Split limit 2 keeps everything after the first '=' as the charset name.
          charSet = value.split("=", 2)[1];
          break;
        }
      }

      if (charSet != null)//it MIGHT be null, in that case the default charset is used
      {
        is = new BufferedReader(new InputStreamReader(ucon.getInputStream(), charSet), 8192);
      } else {
        is = new BufferedReader(new InputStreamReader(ucon.getInputStream()), 8192);
      }
      StringBuilder responseStr = new StringBuilder();
      char[] tmpbuf = new char[8192];
      int num;
      // Reads the whole body into memory before any parsing, 8192 chars at a time.
      while ((num = is.read(tmpbuf, 0, tmpbuf.length)) != -1) {
        responseStr.append(tmpbuf, 0, num);
      }
      String content = responseStr.toString();
      // Parsing only starts once the header block marker is found; without it the page is treated
      // as having no lyrics.
      int index = content.indexOf("<div id=\"cabecalho\">");
      if (index != -1) {
        String trackName = pTrackName;
        String artistName = pArtistName;
        String lyricsStr = null;

        // Each tag is searched from the start of the header block
        int pos = content.indexOf("<h1>", index);
        // The title is the text between the first '>' after "<h1>" and the next '<', so it expects
        // a nested tag such as a link inside the heading; if none is found the passed-in track
        // name is kept.
        if (pos != -1) {
          pos += "<h1>".length();
          pos = content.indexOf(">", pos);
          if (pos != -1) {
            int end = content.indexOf("<", pos);
            trackName = content.substring(pos + 1, end);
          }
        }
        pos = content.indexOf("<h2>", index);
        if (pos != -1) {
          pos += "<h2>".length();
          pos = content.indexOf(">", pos);
          if (pos != -1) {
            int end = content.indexOf("<", pos);
            artistName = content.substring(pos + 1, end);
          }
        }
        // A missing "<p>" means no lyrics block, so an empty cursor is returned rather than a
        // record with null lyrics.
        pos = content.indexOf("<p>", index);
        if (pos != -1) {
          int end = content.indexOf("</p>", pos);
          // Skips the 3 characters of "<p>"; the lyrics keep any inner markup such as line breaks.
          lyricsStr = content.substring(pos + 3, end);
        } else {
          return emptyCursor();
        }

        LyricsData lyricsData = new LyricsData();
        lyricsData.setLyrics(lyricsStr);
        lyricsData.setTitle(trackName);
        lyricsData.setArtist(artistName);
        lyricsData.setSource("letras.mus.br");

        LyricsCursor cursor = new LyricsCursor(Collections.singletonList((Object) lyricsData));
        // Positions the cursor on its single row so callers can read the current page right away.
        cursor.moveToFirst();

        return cursor;
      }
      return emptyCursor();
    } catch (Exception e) {
      Log.e("LyricsLetras", "getLyrics by artist+title failed: ", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
    }
    return null;
  }

  public static LyricsLookup getInstance() {
    return INSTANCE;
  }

  private static LyricsCursor emptyCursor() {
    List<Object> lList = Collections.emptyList();
    return new LyricsCursor(lList);
  }

  private static String urlEncode(String lString) {
    try {
      return URLEncoder.encode(lString, "UTF-8");
    } catch (Exception e) {
      // Falls back to the raw value, which is then placed into the query string unencoded.
      return lString;
    }
  }
}
