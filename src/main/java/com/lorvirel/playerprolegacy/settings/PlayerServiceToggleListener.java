/*
 * Handles turning a player service setting on or off. Depending on the license and the state
 * captured at construction, it either shows one of two activity dialogs or tells the bound
 * playback service to enable or disable itself.
 */
package com.lorvirel.playerprolegacy.settings;

import android.os.RemoteException;
import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

/* package */
final class PlayerServiceToggleListener implements Preference.OnPreferenceChangeListener {
    final PlayerProSettingsActivity activity;
    /**
     * State captured at construction; it does not follow later changes of the setting.
     */
    final boolean enabled;

    /* package */
    PlayerServiceToggleListener(final PlayerProSettingsActivity activity, final boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final boolean enable = ((Boolean)newValue).booleanValue();
        IMediaPlaybackService service;
        // Enabling without a license shows dialog 8 and leaves the service untouched.
        if (enable && !this.activity.settingsStore.isLicensed()) {
            this.activity.showDialog(8);
        } else if (!enable && this.enabled) {
            this.activity.showDialog(9);
        } else if ((service = MusicUtils.service) != null) {
            if (enable) {
                try {
                    service.enableService();
                } catch (final RemoteException ex) {
                    // do nothing
                }
            } else {
                try {
                    service.disableService();
                } catch (final RemoteException ex) {
                    // do nothing
                }
            }
        }
        // Returns true in every branch, so the new value is saved even when only a dialog was
        // shown.
        return true;
    }
}
