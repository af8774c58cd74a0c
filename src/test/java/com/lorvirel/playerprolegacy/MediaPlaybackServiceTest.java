/*
 * Drives the playback service under Robolectric the way the app does. Three tracks are added to
 * the made media library, the service is created by a ServiceController and bound through
 * MusicUtils, and a receiver records every state broadcast. Tests act through the binder,
 * MusicUtils, broadcasts, headset key events and telephony state, then advance the main looper
 * with idle so timed work such as track ends and timers runs. The fields carry per-test state
 * shared by setUp, the helpers and tearDown. start must run before a test touches service, and
 * tearDown unbinds before it destroys.
 */
package com.lorvirel.playerprolegacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import host.media.MediaLibrary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The playback service driven as the app drives it: bound through MusicUtils, over made tracks. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every recorded state broadcast in arrival order, appended by the receiver registered in
     * setUp; lastBroadcast searches it from the end.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private ServiceController<MediaPlaybackService> controller;
    /**
     * Handle returned by MusicUtils.bindToService, needed to unbind both in tearDown and when a
     * test restarts the service.
     */
    private ContextHolder token;
    /**
     * Filled in by the connection callback, so it stays null until bind has let the looper deliver
     * onServiceConnected.
     */
    private IMediaPlaybackService service;
    private long[] tracks;

    @Before
    public void setUp() {
        // Track numbers 1 to 3 in one album, so the array holds the ids in play order: One, Two,
        // Three.
        tracks = new long[] {
                MediaLibrary.addTrack(app, "One", "Ana Reis", "Coastline", "Pop", 2011, 1),
                MediaLibrary.addTrack(app, "Two", "Ana Reis", "Coastline", "Pop", 2011, 2),
                MediaLibrary.addTrack(app, "Three", "Ana Reis", "Coastline", "Pop", 2011, 3) };
        IntentFilter filter = new IntentFilter();
        // Each short name gets the package prefix to form the full action; lastBroadcast builds
        // the same prefix, so the names must match the service's actions.
        for (String what : new String[] { "metachanged", "playstatechanged", "queuechanged",
                "shufflechanged", "repeatchanged" }) {
            filter.addAction("com.lorvirel.playerprolegacy." + what);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
        // The receiver is registered first so that no broadcast sent while the service starts is
        // lost.
        start();
    }

    private void start() {
        // create runs only onCreate; commands the service is started with later are run by
        // deliverStartedCommand.
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        // The lambda stores the binder in the field; the token is kept for unbinding.
        token = bind(app, controller.get(), bound -> service = bound);
    }

    /**
     * Answers binds with the created service, as the system does on the first bind, and binds it
     * through MusicUtils; connected is handed its binder once the service is ready.
     */
    public static ContextHolder bind(Application app, MediaPlaybackService created,
            Consumer<IMediaPlaybackService> connected) {
        // The shadow answers a bind for this component with the binder of the very instance the
        // controller holds, so controller.get() and service act on one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), created.onBind(new Intent()));
        ContextHolder token = MusicUtils.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface turns the raw binder into the IMediaPlaybackService the tests call.
                connected.accept(MediaPlaybackServiceStub.asInterface(binder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Runs the queued main-looper work, including onServiceConnected; without it connected
        // would not yet have been called when bind returns.
        idle(0);
        // Drops every startService intent recorded so far, so deliverStartedCommand later picks up
        // only one sent by a test's own action.
        shadowOf(app).clearStartedServices();
        return token;
    }

    @After
    public void tearDown() {
        // Unbind first, then destroy the service the controller created.
        MusicUtils.unbindFromService(token);
        controller.destroy();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task due in
        // that span; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent lastBroadcast(String what) {
        // Walks backwards so the most recent broadcast of that action wins.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals("com.lorvirel.playerprolegacy." + what)) {
                return broadcasts.get(i);
            }
        }
        // null when the action was never sent; a caller that reads an extra from it would then
        // fail.
        return null;
    }

    /** Runs the command that a receiver sent with startService, as the system would. */
    private void deliverStartedCommand() {
        // Pops the oldest recorded startService intent, or null when there is none.
        Intent started = shadowOf(app).getNextStartedService();
        // The command is run on the controller's instance, the same object the binder belongs to,
        // then the looper runs what it posted.
        controller.get().onStartCommand(started, 0, 2);
        idle(0);
    }

    @Test
    public void playsQueueAndMovesThroughIt() throws Exception {
        // Position 0 starts playback at the first track of the queue.
        MusicUtils.playAll(app, tracks, 0);
        // Lets the queued metachanged broadcast reach the receiver before it is read.
        idle(0);
        assertEquals("One", lastBroadcast("metachanged").getStringExtra("track"));
        assertTrue(service.isPlaying());
        assertArrayEquals(tracks, MusicUtils.getQueue());

        service.next();
        assertEquals("Two", service.getTrackName());
        assertEquals(1, service.getQueuePosition());
        service.previous();
        assertEquals(tracks[0], service.getAudioId());
        // seek returns the position it moved to, here the 1500 ms asked for.
        assertEquals(1500, service.seek(1500));
        idle(0);
        assertEquals(1500, service.getPositionMs());

        // At the end of the queue, with repeat off, playback stops.
        service.open(tracks, 2);
        // Track Three lasts 2000 ms (the proxy test reads that duration), so 2500 ms of looper
        // time runs past its end.
        service.play();
        idle(2500);
        assertFalse(service.isPlaying());
    }

    @Test
    public void cyclesShuffleAndRepeatAndFillsPartyShuffle() throws Exception {
        MusicUtils.playAll(app, tracks, 0);
        // The player's repeat button: off, all, current (which turns shuffle off), off.
        service.setShuffleMode(1);
        // Called on the service object itself rather than through the binder; as asserted, the
        // repeat values are 0 off, 2 all and 1 current.
        controller.get().cycleRepeat();
        assertEquals(2, service.getRepeatMode());
        controller.get().cycleRepeat();
        assertEquals(1, service.getRepeatMode());
        assertEquals(0, service.getShuffleMode());
        idle(0);
        assertNotNull(lastBroadcast("repeatchanged"));
        controller.get().cycleRepeat();
        assertEquals(0, service.getRepeatMode());

        // Repeat current plays the track again at its end.
        service.setRepeatMode(1);
        // 2500 ms passes the end of the 2000 ms first track; with repeat current the queue
        // position stays 0 and playback continues.
        idle(2500);
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());

        // Party shuffle started deep in a long queue makes a fresh queue.
        long[] longQueue = new long[12];
        // Twelve entries cycling through the three ids, so index 11 holds tracks[2] and lies at
        // the far end of the queue.
        for (int i = 0; i < longQueue.length; i++) {
            longQueue[i] = tracks[i % 3];
        }
        service.open(longQueue, 11);
        MusicUtils.togglePartyShuffle();
        idle(0);
        assertEquals(2, service.getShuffleMode());
        // Party shuffle refills the queue from the library, which holds only the three tracks, so
        // every entry must be one of them.
        assertTrue(service.getQueueSize() >= 7);
        for (long id : service.getQueue()) {
            assertTrue(id == tracks[0] || id == tracks[1] || id == tracks[2]);
        }
        assertTrue(service.isPlaying());
    }

    @Test
    public void widgetCommandsDriveIt() throws Exception {
        MusicUtils.playAll(app, tracks, 0);
        // Prefix of the command actions; the suffix names what the service does.
        String command = "com.lorvirel.playerprolegacy.musicservicecommand.";
        // From playing, togglepause pauses; the following next then moves to track Two and plays
        // again.
        app.sendBroadcast(new Intent(command + "togglepause"));
        idle(0);
        assertFalse(service.isPlaying());
        app.sendBroadcast(new Intent(command + "next"));
        idle(0);
        assertEquals("Two", service.getTrackName());
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent(command + "shuffle"));
        idle(0);
        assertEquals(1, service.getShuffleMode());
        // The rating is carried in the action name itself; afterwards the service reports rating
        // 4.
        app.sendBroadcast(new Intent(command + "setrating4"));
        idle(0);
        assertEquals(4, service.getRating());
    }

    private void sendHeadsetKey(long down, int action, int repeat) {
        // setPackage limits delivery to this app's own receivers.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName());
        // Every event of one press shares the same down time, and a repeat count of 1 marks the
        // key as held.
        press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(down, SystemClock.uptimeMillis(), action,
                KeyEvent.KEYCODE_HEADSETHOOK, repeat));
        app.sendBroadcast(press);
        idle(0);
    }

    /** Presses the headset button and lets it go after the given time, as the device repeats a held key. */
    private void pressHeadsetButton(long hold) {
        // Captured once so the down, repeat and up events of this press all carry it.
        long down = SystemClock.uptimeMillis();
        sendHeadsetKey(down, KeyEvent.ACTION_DOWN, 0);
        if (hold > 0) {
            idle(hold);
            // A second down event with repeat 1 is what a held key sends after the hold time.
            sendHeadsetKey(down, KeyEvent.ACTION_DOWN, 1);
        }
        sendHeadsetKey(down, KeyEvent.ACTION_UP, 0);
    }

    private void pressHeadsetButton() {
        pressHeadsetButton(0);
    }

    @Test
    public void headsetButtonSingleTogglesAndDoubleSkips() throws Exception {
        // commit writes at once, so the setting is in place before the first press is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("headset_use_db_press", true).commit();
        MusicUtils.playAll(app, tracks, 0);
        pressHeadsetButton();
        // A single press waits out 400 ms before its command is run; the result is a pause of the
        // playing track.
        idle(400);
        deliverStartedCommand();
        assertFalse(service.isPlaying());

        pressHeadsetButton();
        idle(50);
        // Two presses 50 ms apart count as a double press, which skips from One to Two and keeps
        // playing.
        pressHeadsetButton();
        idle(400);
        deliverStartedCommand();
        assertEquals("Two", service.getTrackName());
        assertTrue(service.isPlaying());

        // With double press off, a held button runs only its long-press action.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("headset_use_db_press", false)
                .putString("headset_long_press", "next").commit();
        // A 1000 ms hold sends down, down with repeat 1, then up.
        pressHeadsetButton(1000);
        deliverStartedCommand();
        // Only one command was started for the whole held press, so the up event did not add a
        // second action.
        assertNull(shadowOf(app).getNextStartedService());
        // The long-press action next moves from Two to Three.
        assertEquals("Three", service.getTrackName());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aCallPausesAndPlaybackResumesAtFullVolume() throws Exception {
        MusicUtils.playAll(app, tracks, 0);
        idle(0);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call makes the service pause playback.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertFalse(service.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // 3000 ms of looper time after the call ends lets playback resume.
        idle(3000);
        assertTrue(service.isPlaying());
        // Read from the shadow of the service's own MediaPlayer: the left volume must be back at
        // 1.
        assertEquals(1f, shadowOf(controller.get().player.mediaPlayer).getLeftVolume(), 0.001f);
    }

    /** The play and skip counts of the file in the stats provider. */
    private long[] counts(String path) {
        // Looks up the stats row whose data column equals the path; try-with-resources closes the
        // cursor.
        try (android.database.Cursor c = app.getContentResolver().query(
                com.lorvirel.playerprolegacy.music.MusicStatsUris.EXTERNAL_URI,
                new String[] { "play_count", "skip_count" }, "data=?", new String[] { path }, null)) {
            // Returns {play_count, skip_count}, or null when the file has no row yet.
            return c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1) } : null;
        }
    }

    @Test
    public void playingToTheEndCountsAPlayAndSkippingASkip() throws Exception {
        // Track Four is made longer than the others, so it is still playing when next() skips it.
        long longer = MediaLibrary.addTrack(app, "Four", "Ana Reis", "Coastline", null, null, "Pop", 2011, 4, 10, null);
        MusicUtils.playAll(app, new long[] { tracks[0], longer, tracks[1] }, 0);
        String first = service.getPath();
        // The 2000 ms first track ends within 2500 ms and counts as played; the path read next is
        // Four's, the track now playing.
        idle(2500);
        String second = service.getPath();
        service.next();
        idle(0);
        // Expected as {plays, skips}: the first track has one play, and the skipped Four has one
        // skip.
        assertArrayEquals(new long[] { 1, 0 }, counts(first));
        assertArrayEquals(new long[] { 0, 1 }, counts(second));
    }

    @Test
    public void sleepTimerStopsIt() throws Exception {
        PlayerProSettings settings = PlayerProSettings.createImmediate(app);
        settings.setSleepTimer(1);
        settings.setSleepTimerActive(true);
        MusicUtils.playAll(app, tracks, 0);
        // Repeat all keeps the three tracks cycling, so only the sleep timer can stop playback.
        service.setRepeatMode(2);
        service.setSleepTimerEnabled(true);
        // With the timer set to 1, playback still runs at 30 s of looper time and has stopped by
        // 61 s.
        idle(30000);
        assertTrue(service.isPlaying());
        idle(31000);
        assertFalse(service.isPlaying());
        // Firing the timer also clears the active flag kept in the settings.
        assertFalse(settings.isSleepTimerActive());
    }

    @Test
    public void restartedServiceRestoresQueue() throws Exception {
        // Position 1 makes track Two current.
        MusicUtils.playAll(app, tracks, 1);
        service.setRepeatMode(2);
        service.seek(1200);
        idle(0);
        service.pause();
        // Killed: the process goes without onDestroy; a new service starts from the saved state.
        MusicUtils.unbindFromService(token);
        // Replaces controller and token, so tearDown acts on the new service only.
        start();
        assertArrayEquals(tracks, service.getQueue());
        assertEquals(1, service.getQueuePosition());
        assertEquals("Two", service.getTrackName());
        assertEquals(2, service.getRepeatMode());
        assertEquals(1200, service.getPositionMs());
    }

    @Test
    public void proxyMarshalsCallsToTheService() throws Exception {
        // Wrapping the raw binder in MediaPlaybackServiceProxy sends every call below through the
        // proxy's marshalling.
        IMediaPlaybackService remote = new MediaPlaybackServiceProxy(controller.get().onBind(new Intent()));
        remote.open(tracks, 2);
        remote.setRepeatMode(1);
        assertEquals(2, remote.getQueuePosition());
        assertEquals(3, remote.getQueueSize());
        assertEquals("Three", remote.getTrackName());
        assertEquals("Coastline", remote.getAlbumName());
        assertEquals(tracks[2], remote.getAudioId());
        assertArrayEquals(tracks, remote.getQueue());
        assertEquals(1, remote.getRepeatMode());
        assertTrue(remote.isRepeating());
        // Three is the current track, and its duration is 2000 ms.
        assertEquals(2000, remote.getDuration());
        // registerCallback answers false here, which must survive the trip through the proxy.
        assertFalse(remote.registerCallback(new ServiceReadyCallbackStub() {
            @Override
            public void onServiceReady() {
            }
        }));
    }
}
