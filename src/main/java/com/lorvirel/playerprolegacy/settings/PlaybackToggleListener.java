/*
 * Reads the new on/off value and either shows dialog 7 or forwards the value to the playback
 * service held in MusicUtils.service.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Toggles the playback service's headset button handling, unless turning it off conflicts with
 * the Android lockscreen option.
 */
final class PlaybackToggleListener implements Preference.OnPreferenceChangeListener {
   final PlayerProSettingsActivity activity;

   PlaybackToggleListener(PlayerProSettingsActivity activity) {
      this.activity = activity;
   }

   public final boolean onPreferenceChange(Preference p, Object newValue) {
      boolean value = ((Boolean)newValue).booleanValue();
      // The lockscreen setting is checked only when turning the option off. The method still
      // returns true, so the stored value changes even while the dialog is up.
      if(!value && this.activity.settingsStore.isLockscreenAndroid()) {
         this.activity.showDialog(7);
      } else {
         IMediaPlaybackService service = MusicUtils.service;
         if(service != null) {
            // A null service skips the call and remote failures are ignored, so the setting is
            // saved without reaching the player.
            try {
               if(!value) {
                  service.disableHeadset();
               } else {
                  service.enableHeadset();
               }
            } catch (Exception e) {}
         }
      }

      return true;
   }
}
