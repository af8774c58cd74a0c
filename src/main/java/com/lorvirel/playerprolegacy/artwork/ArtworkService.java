/*
 * Queues artwork requests on three low-priority looper threads: one for albums, one for artists,
 * and one shared by genres and videos. handleIntent sorts each incoming intent by action. It
 * enqueues it only if its id is not already in that kind's synchronized id set, so repeat requests
 * for a queued id are dropped. A 15-second idle message can be restarted with scheduleIdleStop,
 * and stopIfIdle stops the service once no worker has a pending request. Requests come from start
 * commands or through the binder; onDestroy blocks new ones, drops queued ones and quits the
 * workers.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ArtworkService extends Service {
    private final Binder binder = new ArtworkBinder(this);
    /**
     * Carries the delayed idle message, with what code 0, on the thread that created the service.
     */
    private Handler idleHandler = new ServiceHandler(this);
    private LooperThread albumWorker;
    AlbumArtHandler albumHandler;
    /**
     * Album ids already queued. It is synchronized because the main thread and a worker can both
     * touch it.
     */
    Set albumIds;

    private LooperThread artistWorker;
    ArtistArtHandler artistHandler;
    Set artistIds;

    private LooperThread otherWorker;
    GenreVideoHandler otherHandler;
    Set genreIds;
    Set videoIds;

    /**
     * Set in onDestroy. After that, handleIntent ignores requests and stopIfIdle does nothing.
     */
    boolean stopping;

    final void scheduleIdleStop() {
        // Removing the pending message first keeps only one countdown, so each call restarts the
        // full 15 seconds.
        idleHandler.removeMessages(0);
        idleHandler.sendEmptyMessageDelayed(0, 15000);
    }

    // Stops the service once none of the workers has pending requests.
    static void stopIfIdle(ArtworkService service) {
        // Only messages with what code 0, the code handleIntent uses for requests, count as
        // pending work.
        if (!service.stopping && !service.albumHandler.hasMessages(0) && !service.artistHandler.hasMessages(0)
                && !service.otherHandler.hasMessages(0)) {
            service.stopSelf();
        }
    }

    public final void handleIntent(Intent intent) {
        // A sticky restart can deliver a null intent, which is ignored.
        if (stopping || intent == null) {
            // Do nothing
        } else {
            String action = intent.getAction();
            Long key;
            if ("ALBUM_ART_UPDATE".equals(action)) {
                // A missing id gives -1, so all such requests share one slot. A false return from
                // add means that id is already queued.
                key = intent.getLongExtra("albumid", -1);
                if (albumIds.add(key)) {
                    albumHandler.obtainMessage(0, intent).sendToTarget();
                }
            } else if ("ARTIST_ART_LOAD".equals(action) ||
                    "ARTIST_ART_UPDATE".equals(action)) {
                key = intent.getLongExtra("artistid", -1);
                if (artistIds.add(key)) {
                    artistHandler.obtainMessage(0, intent).sendToTarget();
                }
            } else if ("GENRE_ART_UPDATE".equals(action)) {
                key = intent.getLongExtra("genreid", -1);
                if (genreIds.add(key)) {
                    otherHandler.obtainMessage(0, intent).sendToTarget();
                }
            } else if ("VIDEO_ART_UPDATE".equals(action)) {
                key = intent.getLongExtra("videoid", -1);
                if (videoIds.add(key)) {
                    otherHandler.obtainMessage(0, intent).sendToTarget();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        stopping = false;
        albumWorker = new LooperThread("album art worker");
        albumWorker.setPriority(Thread.MIN_PRIORITY);
        // Each worker is started before its looper is requested for the handler.
        albumWorker.start();
        albumHandler = new AlbumArtHandler(this, albumWorker.getLooper());
        albumIds = Collections.synchronizedSet(new HashSet());

        artistWorker = new LooperThread("artist art worker");
        artistWorker.setPriority(Thread.MIN_PRIORITY);
        artistWorker.start();
        artistHandler = new ArtistArtHandler(this, artistWorker.getLooper());
        artistIds = Collections.synchronizedSet(new HashSet());

        otherWorker = new LooperThread("other art worker");
        otherWorker.setPriority(Thread.MIN_PRIORITY);
        otherWorker.start();
        otherHandler = new GenreVideoHandler(this, otherWorker.getLooper());
        genreIds = Collections.synchronizedSet(new HashSet());
        videoIds = Collections.synchronizedSet(new HashSet());

        // Starts the first idle countdown when the service is created.
        scheduleIdleStop();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopping = true;
        idleHandler.removeMessages(0);
        // Queued requests are dropped before the loopers are asked to quit.
        albumHandler.removeMessages(0);
        artistHandler.removeMessages(0);
        otherHandler.removeMessages(0);
        albumWorker.quitLooper();
        artistWorker.quitLooper();
        otherWorker.quitLooper();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Asks the system to recreate the service after it is killed, which can pass a null intent
        // to handleIntent.
        return START_STICKY;
    }
}
