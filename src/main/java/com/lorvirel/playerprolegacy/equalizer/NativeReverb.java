/*
 * Holds one PresetReverb and the chosen preset number, which indexes the names from resources;
 * getStrength and getDefaultName both report that number. Construction parses the saved text and
 * falls back to preset 0 when it is missing, out of range or refused by the effect.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.util.Log;

import com.lorvirel.playerprolegacy.R;

/**
 * Environmental reverb on the output mix (android.media.audiofx.PresetReverb on session 0), which
 * players join as an auxiliary effect. The setting is the platform preset number, 0 (none) to 6
 * (plate), and is saved as that number.
 */
public final class NativeReverb implements SoundEffectController {

  private final PresetReverb effect;
  private final String[] names;
  private short preset;

  public NativeReverb(Context context, String saved) {
    names = context.getResources().getStringArray(R.array.reverb_presets);
    // Priority 0 on audio session 0, the output mix.
    effect = new PresetReverb(0, 0);
    short value = 0;
    try {
      value = Short.parseShort(saved);
    } catch (NumberFormatException e) {
      // null or unreadable: no reverb
    }
    // Range is checked against the names first: saved "9" with seven names goes straight to 0
    // without asking the effect.
    if (value < 0 || value >= names.length || !usePreset(value)) {
      usePreset((short) 0);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    try {
      effect.setEnabled(enabled);
    } catch (RuntimeException e) {
      Log.e("NativeReverb", "setEnabled(..) failed: ", e);
    }
  }

  @Override
  public short getStrength() {
    return preset;
  }

  @Override
  public boolean usePreset(short value) {
    try {
      effect.setPreset(value);
      // Changed only after setPreset succeeds, so on failure the previous number stays.
      preset = value;
      return true;
    } catch (RuntimeException e) {
      Log.e("NativeReverb", "setPreset(..) failed: ", e);
      return false;
    }
  }

  @Override
  public void attachToPlayer(MediaPlayer player) {
    player.attachAuxEffect(effect.getId());
    // A send level of 1.0 sends the player's full signal into the reverb.
    player.setAuxEffectSendLevel(1.0f);
  }

  @Override
  public String[] getSupportedTypes() {
    return names;
  }

  @Override
  public String getCurrentName() {
    return names[preset];
  }

  @Override
  public void release() {
    effect.release();
  }

  @Override
  public String getDefaultName() {
    return String.valueOf(preset);
  }
}
