/*
 * When the local MediaPlayer finishes a track, marks the connection completed and notifies the
 * player handler. Message 1 is sent only if a track was prepared; message 2 is always sent.
 */
package com.lorvirel.playerprolegacy;

import android.media.MediaPlayer;

final class CompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final SoundPackConnection service;

  CompletionListener(SoundPackConnection paramSoundPackConnection)
  {
    this.service = paramSoundPackConnection;
  }

  @Override
  public final void onCompletion(MediaPlayer paramMediaPlayer)
  {
    this.service.completed = true;
    // The wake lock is taken with a 30-second timeout before the messages are queued, so it ends
    // by itself if nothing releases it.
    this.service.service.wakeLock.acquire(30000L);

    if (this.service.prepared)
      this.service.service.playerHandler.sendEmptyMessage(1);
    this.service.service.playerHandler.sendEmptyMessage(2);
  }
}
