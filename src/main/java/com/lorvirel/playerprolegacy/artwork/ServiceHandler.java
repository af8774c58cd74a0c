/*
 * Handler that, on any message, passes the service to ArtworkService.stopIfIdle; the message's
 * contents are ignored.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {
  final ArtworkService service;

  /**
   * Without a Looper argument, the handler binds to the looper of the thread that constructs it.
   */
  ServiceHandler(ArtworkService service) {
    this.service = service;
  }

  @Override
  public final void handleMessage(Message message) {
    ArtworkService.stopIfIdle(service);
  }
}
