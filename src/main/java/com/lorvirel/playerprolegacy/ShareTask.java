/*
 * doInBackground picks the attachment in a fixed order: a file path wins, then an album id, then a
 * track id. A file is served through the FileProvider authority. Album art is first written as a
 * JPEG into the cache's share folder and then served the same way. A track uses its MediaStore
 * content Uri. onPostExecute runs on the UI thread, reports the outcome to the progress dialog and
 * opens the chooser in every case.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Attaches what the share dialog chose to the send intent off the UI thread, then offers the
 * intent to the apps that take it. At most one of the file (a path), the album art (an album id)
 * and the track (an audio id) is given; -1 and null mean not used, and with none the text alone is
 * sent.
 */
final class ShareTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Used for both the file and the album-art Uri; if no provider answers to it, getUriForFile
     * throws, the task returns false and only text is shared.
     */
    static final String AUTHORITY = "com.lorvirel.playerprolegacy.fileprovider";

    final Activity activity;
    final ShareProgressDialog progress;
    final String filePath;
    final String artistName;
    final String albumName;
    final long albumId;
    final long trackId;
    final Intent sendIntent;

    ShareTask(Activity activity, ShareProgressDialog progress, String filePath, String artistName,
            String albumName, long albumId, long trackId, Intent sendIntent) {
        this.activity = activity;
        this.progress = progress;
        this.filePath = filePath;
        this.artistName = artistName;
        this.albumName = albumName;
        this.albumId = albumId;
        this.trackId = trackId;
        this.sendIntent = sendIntent;
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        Uri stream = null;
        String type = "text/plain";
        try {
            // The branches exclude each other, so, for example, a path and an album id of 5
            // together share only the file.
            if (filePath != null) {
                stream = FileProvider.getUriForFile(activity, AUTHORITY, new File(filePath));
                type = "audio/*";
            } else if (albumId >= 0) {
                Bitmap art = AlbumArtHelper.getAlbumArtForAlbum(activity, null, Long.valueOf(albumId));
                // An album without art leaves stream null, so the intent goes out as text/plain
                // with no stream.
                if (art != null) {
                    File dir = new File(activity.getCacheDir(), "share");
                    dir.mkdirs();
                    // The file name is fixed, so each art share overwrites the image of the
                    // previous one.
                    File file = new File(dir, "albumart.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // JPEG quality 90; the finally closes the stream even when compress
                        // throws, and that exception then reaches the catch below.
                        art.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    stream = FileProvider.getUriForFile(activity, AUTHORITY, file);
                    type = "image/jpeg";
                }
            } else if (trackId >= 0) {
                // Nothing is read here; the receiving app opens the track itself through this
                // content Uri.
                stream = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
                type = "audio/*";
            }
        } catch (Exception e) {
            // Any failure while attaching, including a failed cache write or a missing provider,
            // skips the attachment, and onPostExecute then sends the text alone.
            Log.e("ShareTask", "Failed to attach: ", e);
            return Boolean.FALSE;
        }
        if (stream != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, stream);
            // The read grant lets the receiving app open the content Uri without holding its own
            // permission for this provider.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The type is set whether or not a stream was attached; it stays text/plain when none was.
        sendIntent.setType(type);
        return Boolean.TRUE;
    }

    @Override
    protected final void onPostExecute(Boolean attached) {
        // The dialog learns the outcome before the chooser starts.
        progress.onResult(attached);
        // Without the attachment the text is still sent.
        if (!attached) {
            sendIntent.removeExtra(Intent.EXTRA_STREAM);
            sendIntent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_music)));
    }
}
