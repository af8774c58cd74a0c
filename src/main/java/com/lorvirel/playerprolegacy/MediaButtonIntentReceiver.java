/*
 * Turns media-button broadcasts into commands for the playback service. All click state is static,
 * because the system creates a new receiver instance for each broadcast. That state is the count
 * and time of recent headset presses, whether a long press has already fired, and one shared wake
 * lock. Actions that must wait are posted to a single MediaButtonHandler by message code. The
 * static reset and release methods let other classes in the package clear this state. Whether the
 * app takes the buttons at all is decided again on every press, from the headset settings.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

/**
 * Headset and media buttons. The headset button is decoded into a single click (play/pause), a
 * double click (next, when enabled) and a long press (the chosen action); the other media keys
 * go straight to the service as commands.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    /**
     * Longest gap, in milliseconds of event time, between two presses for them to count as a
     * double click.
     */
    private static final int DOUBLE_CLICK_DELAY = 300;
    /**
     * How long, in milliseconds, the headset button must be held before the long-press action
     * fires.
     */
    private static final int LONG_PRESS_DELAY = 1000;

    /** Set when presses are left to another player; pending actions then do nothing. */
    static boolean cancelled;
    private static long lastClickTime;
    private static int clickCount;
    private static boolean longPressSent;
    /**
     * Created once and then shared. It is not reference counted, so each acquire only renews the
     * ten-second timeout and a single release frees it.
     */
    private static PowerManager.WakeLock wakeLock;
    private static final MediaButtonHandler handler = new MediaButtonHandler();

    static void resetClickCount() {
        clickCount = 0;
    }

    static void resetLastClickTime() {
        lastClickTime = 0;
    }

    static void resetLongPress() {
        longPressSent = false;
    }

    static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** Keeps the device awake until the delayed action has run. */
    private static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaButtonIntentReceiver");
            wakeLock.setReferenceCounted(false);
        }
        // The timeout frees the lock after ten seconds even if releaseWakeLock is never called.
        wakeLock.acquire(10000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // These returns come before abortBroadcast, so other receivers of an ordered broadcast
            // still get the event.
            return;
        }
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        PlayerProSettings settings = PlayerProSettings.createImmediate(context);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Lenient: while another player plays, its buttons are left to it.
        cancelled = !settings.isHeadsetUsed() || (settings.isHeadsetOverrideLenient()
                && !MediaPlaybackService.isPlaying() && am.isMusicActive());
        if (cancelled) {
            return;
        }
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // The headset hook and play/pause both map to togglepause, and only these two get the
            // click decoding below.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            // Other keys are not handled here and are not aborted, so other receivers still see
            // them.
            default:
                return;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long time = event.getEventTime();
            if (command.equals("togglepause")) {
                // Key repeats arrive while the button is held down; the first down event has
                // repeat count 0.
                if (event.getRepeatCount() > 0) {
                    // Held: once past the long-press delay, the click waiting is replaced by the
                    // long-press action.
                    if (!longPressSent && time - event.getDownTime() >= LONG_PRESS_DELAY) {
                        longPressSent = true;
                        handler.removeMessages(3);
                        acquireWakeLock(context);
                        // Message 1 carries the long-press action chosen in settings. A click
                        // still waiting as message 3 was removed just before, so it does not also
                        // run.
                        handler.sendMessage(handler.obtainMessage(1,
                                new MediaCommand(context, settings.getHeadsetLongPress())));
                    }
                } else {
                    // Example: a first down at t=1000 sets clickCount to 1 and lastClickTime to
                    // 1000, and its up posts the click with a 300 ms delay. A second down at
                    // t=1200 makes clickCount 2, and 1200-1000 is under 300, so the waiting click
                    // is dropped and message 2, the double click, is sent at once. At t=1400
                    // instead, the gap is 400, so the press starts over as a new first click.
                    clickCount++;
                    acquireWakeLock(context);
                    if (clickCount >= 2 && time - lastClickTime < DOUBLE_CLICK_DELAY) {
                        handler.removeMessages(3);
                        handler.sendMessage(handler.obtainMessage(2, context));
                    } else {
                        clickCount = 1;
                        lastClickTime = time;
                        // A new first click also clears the flag from an earlier long press, so
                        // that this click's up event can post the click.
                        longPressSent = false;
                    }
                }
            } else if (command.equals("play")) {
                // Play is posted to the handler as message 4, with the wake lock held, instead of
                // going straight to the service.
                acquireWakeLock(context);
                handler.sendMessage(handler.obtainMessage(4, context));
            } else if (event.getRepeatCount() == 0) {
                sendCommand(context, command);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP && command.equals("togglepause")
                && clickCount == 1 && !longPressSent) {
            // A press released before the long-press delay is a click; with double clicks on, it
            // waits to see whether a second follows.
            handler.sendMessageDelayed(handler.obtainMessage(3, context),
                    settings.isHeadsetUseDbPress() ? DOUBLE_CLICK_DELAY : 0);
        }
        // abortBroadcast is only allowed in an ordered broadcast; here it stops receivers of lower
        // priority from also acting on a key that was handled.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /** Has the playback service run the command. */
    static void sendCommand(Context context, String command) {
        // An explicit intent to the service with the command in the "command" extra; startService
        // creates the service first if it is not running.
        Intent i = new Intent(context, MediaPlaybackService.class);
        i.setAction(MediaPlaybackService.SERVICECMD);
        i.putExtra("command", command);
        context.startService(i);
    }
}
