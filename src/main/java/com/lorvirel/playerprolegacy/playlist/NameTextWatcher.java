/*
 * Watches the playlist name field and keeps the dialog's positive button in step with it: disabled
 * for a blank or rejected name, otherwise enabled and labelled either overwrite or create.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirel.playerprolegacy.R;

final class NameTextWatcher implements TextWatcher {

    final PlaylistBrowserActivity browser;
    final EditText nameInput;
    final AlertDialog dialog;
    final long playlistId;
    final String originalName;

    NameTextWatcher(PlaylistBrowserActivity activity, EditText nameInput, AlertDialog dialog,
            long playlistId, String origname) {
        this.browser = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
        this.playlistId = playlistId;
        this.originalName = origname;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed first, so a name made only of spaces counts as empty and disables saving.
        String name = nameInput.getText().toString().trim();
        Button playlistSave = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (name.length() == 0 || !browser.isValidPlaylistName(playlistId, name)) {
            playlistSave.setEnabled(false);
        } else {
            playlistSave.setEnabled(true);
            // Overwrite appears only when the name belongs to an existing playlist and differs
            // from the name the dialog opened with; e.g. renaming Rock to Jazz while Jazz exists
            // shows overwrite, while retyping Rock shows create.
            if (browser.playlistNameExists(playlistId, name)
                    && !originalName.equals(name)) {
                playlistSave.setText(R.string.create_playlist_overwrite_text);
            } else {
                playlistSave.setText(R.string.create_playlist_create_text);
            }
        }
    }
}
