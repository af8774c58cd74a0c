/*
 * Prefetches album art on a background thread for a window of rows around the grid position.
 * Callers feed it through setCursor and setPosition, which put work items on a queue. run consumes
 * those items, sweeps outward from the position asking ArtworkCache for each album's bitmap, and
 * dispatches an ALBUM_ART_UPDATE intent when none loads. The id array is touched only by the
 * worker thread, while total and lastPosition are only used by the calling thread. stop ends the
 * loop, after which the worker releases its service connection.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;

import java.util.concurrent.LinkedBlockingQueue;

final class AlbumArtPrefetcher implements Runnable {

    private final Context context;
    private final int thumbSize;
    private final int windowSize;
    private final boolean useInternet;
    private final Thread thread;
    private final LinkedBlockingQueue queue;
    private final BitmapFactory.Options decodeOptions;
    private final ArtworkServiceConnection artCache;
    private volatile boolean stopped;
    private int lastPosition;
    private int total;
    private long[] ids;
    private int idCount;

    public AlbumArtPrefetcher(Context context, String s, int thumbSize, boolean useInternet) {
        this.context = context;
        stopped = false;
        lastPosition = -1;
        total = -1;
        queue = new LinkedBlockingQueue();
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTempStorage = new byte[32768];
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.thumbSize = thumbSize;
        // The window is how many thumbnails of thumbSize squared times four fit in the cache
        // limit, clamped to 12..20; e.g. a limit of 4,000,000 with thumbSize 100 gives 100, which
        // is clamped to 20.
        int cacheLimit = (int) (ArtworkCache.getCacheLimit() / (thumbSize * thumbSize * 4));
        if (cacheLimit < 12) {
            cacheLimit = 12;
        } else if (cacheLimit > 20) {
            cacheLimit = 20;
        }

        windowSize = cacheLimit;
        this.useInternet = useInternet;
        artCache = new ArtworkServiceConnection();
        thread = new Thread(this, s);
        thread.start();
    }

    /**
     * Out-of-range positions are ignored; before the first id list arrives idCount is zero, so
     * every call returns at once without touching ids. The decoded bitmap only decides whether an
     * update intent is sent.
     */
    private void requestArt(int position) {
        if (position < 0 || position >= idCount)
            return;

        boolean useDefault = true;
        Bitmap bitmap = ArtworkCache.loadBitmapById(context, ids[position],
                thumbSize, thumbSize, decodeOptions);
        if (bitmap != null)
            useDefault = false;
        if (useDefault) {
            Intent intent = new Intent();
            intent.setAction("ALBUM_ART_UPDATE");
            intent.putExtra("albumid", ids[position]);
            intent.putExtra("internet", useInternet);
            artCache.dispatch(context, intent);
        }
    }

    /**
     * The flag is set before the interrupt so that a worker blocked in queue.take wakes up and
     * sees it.
     */
    public final void stop() {
        stopped = true;
        thread.interrupt();
    }

    public final void setPosition(int position) {
        // Clamps the center so the window stays inside the list; with total 100 and window 20,
        // position 90 becomes 80 and 5 becomes 20, while lists no longer than the window always
        // use 0.
        if (total <= windowSize) {
            position = 0;
        } else {
            if (position > total - windowSize)
                position = total - windowSize;
            if (position < windowSize)
                position = windowSize;
        }
        // Only a changed center is queued, so repeated scroll callbacks with the same clamped
        // value start no new sweep.
        if (position != lastPosition) {
            queue.add(new AlbumWorkItem(1, position));
            lastPosition = position;
        }
    }

    /**
     * Copies column 0 of every row into a new array and hands it to the worker; the cursor is left
     * after its last row, and a null cursor is ignored.
     */
    public final void setCursor(Cursor cursor) {
        if (cursor != null) {
            total = cursor.getCount();
            // lastPosition takes the same starting center the worker picks for a new id list, so a
            // following setPosition with that value is not queued.
            if (total > windowSize)
                lastPosition = windowSize;
            else
                lastPosition = 0;
            long newIds[] = new long[total];
            if (cursor.moveToFirst()) {
                int counter = 0;
                do {
                    int curCounter = counter++;
                    newIds[curCounter] = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            queue.add(new AlbumWorkItem(0, newIds));
        }
    }

    @Override
    public final void run() {
        int position;
        int windowIteration;
        AlbumWorkItem workItem;
        position = -1;
        windowIteration = windowSize;
        workItem = null;
        // Each pass takes at most one queued item without blocking, so a newer item cuts into a
        // running sweep after at most two more offsets.
        while (!stopped) {
            if (workItem == null)
                workItem = (AlbumWorkItem) queue.poll();
            if (workItem != null) {
                switch (workItem.type) {
                    case 0:
                        ids = (long[]) workItem.payload;
                        idCount = ids.length;
                        if (idCount > windowSize) {
                            position = windowSize;
                        } else {
                            position = 0;
                        }
                        windowIteration = 0;
                        break;
                    case 1:
                        position = ((Integer) workItem.payload).intValue();
                        windowIteration = 0;
                        break;
                }
                workItem = null;
            }
            // A sweep covers offsets 0 to windowSize-1, and at offset 0 both calls request the
            // same row. Because position starts at -1 and the iteration count at windowSize, the
            // worker blocks until its first item.
            if (position >= 0 && windowIteration < windowSize) {
                // Request art on both sides of the position, two steps per pass
                for (int j = 2; j > 0; j--) {
                    requestArt(position - windowIteration);
                    requestArt(position + windowIteration);
                    windowIteration++;
                }
            } else {
                // Blocks only when idle; an interrupt from stop leaves workItem null and the loop
                // then exits on the flag.
                try {
                    workItem = (AlbumWorkItem) queue.take();
                } catch (InterruptedException ex) {
                    // All ok
                }
            }
        }

        artCache.release(context);
    }
}
