/*
 * Handles artist-art requests on a worker looper, where each Message.obj is an Intent naming an
 * artist and its id. On success it evicts the large and square cache entries for that id and
 * rebroadcasts the request. The id then leaves the service's artist set whatever the outcome, and
 * the idle stop is scheduled.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ArtistArtHandler extends Handler {
  final ArtworkService service;

  public ArtistArtHandler(ArtworkService artworkService, Looper looper) {
    super(looper);
    service = artworkService;
  }

  @Override
  public final void handleMessage(Message msg) {
    Intent intent = (Intent) msg.obj;
    String artist = intent.getStringExtra("artist");
    // -1 is the id used when the extra is missing.
    long artistId = intent.getLongExtra("artistid", -1L);
    Context context = service.getApplicationContext();
    boolean success = ArtworkHelper.loadArtistArt(context, artistId, artist);
    if (success) {
      ArtworkCache.evictLargeAndSquare(Long.valueOf(artistId));
      Intent updateIntent = new Intent();
      updateIntent.fillIn(intent, 0);
      service.sendBroadcast(updateIntent);
    }

    // Done loading artist art. Remove artist id from being processed
    service.artistIds.remove(Long.valueOf(artistId));
    service.scheduleIdleStop();
  }
}
