/*
 * "No" handler for the lyrics-not-found dialog. It dismisses the dialog and, when the checkbox is
 * ticked, stops future prompts and turns automatic searching off.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

final class NegativeDialogClickListener implements DialogInterface.OnClickListener {

    final LyricsNotFoundDialogFragment dialog;
    final CheckBox checkBox;
    final PlayerProSettings settings;

    NegativeDialogClickListener(LyricsNotFoundDialogFragment dialog, CheckBox checkBox, PlayerProSettings settings) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The parameter shadows the field of the same name, so this dismisses the DialogInterface
        // passed in, not the fragment.
        dialog.dismiss();
        if (checkBox.isChecked()) {
            settings.disableLyricsAskSearch();
            settings.setLyricsAlwaysSearch(false);
        }
    }
}
