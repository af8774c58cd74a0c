/*
 * Loads one artwork bitmap at a time on a low-priority worker thread and posts each result to a
 * Handler as message 521452. enqueue puts requests on a blocking queue; run drains that queue and
 * keeps only the newest request. It skips the load when that request matches the last result, and
 * otherwise calls loadArtworkScaled. loadArtworkScaled tries an internet image found by artist
 * name, then album art, then the artist image, and finally the skin's unknown-album image. start
 * creates the thread at most once, stop sets cancelled and interrupts it, and currentResult is
 * read and written only inside run.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class ArtworkLoader implements Runnable
{

    /**
     * thumbSize is computed once here and used as the size for every load made by the worker.
     */
    public ArtworkLoader(Context context, SkinHelper wallpaperImageHelper, String s, Handler handler)
    {
        cancelled = false;
        this.handler = handler;
        this.context = context;
        defaultSource = wallpaperImageHelper;
        threadName = s;
        thumbSize = ArtworkHelper2.getThumbnailSize(context);
        requests = new LinkedBlockingQueue();
        pendingRequests = new ArrayList();
    }

    /**
     * Synchronous load with size -1, so a size is looked up only when the internet branch runs
     * with no imageSize set.
     */
    public static ArtworkLoadResult loadArtwork(Context context, SkinHelper wallpaperImageHelper, ArtworkSource artworkSource)
    {
        return loadArtworkScaled(context, wallpaperImageHelper, artworkSource, -1);
    }

    /**
     * size matters only in the internet branch when imageSize is not positive; every other lookup
     * uses imageSize when it is positive and an unsized variant otherwise.
     */
    private static ArtworkLoadResult loadArtworkScaled(Context context, SkinHelper wallpaperImageHelper, ArtworkSource artworkSource, int size)
    {
        boolean albumArtFound = false;
        boolean artistArtFound = false;
        Bitmap bitmap = null;
        // The internet and album lookups run only for a positive album id.
        if (artworkSource.albumId > 0L)
        {
            if (artworkSource.internet && artworkSource.artistName != null)
            {
                if (artworkSource.imageSize > 0)
                    bitmap = ArtworkRetriever.loadBitmap(context, artworkSource.artistName, artworkSource.imageSize, artworkSource.imageSize);
                else
                {
                    // For example, loadArtwork passes -1, so the thumbnail size from
                    // ArtworkHelper2 is used for both width and height.
                    if (size <= 0)
                        size = ArtworkHelper2.getThumbnailSize(context);
                    bitmap = ArtworkRetriever.loadBitmapScaled(context, artworkSource.artistName, size, size, false);
                }
            }
            // Falls back to the album art helper when the internet lookup was not tried or
            // returned nothing.
            if (bitmap == null)
                if (artworkSource.imageSize > 0)
                    bitmap = AlbumArtHelper.getAlbumArtSized(context, artworkSource.artistName, Long.valueOf(artworkSource.albumId), artworkSource.imageSize, artworkSource.imageSize);
                else
                    bitmap = AlbumArtHelper.getAlbumArtForAlbum(context, artworkSource.artistName, Long.valueOf(artworkSource.albumId));
            // albumArtFound is set for a bitmap from the internet branch as well as for one from
            // album art.
            if (bitmap != null)
                albumArtFound = true;
        }
        // The artist image is tried only when nothing was found yet and the artist id is not the
        // -1 marker.
        if (bitmap == null && artworkSource.artistId != -1L)
        {
            if (artworkSource.imageSize > 0)
                bitmap = ArtworkHelper.getArtistBitmap(Long.valueOf(artworkSource.artistId), artworkSource.albumName, ImageSize.LARGE, artworkSource.imageSize, artworkSource.imageSize);
            else
                bitmap = ArtworkHelper.getArtistBitmapUnsized(Long.valueOf(artworkSource.artistId), artworkSource.albumName, ImageSize.LARGE);
            if (bitmap != null)
                artistArtFound = true;
        }
        // The skin's unknown-album image is the last resort, and both found flags stay false so
        // callers can tell it is the default.
        if (bitmap == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (artworkSource.imageSize > 0)
            {
                InputStream inputstream = null;
                try
                {
                    inputstream = wallpaperImageHelper.openUnknownAlbumStream();
                    bitmap = BitmapHelper.decodeStream(inputstream, artworkSource.imageSize, artworkSource.imageSize, options);
                } catch (Throwable throwable)
                {
                    Log.e("AlbumArtHelper", "Failed to load default artwork: ", throwable);
                } finally
                {
                    // Close failures are ignored so that a decoded bitmap is still returned.
                    if (inputstream != null)
                    {
                        try
                        {
                            inputstream.close();
                        } catch (Exception e)
                        {
                        }
                    }
                }
            } else
            {
                InputStream inputstream1 = null;
                try
                {
                    inputstream1 = wallpaperImageHelper.openUnknownAlbumStream();
                    bitmap = BitmapFactory.decodeStream(inputstream1, null, options);
                } catch (Throwable throwable1)
                {
                    Log.e("AlbumArtHelper", "Failed to load default artwork: ", throwable1);
                } finally
                {
                    if (inputstream1 != null)
                    {
                        try
                        {
                            inputstream1.close();
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
        // bitmap can still be null if the default image also failed to load.
        return new ArtworkLoadResult(artworkSource, bitmap, albumArtFound, artistArtFound);
    }

    /**
     * Synchronized with stop; a thread is created only once and never after stop, and priority 1
     * is Thread.MIN_PRIORITY.
     */
    public final synchronized void start()
    {
        if (!cancelled && thread == null)
        {
            thread = new Thread(this, threadName);
            thread.setPriority(1);
            thread.start();
        }
    }

    /**
     * The queue is unbounded, so add never blocks and can be called from any thread.
     */
    public final void enqueue(ArtworkSource artworkSource)
    {
        requests.add(artworkSource);
    }

    /**
     * The interrupt wakes the worker from requests.take() so that it sees cancelled and leaves the
     * loop.
     */
    public final synchronized void stop()
    {
        cancelled = true;
        if (thread != null)
            thread.interrupt();
    }

    @Override
    public final void run()
    {
        // Holds the request taken at the end of the previous pass; it is null only on the first
        // pass.
        ArtworkSource request = null;
        do
        {
            if (cancelled)
                break;
            // The request taken last pass goes in before the drained ones, so any request queued
            // after it wins.
            if (request != null)
                pendingRequests.add(request);
            requests.drainTo(pendingRequests);
            boolean load = false;
            int i = pendingRequests.size();
            if (i > 0)
            {
                // only the most recent request is worth loading
                request = (ArtworkSource) pendingRequests.get(i - 1);
                pendingRequests.clear();
            }
            ArtworkLoadResult prevResult = currentResult;
            // On the first pass with an empty queue request is null, so nothing loads and the
            // worker waits in take().
            if (request != null)
                if (prevResult == null)
                {
                    load = true;
                } else
                {
                    ArtworkSource prevRequest = prevResult.source;
                    // The load is skipped only when all of these hold: the same album id, a
                    // request that is not remote, either no internet lookup or the same artist
                    // name as before, the same artist id whenever the previous result used artist
                    // art, and album art not marked missing. Example: two non-internet, non-remote
                    // requests for album 5 whose first result came from album art give no second
                    // load.
                    if ((!request.internet || prevRequest.artistName != null && prevRequest.artistName.equals(request.artistName)) && prevRequest.albumId == request.albumId && !request.remote && (!prevResult.artistFound || prevRequest.artistId == request.artistId) && !AlbumArtHelper.hasNoAlbumArt(request.artistName, Long.valueOf(request.albumId)))
                        load = false;
                    else
                        load = true;
                }
            if (load)
            {
                currentResult = loadArtworkScaled(context, defaultSource, request, thumbSize);
                // Drops any older result not yet delivered, so the handler only sees the latest
                // one.
                handler.removeMessages(521452);
                Message message = handler.obtainMessage(521452, currentResult);
                handler.sendMessage(message);
            }
            try
            {
                // Blocks until the next request. After an interrupt, request keeps its old value
                // and the loop head checks cancelled.
                request = (ArtworkSource)requests.take();
            } catch (InterruptedException ignored)
            {
            }
        } while (true);
    }

    /**
     * Written by stop on the caller's thread and read by the worker, hence volatile.
     */
    private volatile boolean cancelled;
    private final Context context;
    private final SkinHelper defaultSource;
    private final Handler handler;
    /**
     * Scratch list for drainTo that only the worker thread touches.
     */
    private final List pendingRequests;
    private final LinkedBlockingQueue requests;
    private final String threadName;
    private final int thumbSize;
    private Thread thread;
    /**
     * The last loaded result, which the skip test compares the next request against.
     */
    private ArtworkLoadResult currentResult;
}
