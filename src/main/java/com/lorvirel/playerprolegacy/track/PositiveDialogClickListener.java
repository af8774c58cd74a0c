/*
 * "Yes" handler for the lyrics-not-found dialog. It dismisses the dialog, and if the checkbox is
 * ticked it records "always search" and stops future prompts. It then starts a search through the
 * host.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

final class PositiveDialogClickListener implements DialogInterface.OnClickListener {

    final LyricsNotFoundDialogFragment dialog;
    final CheckBox checkBox;
    final PlayerProSettings settings;
    final LyricsDialogHost callback;

    PositiveDialogClickListener(LyricsNotFoundDialogFragment dialog, CheckBox checkBox, PlayerProSettings settings, LyricsDialogHost callback) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The parameter shadows the field, so this dismisses the DialogInterface given, not the
        // fragment.
        dialog.dismiss();
        if (checkBox.isChecked()) {
            settings.disableLyricsAskSearch();
            settings.setLyricsAlwaysSearch(true);
        }
        // The search runs whether or not the box is ticked, because the tick affects only future
        // prompts.
        callback.searchLyrics();
    }
}
