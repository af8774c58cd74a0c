/*
 * Prefetches artist artwork around a scroll position on a thread the constructor starts. Callers
 * post work through a queue: loadCursor sends the ids and names copied from a cursor,
 * requestPosition sends a clamped position, and run applies each and decodes bitmaps outward from
 * the position via ArtworkCache. When a bitmap is missing and fetchMissing is set, an
 * ARTIST_ART_UPDATE intent with the name and id goes out through the notifier. stop ends the loop,
 * after which the notifier is released.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;

import java.util.concurrent.LinkedBlockingQueue;

final class ArtistArtLoader implements Runnable {

    private final Context context;
    private final ArtworkServiceConnection artworkNotifier;
    private final int window;
    private final int artSize;
    private final BitmapFactory.Options options;
    private final LinkedBlockingQueue queue;
    private final Thread thread;
    private final boolean fetchMissing;
    private volatile boolean stopped;
    /**
     * totalCount and currentPosition are used on the calling thread; loadedCount, ids and names
     * are written and read only on the loader thread.
     */
    private int totalCount;
    private int currentPosition;
    private int loadedCount;
    private long[] ids;
    private String[] names;

    public ArtistArtLoader(Context context, String threadName, int artSize, boolean fetchMissing) {
        this.context = context;
        stopped = false;
        currentPosition = -1;
        totalCount = -1;
        queue = new LinkedBlockingQueue();
        options = new BitmapFactory.Options();
        options.inTempStorage = new byte[32768];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.artSize = artSize;
        // The window is how many art-sized images at 4 bytes a pixel fit in the cache limit,
        // clamped to 12..20; e.g. a limit of 4,194,304 with artSize 100 gives 4,194,304 / 40,000 =
        // 104, cut to 20, while artSize 400 gives 6, raised to 12.
        int w = (int) (ArtworkCache.getCacheLimit() / (artSize * artSize * 4));
        if (w < 6*2) {
            w = 6*2;
        } else if (w > 10*2) {
            w = 10*2;
        }
        window = w;
        this.fetchMissing = fetchMissing;

        artworkNotifier = new ArtworkServiceConnection();
        thread = new Thread(this, threadName);
        thread.start();
    }

    private void prefetchArtwork(int i) {
        if (i >= 0 && i < loadedCount) {
            // if not in cache, fetch from artistId.
            if (ArtworkCache.loadLargeBitmap(Long.valueOf(ids[i]), names[i], artSize, artSize, options) == null &&
                    fetchMissing) {
                Intent intent = new Intent();
                intent.setAction("ARTIST_ART_UPDATE");
                intent.putExtra("artist", names[i]);
                intent.putExtra("artistid", ids[i]);
                artworkNotifier.dispatch(context, intent);
            }
        }
    }

    public final void stop() {
        this.stopped = true;
        thread.interrupt();
    }

    /**
     * Positions clamp to [window, totalCount - window] with the lower bound applied last, so with
     * 30 items and window 20 every request becomes 20; lists no longer than window always use 0.
     * Repeating the last queued position queues nothing.
     */
    public final void requestPosition(int position) {
        if (totalCount > window) {
            if (position > totalCount - window) {
                position = totalCount - window;
            }
            if (position < window) {
                position = window;
            }
        } else {
            position = 0;
        }
        if (position != currentPosition) {
            queue.add(new PendingRequest(Integer.valueOf(position)));
            currentPosition = position;
        }
    }

    /**
     * Column 0 is read as the id and column 1 as the name; an empty cursor queues empty arrays and
     * null is ignored. currentPosition is set to the same start that run will pick.
     */
    public final void loadCursor(Cursor cursor) {
        if (cursor != null) {
            totalCount = cursor.getCount();
            if (totalCount > window) {
                currentPosition = window;
            } else {
                currentPosition = 0;
            }
            long[] artItemIds = new long[totalCount];
            String[] names = new String[totalCount];
            int index = 0;
            if (cursor.moveToFirst()) {
                do {
                    artItemIds[index] = cursor.getLong(0);
                    names[index] = cursor.getString(1);
                    index++;
                } while (cursor.moveToNext());
            }
            queue.add(new PendingRequest(artItemIds, names));
        }
    }

    @Override
    public final void run() {
        PendingRequest request = null;
        int position = -1;
        // Starting pass at window keeps the loop blocked on the queue until the first request
        // arrives.
        int pass = window;
        while (!stopped) {
            if (request == null) {
                request = (PendingRequest)queue.poll();
            }
            if (request != null) {
                switch (request.type) {
                case 0:
                    ids = (long[]) request.first;
                    names = (String[]) request.second;
                    loadedCount = ids.length;
                    if (loadedCount > window) {
                        position = window;
                    } else {
                        position = 0;
                    }
                    pass = 0;
                    break;
                case 1:
                    position = ((Integer)request.first).intValue();
                    pass = 0;
                    break;
                }
                request = null;
            }
            // Blocks once the sweep is finished or no data is loaded; the interrupt from stop
            // breaks take, and the swallowed exception lets the stopped check end the loop.
            if (position < 0 || pass >= window) {
                try {
                    request = (PendingRequest)queue.take();
                } catch (InterruptedException ex) {
                    // ignore;
                }
            } else {
                // Each turn loads two steps outward and then polls the queue again, so new work
                // restarts the sweep promptly. With position 20 and window 20 it loads 20 twice,
                // then 19, 21, 18, 22 and so on down to 1 and 39, stopping when pass reaches 20.
                for (int direction = 2; direction > 0; direction--, pass++) {
                    prefetchArtwork(position - pass);
                    prefetchArtwork(position + pass);
                }
            }
        }
        artworkNotifier.release(context);
    }

}
