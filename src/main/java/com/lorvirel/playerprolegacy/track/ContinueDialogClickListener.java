/*
 * Dialog button handler that stores the save-warning preference taken from the checkbox and then
 * saves the lyrics through the activity.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ContinueDialogClickListener implements DialogInterface.OnClickListener {

    final SearchLyricsActivity activity;
    final CheckBox checkBox;

    ContinueDialogClickListener(SearchLyricsActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is the negation of the checkbox, so ticking the box turns the warning
        // off.
        activity.prefs.setLyricsSaveWarning(!checkBox.isChecked());
        activity.saveLyrics();
    }
}
