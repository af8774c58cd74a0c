/*
 * Searches for artwork candidates in the background, either by album and artist or by one
 * free-text query, and always asks for up to 10 results at the given size. The result, or null
 * after any exception, goes to the callback on the UI thread.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

public final class GoogleAlbumArtTask extends AsyncTask {
  private final ResultCallback callback;
  private final String freeFlow;
  private final String album;
  private final String artist;
  private final int size;

  public GoogleAlbumArtTask(String album, String artist, int size,
      ResultCallback callback) {
    // Trimmed so surrounding whitespace does not reach the search.
    this.artist = artist != null ? artist.trim() : null;
    this.album = album != null ? album.trim() : null;
    this.callback = callback;
    this.size = size;
    // A null freeFlow makes fetchArtwork use the album and artist search.
    this.freeFlow = null;
  }

  public GoogleAlbumArtTask(String freeflow, int size, ResultCallback callback) {
    this.freeFlow = freeflow != null ? freeflow.trim() : null;
    this.callback = callback;
    this.size = size;
    this.artist = null;
    this.album = null;
  }

  private SearchResult fetchArtwork() {
    try {
      // This branch also runs when the free-text constructor got null, and then album and artist
      // are null too.
      if (freeFlow == null) {
        return AlbumArtHelper.searchAlbumResults(album, artist, null, 10, false, size);
      }

      return GoogleArtFinder.getInstance().searchArt(freeFlow, 10, false,
          size);
    } catch (Exception ex) {
      Log.e("GoogleAlbumArtGetAllTask", "album=" + album + ",artist=" + artist
          + ",freeflow=" + freeFlow, ex);
    }

    // Reached only after an exception, so the callback receives null.
    return null;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return fetchArtwork();
  }

  @Override
  public final void onPostExecute(Object result) {
    SearchResult searchResult = (SearchResult) result;
    // callback is called without a null check, so this task needs a non-null callback.
    callback.onResult(searchResult);
    super.onPostExecute(searchResult);
  }
}
