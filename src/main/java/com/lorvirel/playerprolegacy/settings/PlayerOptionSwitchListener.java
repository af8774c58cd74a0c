/*
 * Change listener that passes the new boolean value to the playback service's setPlayerSwitch.
 * With no bound service the call is skipped, remote errors are ignored, and the change is always
 * accepted.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class PlayerOptionSwitchListener implements Preference.OnPreferenceChangeListener {
   final PlayerProSettingsActivity activity;

   PlayerOptionSwitchListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceChange(Preference p, Object newValue) {
      IMediaPlaybackService service = MusicUtils.service;
      if(service != null) {
         boolean value = ((Boolean)newValue).booleanValue();

         try {
            service.setPlayerSwitch(value);
         } catch (Exception e) {}
      }

      return true;
   }
}
