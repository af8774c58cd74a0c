/*
 * Relays state changes from the sound pack service to the player handler. It sends message 1
 * carrying the boxed playing flag, then message 2, after taking the wake lock with a 30-second
 * timeout.
 */
package com.lorvirel.playerprolegacy;

import android.os.Message;

import com.lorvirel.soundpack.SoundPackListenerStub;

final class SoundPackCallback extends SoundPackListenerStub
{
  final SoundPackConnection connection;

  SoundPackCallback(SoundPackConnection connection)
  {
    this.connection = connection;
  }

  @Override
  public final void onStateChanged(boolean isPlaying)
  {
    this.connection.service.wakeLock.acquire(30000L);
    Message message = this.connection.service.playerHandler.obtainMessage(1);
    message.obj = isPlaying;
    this.connection.service.playerHandler.sendMessage(message);
    this.connection.service.playerHandler.sendEmptyMessage(2);
  }
}
