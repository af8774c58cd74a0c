/*
 * Dialog button handler that stores the save-warning preference taken from the checkbox and then
 * closes the activity without saving.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final SearchLyricsActivity activity;
    final CheckBox checkBox;

    ExitDialogClickListener(SearchLyricsActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is stored as the inverse of the checkbox, so a ticked box stops the
        // warning from showing again.
        activity.prefs.setLyricsSaveWarning(!checkBox.isChecked());
        activity.finish();
    }
}
