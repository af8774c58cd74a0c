/*
 * Wraps the platform bass boost effect through reflection and keeps strength and enabled state in
 * fields, so they hold even before any platform object exists. The instance initializer resolves
 * the class named by getName() with its constructor and methods; if any lookup throws, the
 * constructor handle is nulled and no platform effect is ever created. setEnabled(true) creates
 * the effect and replays the stored strength, and release() frees it so a later enable builds a
 * new one.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Bass boost backed by android.media.audiofx.BassBoost, accessed via reflection. A subclass wraps
 * the platform effect of the same calls that its getName() names, as Virtualizer does.
 */
public class BassBoost extends EqualizerPreset {
  
  private short strength;
  private Object effect;
  private final int audioSession;
  private boolean enabled;
  
  private Constructor bassBoostCtor;
  private Method setEnabledMethod;
  private Method setStrengthMethod;
  private Method releaseMethod;
  
  {
    try {
      // getName() dispatches to the runtime class, so a subclass override changes which platform
      // class is resolved here.
      Class amClazz = Class.forName("android.media.audiofx." + getName());
      bassBoostCtor = amClazz.getDeclaredConstructor(Integer.TYPE, Integer.TYPE);
      setEnabledMethod = amClazz.getMethod("setEnabled", Boolean.TYPE);
      setStrengthMethod = amClazz.getDeclaredMethod("setStrength", Short.TYPE);
      releaseMethod = amClazz.getMethod("release");
    }
    catch(Throwable t) {
      Log.e(getName(), "Failed to init the effect: ", t); 
      bassBoostCtor = null;
    }
  }

  @Override
  public String getName() {
    return "BassBoost";
  }

  @Override
  public void setPreset(String name) {}

  public BassBoost(int audioSession, String name) {
    this.audioSession = audioSession;
    // If the serialized state can't be restored, the wrapper starts at strength 0 and disabled,
    // which allocates no platform effect.
    if(!super.deserialize(name)) {
      setStrength((short)0);
      setEnabled(false);
    }
  }

  @Override
  public final void setStrength(short s) {
    // When the method lookup failed, the strength is not even stored, so getStrength() keeps
    // returning 0.
    if(setStrengthMethod != null) {
      this.strength = s;
      if(effect != null) {
        try {
          setStrengthMethod.invoke(effect, strength);
        }
        catch(Exception e) {
          Log.e(getName(), "setStrength(..) failed: ", e);
        }
      }
    }
  }

  @Override
  public final void setEnabled(boolean enable) {
    if(setEnabledMethod != null) {
      this.enabled = enable;
      
      // The platform effect is created lazily on the first enable, so a disabled effect holds
      // no audio resources.
      if(enabled && bassBoostCtor != null && effect == null) {
        try {
          // The arguments are priority 0 and the session whose output the effect modifies.
          effect = bassBoostCtor.newInstance(0, audioSession);
        } catch (Exception e) {
          Log.e(getName(), "Failed to create the effect: ", e);
        }
        // Strength set while no effect existed was only stored, so it is pushed to the new object
        // here.
        setStrength(strength);
      }
      
      if(effect != null) {
        try {
          setEnabledMethod.invoke(effect, this.enabled);
        }
        catch(Exception e) {
          Log.e(getName(), "setEnabled(..) failed: ", e);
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
        Log.e(getName(), "release() failed: ", e);
      }
      // Cleared even if the release call threw, so the next enable builds a fresh effect.
      effect = null;
    }
  }

}
