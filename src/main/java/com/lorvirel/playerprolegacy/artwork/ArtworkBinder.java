/*
 * Binder handed to in-process clients; it exposes the ArtworkService instance so a bound
 * connection can call it directly.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.Binder;

public final class ArtworkBinder extends Binder {
  final ArtworkService service;

  public ArtworkBinder(ArtworkService artworkService) {
    service = artworkService;
  }
}
