/*
 * Change listener for a boolean setting that sets the service's automatic crossfade time, using -1
 * for off and the stored auto crossfade time for on.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class PlayerModeToggleListener implements Preference.OnPreferenceChangeListener {
   final PlayerProSettingsActivity activity;

   PlayerModeToggleListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceChange(Preference p, Object newValue) {
      IMediaPlaybackService service = MusicUtils.service;

      try {
         if(service != null) {
            boolean value = ((Boolean)newValue).booleanValue();
            boolean onlyWhenShuffled = this.activity.settingsStore.isAutoCrossfadeShuffle();
            // This reduces to: off when the new value is false, or when the shuffle-only option is
            // set and shuffle mode is 0. For example, value true, shuffle-only true and shuffle
            // mode 1 sends the stored time.
            if(!value || onlyWhenShuffled && (!onlyWhenShuffled || service.getShuffleMode() == 0)) {
               service.setAutoCrossfadeTime(-1);
            } else {
               int extent = this.activity.settingsStore.getAutoCrossfadeTime();
               service.setAutoCrossfadeTime(extent);
            }
         }
      } catch (Exception e) {}

      return true;
   }
}
