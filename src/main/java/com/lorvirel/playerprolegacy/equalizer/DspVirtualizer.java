package com.lorvirel.playerprolegacy.equalizer;

import android.os.RemoteException;

import com.lorvirel.soundpack.SoundPackService;

/**
 * Virtualizer of the sound pack, with DspBassBoost's contract on the pack's virtualizer calls: the
 * mode (one of its getPresetNames values) by removeSound, on/off by setMute, the strength by
 * setDelay.
 */
public final class DspVirtualizer extends DspBassBoost {

  public DspVirtualizer(SoundPackService service, String mode, String serialized) {
    super(service, mode, serialized);
  }

  @Override
  public String getName() {
    return "Virtualizer";
  }

  @Override
  void sendMode(String mode) throws RemoteException {
    service.removeSound(mode);
  }

  @Override
  void sendStrength(short s) throws RemoteException {
    service.setDelay(s);
  }

  @Override
  void sendEnabled(boolean enable) throws RemoteException {
    service.setMute(enable);
  }
}
