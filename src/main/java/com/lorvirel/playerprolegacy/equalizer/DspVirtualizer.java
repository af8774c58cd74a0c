/*
 * Keeps all of DspBassBoost's state and error handling and replaces only the three send methods
 * with the service's virtualizer calls. The base constructor already calls through these methods.
 * So the starting mode, and any reset to strength 0 and off, go to the virtualizer rather than the
 * bass boost.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.RemoteException;

import com.lorvirel.soundpack.SoundPackService;

/**
 * Virtualizer of the sound pack, with DspBassBoost's contract on the pack's virtualizer calls: the
 * mode (one of its getVirtualizerModes values) by setVirtualizerMode, on/off by
 * setVirtualizerEnabled, the strength by setVirtualizerStrength.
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
    service.setVirtualizerMode(mode);
  }

  @Override
  void sendStrength(short s) throws RemoteException {
    service.setVirtualizerStrength(s);
  }

  @Override
  void sendEnabled(boolean enable) throws RemoteException {
    service.setVirtualizerEnabled(enable);
  }
}
