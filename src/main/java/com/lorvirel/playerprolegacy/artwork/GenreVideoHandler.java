/*
 * Worker-looper handler for two kinds of request that share one Intent shape. If a videoid extra
 * is present it checks for the video thumbnail; otherwise it fetches genre art by name. On success
 * it evicts the matching cache entries and rebroadcasts the request. The id then leaves its
 * in-progress set, videoIds or genreIds, in either case, and the idle stop is scheduled.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class GenreVideoHandler extends Handler {
  final ArtworkService service;

  public GenreVideoHandler(ArtworkService artworkService, Looper looper) {
    super(looper);
    service = artworkService;
  }

  @Override
  public final void handleMessage(Message msg) {
    Intent intent = (Intent) msg.obj;
    String genreName = intent.getStringExtra("genre");
    long genreId = intent.getLongExtra("genreid", -1L);
    long videoId = intent.getLongExtra("videoid", -1L);

    Context context = service.getApplicationContext();

    // videoid takes precedence; a request carrying both ids runs only the video branch.
    if (videoId != -1L) {
      boolean success = ArtworkHelper2.hasVideoThumbnail(context, videoId);
      if (success) {
        // Only the cache entry for the video id is evicted, and it is keyed by that id.
        ArtworkCache.evictFileHolder(Long.valueOf(videoId));
        Intent updateIntent = new Intent();
        updateIntent.fillIn(intent, 0);
        service.sendBroadcast(updateIntent);
      }

      // Done loading video art. Remove video id from being processed
      service.videoIds.remove(Long.valueOf(videoId));
    } else {
      // Genre art is looked up by name; genreId is used only for cache eviction and for the
      // in-progress set.
      boolean success = GenreArtwork.cacheGenreArtFromUrl(context, genreName);
      if (success) {
        ArtworkCache.evictGenreAndFolder(Long.valueOf(genreId));
        Intent updateIntent = new Intent();
        updateIntent.fillIn(intent, 0);
        service.sendBroadcast(updateIntent);
      }

      // Done loading genre art. Remove genre id from being processed
      service.genreIds.remove(Long.valueOf(genreId));
    }
    service.scheduleIdleStop();
  }
}
