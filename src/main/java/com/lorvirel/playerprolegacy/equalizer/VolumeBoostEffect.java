/*
 * Reads and writes the music stream volume through AudioManager on every call instead of storing a
 * strength. The enabled flag and savedVolume let turning off mute the stream and turning on give
 * back the volume it had.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.Context;
import android.media.AudioManager;

/**
 * The volume knob: strength 0..1000 is the music stream's volume from silent to its maximum. It
 * acts on the device at once and is not saved with the effects.
 */
final class VolumeBoostEffect extends EqualizerPreset {

  private final AudioManager audioManager;
  private final int maxVolume;
  private boolean enabled;
  private int savedVolume;

  VolumeBoostEffect(Context context) {
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Starts enabled unless the stream is already silent.
    enabled = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
  }

  @Override
  public String getName() {
    return "VolumeBoost";
  }

  @Override
  public void setPreset(String name) {}

  @Override
  public short getStrength() {
    // Integer scaling: volume 7 of max 15 gives 7000 / 15 = 466.
    return (short) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1000 / maxVolume);
  }

  @Override
  public void setStrength(short strength) {
    // Rounds to the nearest step: 466 with max 15 gives (6990 + 500) / 1000 = 7. Flags 0 means no
    // volume UI is shown.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (strength * maxVolume + 500) / 1000, 0);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Off is silence; on brings back the volume the knob had set.
   */
  @Override
  public void setEnabled(boolean enable) {
    if (!enable) {
      // Saved only on the change from on to off, so a second off does not overwrite it with 0.
      if (enabled) {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      }
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    } else if (!enabled && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }
    enabled = enable;
  }

  @Override
  public void release() {}
}
