package com.lorvirel.playerprolegacy;

import android.os.Message;

import com.lorvirel.soundpack.SoundPackListenerStub;

final class SoundPackCallback extends SoundPackListenerStub
{
  final SoundPackConnection service;

  SoundPackCallback(SoundPackConnection paramSoundPackConnection)
  {
    this.service = paramSoundPackConnection;
  }

  @Override
  public final void onStateChanged(boolean paramBoolean)
  {
    // A 30-second wake lock keeps the device awake while the handler processes the state change.
    this.service.service.wakeLock.acquire(30000L);
    Message localMessage = this.service.service.playerHandler.obtainMessage(1);
    localMessage.obj = paramBoolean;
    this.service.service.playerHandler.sendMessage(localMessage);
    // Message 1 carries the new state, and message 2 follows it.
    this.service.service.playerHandler.sendEmptyMessage(2);
  }
}
