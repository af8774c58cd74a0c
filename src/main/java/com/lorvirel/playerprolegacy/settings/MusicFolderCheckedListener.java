/*
 * Keeps a music folder preference's checkbox state in sync with whether its folder list can be
 * used.
 */
package com.lorvirel.playerprolegacy.settings;

import android.widget.CompoundButton;

/* package */
final class MusicFolderCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MusicFolderPreference preference;

    /* package */
    MusicFolderCheckedListener(final MusicFolderPreference parent) {
        this.preference = parent;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Stores the state on the preference so it can read the choice later, and the list follows
        // it: checked enables, unchecked disables.
        this.preference.checkboxChecked = isChecked;
        if (this.preference.checkboxChecked) {
            this.preference.listView.setEnabled(true);
        } else {
            this.preference.listView.setEnabled(false);
        }
    }
}
