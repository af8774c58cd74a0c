/*
 * Handles OK in the create-playlist dialog. If a playlist with the typed name exists, its URI is
 * reused and its tracks are cleared; otherwise a new playlist row is inserted. The playlist URI is
 * returned as the RESULT_OK data, and the activity finishes either way.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

final class SavePlaylistListener implements DialogInterface.OnClickListener {
	final CreatePlaylist activity;
	SavePlaylistListener(CreatePlaylist activity) {
		this.activity = activity;
	}
	@Override
    public final void onClick(DialogInterface dialog, int which) {
        // The user clicked OK: reuse and clear an existing playlist
    	// with that name, or create a new one.
        String name = activity.nameInput.getText().toString();
        // An empty name saves nothing and finishes with no result set.
        if (name != null && name.length() > 0) {
            ContentResolver resolver = activity.getContentResolver();
            Uri uri;
            long id = MusicUtils.getPlaylistId(activity, name);
            if (id >= 0) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
                // The reused playlist is cleared, so the caller gets an empty playlist, the same
                // as a new one.
                MusicUtils.clearPlaylist(activity, id);
            } else {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, name);
                // The URI of the inserted row becomes the result data.
                uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            }
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        }
        activity.finish();
    }
}
