/*
 * Shows a single dialog whose text field holds the proposed playlist name; the activity lasts only
 * as long as that dialog. After a rotation, the name typed so far comes back from the saved
 * instance state, while the default is worked out again each time from the existing playlists. The
 * save and cancel listeners and the text watcher are all given this activity, and the watcher is
 * also given the dialog and the default name.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for the name of a playlist to save, offering the first free "Playlist N". Save (labelled
 * overwrite when a playlist of that name exists, and disabled while the name is blank) returns
 * RESULT_OK with the playlist's URI as data; cancel returns nothing.
 */
public class CreatePlaylist extends Activity {
    EditText nameInput;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String defaultName = makePlaylistName();
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        // After a rotation the saved text wins over the fresh default, so the user's edits are
        // kept.
        nameInput.setText(icicle != null ? icicle.getString("defaultname") : defaultName);
        // Puts the cursor after the name, so typing adds to the end of it.
        nameInput.setSelection(nameInput.getText().length());
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.create_playlist_prompt)
                .setView(nameInput)
                .setPositiveButton(R.string.create_playlist_create_text, new SavePlaylistListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelPlaylistListener(this))
                .create();
        // Back or a tap outside the dialog cancels it; finishing here keeps an empty activity from
        // staying on screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
        PlaylistNameWatcher watcher = new PlaylistNameWatcher(this, dialog, defaultName);
        nameInput.addTextChangedListener(watcher);
        // Labels the button for the name shown at the start.
        watcher.onTextChanged(nameInput.getText(), 0, 0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("defaultname", nameInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog keeps its window from leaking when the activity is destroyed, for
        // example on rotation.
        dialog.dismiss();
        super.onDestroy();
    }

    /** The first of "Playlist 1", "Playlist 2", ... that no playlist has. */
    private String makePlaylistName() {
        String template = getString(R.string.create_playlist_default_name);
        int number = 1;
        String name = String.format(template, number);
        // getPlaylistId is negative when no playlist has the name. For example, with Playlist 1
        // and Playlist 2 taken, the loop tries 1 and 2 and returns Playlist 3.
        while (MusicUtils.getPlaylistId(this, name) >= 0) {
            number++;
            name = String.format(template, number);
        }
        return name;
    }
}
