/*
 * Runs on a worker looper and takes album-art requests as Intents carried in Message.obj. For each
 * one it finds and saves the art, and on success it evicts the cached entries for that album id
 * and rebroadcasts the request. The album id is then removed from the service's in-progress set
 * whether or not the lookup worked, and the service is asked to schedule its idle stop.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class AlbumArtHandler extends Handler {
  final ArtworkService service;

  public AlbumArtHandler(ArtworkService artworkService, Looper looper) {
    super(looper);
    service = artworkService;
  }

  @Override
  public final void handleMessage(Message msg) {
    Intent intent = (Intent) msg.obj;
    String album = intent.getStringExtra("album");
    // -1 stands for a request with no album id; such a request is still looked up and its -1 is
    // removed from the set below.
    long albumid = intent.getLongExtra("albumid", -1L);

    Context context = service.getApplicationContext();
    String artistName = intent.getStringExtra("artist");
    intent.getStringExtra("numtracks");
    intent.getStringExtra("firstyear");
    intent.getStringExtra("lastyear");
    boolean useInternet = intent.getBooleanExtra("internet", false);
    boolean success = AlbumArtHelper.findAndSaveAlbumArt(context, null, null,
        null, album, albumid, artistName, useInternet);
    if (success) {
      ArtworkCache.evictIdCaches(Long.valueOf(albumid));
      Intent updateIntent = new Intent();
      // With flags 0, fillIn copies the action, data and extras into the empty intent but not the
      // component, so the broadcast reaches receivers by action and data.
      updateIntent.fillIn(intent, 0);
      service.sendBroadcast(updateIntent);
    }

    // Done loading album art. Remove album id from being processed
    service.albumIds.remove(Long.valueOf(albumid));
    service.scheduleIdleStop();
  }
}
