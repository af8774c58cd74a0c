/*
 * Reacts to the lockscreen setting being toggled by turning the lock screen manager on or off. It
 * also enables the dependent lock preference only when both this setting and the play preference
 * are on.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.lockscreen.LockScreenManager;

/* package */
final class LockscreenPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final PlayerProSettingsActivity activity;

    final CheckBoxPreference playPreference;

    final CheckBoxPreference lockPreference;

    /* package */
    LockscreenPreferenceChangeListener(final PlayerProSettingsActivity activity,
            final CheckBoxPreference playPreference, final CheckBoxPreference lockPreference) {
        this.activity = activity;
        this.playPreference = playPreference;
        this.lockPreference = lockPreference;
    }

    @Override
    public final boolean onPreferenceChange(final Preference p, final Object newvalue) {
        // Activation needs both the new value on and lockscreen support; every other case,
        // including on but unsupported, deactivates.
        if ((Boolean)newvalue && MediaPlaybackService.lockscreenSupported) {
            LockScreenManager.getInstance(activity).activate();
        } else {
            LockScreenManager.getInstance(activity).deactivate();
        }
        // The lock preference is enabled only if the new value is on and the play preference is
        // checked; otherwise it is disabled.
        if ((Boolean)newvalue && playPreference.isChecked()) {
            this.lockPreference.setEnabled(true);
        } else {
            this.lockPreference.setEnabled(false);
        }
        // Returning true lets the new value be saved even when the lock screen could not be
        // activated.
        return true;
    }
}
