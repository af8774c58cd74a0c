package com.lorvirel.playerprolegacy.equalizer;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Virtualizer backed by android.media.audiofx.Virtualizer, accessed via reflection.
 */
public final class Virtualizer extends EqualizerPreset {
  
  private short strength;
  private Object effect;
  private final int audioSession;
  private boolean enabled;
  
  private static Constructor virtualizerCtor;
  private static Method setEnabledMethod;
  private static Method setStrengthMethod;
  private static Method releaseMethod;
  
  static {
    try {
      Class amClazz = Class.forName("android.media.audiofx.Virtualizer");
      // The argument pair is priority then session; setEnabled creates the effect with priority 0.
      virtualizerCtor = amClazz.getDeclaredConstructor(Integer.TYPE, Integer.TYPE);
      setEnabledMethod = amClazz.getMethod("setEnabled", Boolean.TYPE);
      setStrengthMethod = amClazz.getDeclaredMethod("setStrength", Short.TYPE);
      releaseMethod = amClazz.getMethod("release");
    }
    catch(Throwable t) {
      Log.e("Virtualizer", "Failed to init virtualizer: ", t); 
      // If reflection fails partway, only the constructor is cleared; methods already found stay
      // set, but no effect can be created.
      virtualizerCtor = null;
    }
  }

  @Override
  public String getName() {
    return "Virtualizer";
  }

  @Override
  public void setPreset(String name) {}

  public Virtualizer(int audioSession, String name) {
    this.audioSession = audioSession;
    // When the stored string cannot be deserialized, the effect falls back to strength 0 and
    // disabled.
    if(!super.deserialize(name)) {
      setStrength((short)0);
      setEnabled(false);
    }
  }

  @Override
  public final void setStrength(short s) {
    if(setStrengthMethod != null) {
      // The strength is kept even while no effect exists, so that setEnabled can apply it once it
      // creates the effect.
      this.strength = s;
      if(effect != null) {
        try {
          setStrengthMethod.invoke(effect, strength);
        }
        catch(Exception e) {
          Log.e("Virtualizer", "setStrength(..) failed: ", e);
        }
      }
    }
  }

  @Override
  public final void setEnabled(boolean enable) {
    if(setEnabledMethod != null) {
      this.enabled = enable;
      
      // The platform effect is created lazily on the first enable, so a disabled virtualizer holds
      // no audio resources.
      if(enabled && virtualizerCtor != null && effect == null) {
        try {
          effect = virtualizerCtor.newInstance(0, audioSession);
        } catch (Exception e) {
          Log.e("Virtualizer", "Failed to create virtualizer: ", e);
        }
        // Applied right after creation because strengths set before this point were only stored
        // locally.
        setStrength(strength);
      }
      
      if(effect != null) {
        try {
          setEnabledMethod.invoke(effect, this.enabled);
        }
        catch(Exception e) {
          Log.e("Virtualizer", "setEnabled(..) failed: ", e);
        }
      }
    }
  }
  
  @Override
  public final short getStrength() {
    return strength;
  }
  
  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  @Override
  public final void release() {
    if(releaseMethod != null && effect != null) {
      try {
        releaseMethod.invoke(effect);
      }
      catch(Exception e) {
        Log.e("Virtualizer", "release() failed: ", e);
      }
      // The reference is cleared even when release throws, so a later enable creates a new effect.
      effect = null;
    }
  }

}
