/*
 * Applies the name typed into the rename dialog, then removes dialog 79. Stored playlists are
 * renamed in the media store along with their exported file, while smart playlists are renamed in
 * the store and the list is queried again.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;

import java.io.File;

final class RenameClickListener implements DialogInterface.OnClickListener {

    final PlaylistBrowserActivity browser;
    final EditText nameInput;
    final long playlistId;
    final String oldName;

    RenameClickListener(PlaylistBrowserActivity activity, EditText nameInput, long playlistId,
            String oldName) {
        this.browser = activity;
        this.nameInput = nameInput;
        this.playlistId = playlistId;
        this.oldName = oldName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String newName = nameInput.getText().toString();
        // An empty name skips the rename and the toast, but the dialog is still removed.
        if (newName != null && newName.length() > 0) {
            // Ids of 0 and above are media store playlists; negative ids are smart playlists.
            if (playlistId >= 0) {
                ContentResolver resolver = browser.getContentResolver();
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, newName);
                // Only the row whose id matches is updated, with the id passed as a selection
                // argument.
                resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                        MediaStore.Audio.Playlists._ID + "=?", new String[] {
                            Long.valueOf(playlistId).toString()
                        }
                );
                // The playlist was renamed; rename its .m3u.ppo file as well.
                File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
                // Exported file names are the playlist name plus .m3u.ppo, so renaming Mix to
                // Party moves Mix.m3u.ppo to Party.m3u.ppo in the playlists folder.
                File from = new File(dir, oldName + ".m3u.ppo");
                File to = new File(dir, newName + ".m3u.ppo");
                from.renameTo(to);
            } else {
                browser.smartPlaylistStore.renameRule(oldName, newName);
                // Queries the list again so the new smart playlist name appears.
                browser.queryPlaylists(browser.cursorAdapter.getQueryHandler(), null);
            }
            Toast.makeText(browser, R.string.playlist_renamed_message, Toast.LENGTH_SHORT).show();
        }
        browser.removeDialog(79);
    }
}
