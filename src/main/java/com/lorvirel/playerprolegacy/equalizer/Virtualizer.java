/*
 * Changes only the reported name; construction from a session and name, and all effect behavior,
 * come from BassBoost.
 */
package com.lorvirel.playerprolegacy.equalizer;

/**
 * Virtualizer backed by android.media.audiofx.Virtualizer, accessed via reflection as BassBoost does.
 */
public final class Virtualizer extends BassBoost {

  public Virtualizer(int audioSession, String name) {
    super(audioSession, name);
  }

  @Override
  public String getName() {
    return "Virtualizer";
  }
}
