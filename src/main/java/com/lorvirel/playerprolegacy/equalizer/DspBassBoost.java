/*
 * Keeps strength and on/off state in fields and forwards each change to the sound pack service
 * through three package-private send methods. A subclass overrides these methods to drive another
 * effect of the same service. A RemoteException is logged and swallowed, so the fields keep the
 * new value even when the service did not take it.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.soundpack.SoundPackService;

/**
 * Bass boost of the sound pack: the mode (one of the pack's getBassBoostModes values) goes to it
 * by setBassBoostMode, the on/off state by setBassBoostEnabled and the strength 0..1000 by
 * setBassBoostStrength.
 */
public class DspBassBoost extends EqualizerPreset {

  final SoundPackService service;
  private short strength;
  private boolean enabled;

  public DspBassBoost(SoundPackService service, String mode, String serialized) {
    this.service = service;
    // This already dispatches to any overriding send method, so a subclass's service calls run
    // inside this base constructor.
    setPreset(mode);
    // Only a false result from deserialize resets to strength 0 and off, and each is also sent to
    // the service.
    if (!super.deserialize(serialized)) {
      setStrength((short) 0);
      setEnabled(false);
    }
  }

  @Override
  public String getName() {
    return "BassBoost";
  }

  @Override
  public final void setPreset(String mode) {
    try {
      sendMode(mode);
    } catch (RemoteException e) {
      Log.e(getName(), "setPreset(..) failed: ", e);
    }
  }

  @Override
  public final short getStrength() {
    return strength;
  }

  @Override
  public final void setStrength(short s) {
    // Stored before the send, so getStrength returns the new value even if the remote call fails.
    strength = s;
    try {
      sendStrength(s);
    } catch (RemoteException e) {
      Log.e(getName(), "setStrength(..) failed: ", e);
    }
  }

  @Override
  public final boolean isEnabled() {
    return enabled;
  }

  @Override
  public final void setEnabled(boolean enable) {
    enabled = enable;
    try {
      sendEnabled(enable);
    } catch (RemoteException e) {
      Log.e(getName(), "setEnabled(..) failed: ", e);
    }
  }

  /**
   * The effect lives in the sound pack, which ends it with its own service; nothing is held here.
   */
  @Override
  public final void release() {}

  void sendMode(String mode) throws RemoteException {
    service.setBassBoostMode(mode);
  }

  void sendStrength(short s) throws RemoteException {
    service.setBassBoostStrength(s);
  }

  void sendEnabled(boolean enable) throws RemoteException {
    service.setBassBoostEnabled(enable);
  }
}
