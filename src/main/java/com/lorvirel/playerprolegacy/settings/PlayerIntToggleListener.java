/*
 * Change listener for a boolean setting that sends the service a manual crossfade time: the stored
 * manual time when switched on, -1 when switched off.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class PlayerIntToggleListener implements Preference.OnPreferenceChangeListener {
   final PlayerProSettingsActivity activity;

   PlayerIntToggleListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceChange(Preference p, Object newValue) {
      IMediaPlaybackService service = MusicUtils.service;
      // With no bound service nothing is sent, but the change is still accepted by returning true.
      if(service != null) {
         int value = ((Boolean)newValue).booleanValue()?this.activity.settingsStore.getManualCrossfadeTime():-1;

         try {
            service.setManualCrossfadeTime(value);
         } catch (Exception e) {}
      }

      return true;
   }
}
