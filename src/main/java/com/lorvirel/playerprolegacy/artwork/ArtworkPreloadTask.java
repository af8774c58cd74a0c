/*
 * Background task that prepares artwork keys for music files on external storage, covering either
 * all music or only the files under one folder. A first pass walks tracks sorted by album key and
 * computes an album key once per album from the track's directory. A second pass computes an
 * artist hash for each distinct artist. Each pass stops after 600 counted entries or on cancel,
 * row errors are skipped, and the optional callback receives TRUE on the UI thread.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;

public final class ArtworkPreloadTask extends AsyncTask {
  private final ResultCallback callback;
  private final Context context;
  private final String folder;

  public ArtworkPreloadTask(Context context, String folder, ResultCallback callback) {
    this.context = context;
    this.folder = folder;
    this.callback = callback;
  }

  private Boolean preload() {
    try {
      Cursor cursor = null;
      String selection = null;
      String[] selectionArgs = null;
      if (folder == null) {
        selection = "is_music=1";
        cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] {
                "album_id", "_data", "album"
            }, selection, selectionArgs, "album_key");
      } else {
        // The trailing "/%" matches every file in the folder and in its subfolders; the same
        // selection and arguments are reused for the artist query below.
        selection = "_data LIKE ? AND is_music=1";
        selectionArgs = new String[] {
          folder + "/%"
        };
        cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] {
                "album_id", "_data", "album"
            }, selection, selectionArgs, "album_key");
      }
      if (cursor != null && cursor.moveToFirst()) {
        long lastId = -1L;
        int counter = 0;
        do {
          try {
            long id = cursor.getLong(0);
            // Rows come sorted by album_key, so repeated rows for one album are adjacent; only a
            // change from the previous id leads to a call.
            if (id != lastId) {
              String path = cursor.getString(1);
              if (path != null) {
                int lastSlash = path.lastIndexOf('/');
                if (lastSlash != -1) {
                  // Keeps the trailing slash, e.g. "/music/a/b.mp3" gives "/music/a/".
                  String directory = path.substring(0, lastSlash + 1);
                  String album = cursor.getString(2);
                  AlbumArtHelper.getAlbumKey(context, directory, album, id);
                  counter++;
                }
                // lastId advances for any row with a path, including one without a slash, but
                // counter only counts rows that reached getAlbumKey.
                lastId = id;
              }
            }
          } catch (Exception ignored) {
          }
        } while (cursor.moveToNext() && counter < 600 && !isCancelled());
      }
      if (cursor != null) cursor.close();

      cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
          new String[] {
              "distinct artist_id", "artist"
          }, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        int counter = 0;
        do {
          try {
            long id = cursor.getLong(0);
            String artistName = cursor.getString(1);
            ArtworkHelper.getArtistHash(Long.valueOf(id), artistName);
            counter++;
          } catch (Exception ignored) {
          }
        } while (cursor.moveToNext() && counter < 600 && !isCancelled());
      }
      if (cursor != null) cursor.close();

    } catch (Exception ex) {
      Log.e("ArtworkHelper", "Failed to preload hash: ", ex);
    }

    // Even after a logged failure the task reports TRUE.
    return Boolean.TRUE;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return preload();
  }

  @Override
  protected final void onPostExecute(Object result) {
    // result is always a Boolean because preload never returns anything else.
    if (callback != null) callback.onResult((Boolean) result);
    super.onPostExecute(result);
  }
}
