/*
 * Checks the lock screen over a playing three-track queue with the lock-screen preference on. The
 * setup adds the tracks, starts the playback service, registers its binder so that binding to the
 * service reaches this instance, and starts playback. One test follows the chain from playback to
 * the lock screen service to a screen-off broadcast, ending when the lock screen activity is
 * launched. The others drive the lock screen activity directly: its track text, its transport
 * buttons, which act on the service, and the slide-to-unlock handle.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.R;

import host.media.MediaLibrary;
import host.wallpaper.HomeWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The lock screen over a playing queue of three tracks, with the lock-screen setting on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeWallpaper.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MediaPlaybackService> playback;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long[] queue = {
            MediaLibrary.addTrack(app, "Morning Light", "Ana Reis", "Coastline", "Pop", 2011, 1),
            MediaLibrary.addTrack(app, "Harbor Walk", "Ana Reis", "Coastline", "Pop", 2011, 2),
            MediaLibrary.addTrack(app, "Low Tide", "Ana Reis", "Nightfall", "Jazz", 2014, 1),
        };
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lockscreen_playerpro", true).commit();
        playback = Robolectric.buildService(MediaPlaybackService.class).create();
        // Binding to MediaPlaybackService returns this service's binder, so the lock screen
        // controls the same queue the test checks.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                playback.get().onBind(new Intent()));
        // The queue starts at index 0 before play, so the screens show Morning Light first.
        playback.get().open(queue, 0);
        playback.get().play();
        // Idling runs the work that play posts, including starting the lock screen service.
        idle();
    }

    @After
    public void tearDown() {
        playback.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsTheLockScreen() throws InterruptedException {
        // Playback started the lock screen service.
        Intent start;
        // Other services may have been started first, so the started intents are skipped until the
        // lock screen service's intent appears.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!LockScreenService.class.getName().equals(start.getComponent().getClassName()));
        ServiceController<LockScreenService> service =
                Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);
        // Restricted input mode makes the keyguard report as locked, which is the state the
        // service waits for.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The watch thread sees the keyguard at its first poll, half a second on.
        Intent shown = null;
        // The test polls for up to 50 × 100 ms = 5 s with real sleeps, because the watch thread
        // runs in real time rather than on the looper.
        for (int i = 0; i < 50 && shown == null; i++) {
            Thread.sleep(100);
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        // This service was built here, not by setUp, so it has to be destroyed here.
        service.destroy();
    }

    @Test
    public void lockScreenShowsTheTrackAndDrivesPlayback() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Ana Reis", ((TextView) activity.findViewById(R.id.artist)).getText().toString());
        // The track number reads as the position counted from 1 over the queue length: index 0 of
        // 3 shows "1/3".
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.tracknum)).getText().toString());

        activity.findViewById(R.id.control_next).performClick();
        idle();
        // The next button moves the bound service's queue, and the shown title follows after an
        // idle.
        assertEquals(1, playback.get().getQueuePosition());
        assertEquals("Harbor Walk", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.control_prev).performClick();
        idle();
        assertEquals(0, playback.get().getQueuePosition());
        activity.findViewById(R.id.control_pause).performClick();
        // The pause button toggles, so a second click resumes playback.
        assertFalse(MediaPlaybackService.isPlaying());
        activity.findViewById(R.id.control_pause).performClick();
        assertTrue(MediaPlaybackService.isPlaying());
    }

    @Test
    public void slidingTheLeftHandleAcrossUnlocks() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        View slider = activity.findViewById(R.id.lockscreen_exit_tab);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // The touch starts near the left edge and mid-height; a press alone must not unlock.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertFalse(activity.isFinishing());
        // Moving across the full width of the slider finishes the activity.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        assertTrue(activity.isFinishing());
    }
}
