/*
 * Runs the playback service's volume ramps, sleep timer, audio-focus reactions and a few notices
 * on one handler thread, keyed by message code. Fade-down (5), fade-up (6) and duck (7) each move
 * fadeVolume by a fixed step and re-post themselves until they reach a bound. The sleep timer
 * starts with message 9 and steps down through message 5. It ends either by pausing directly or by
 * setting stopAfterFade, so the next track-end message (1) pauses and resets everything.
 */
package com.lorvirel.playerprolegacy;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.equalizer.AudioEffects;

/** Main playback engine handler, responsible for fading in/out and sleep timer stuff. */
final class PlaybackHandler extends Handler {

    final MediaPlaybackService service;
    /**
     * Volume factor this handler last passed to player.setVolume.
     */
    float fadeVolume = 1.0f;
    /**
     * Ceiling that a fade-up (6) climbs back to.
     */
    float targetVolume = 1.0f;

    PlaybackHandler(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // track ended
                // A finished sleep fade stops here: it pauses, clears the timer flags, restores
                // full volume and stores the timer as inactive.
                if (service.stopAfterFade) {
                    removeMessages(5);
                    service.pause();
                    service.sleepTimerSet = false;
                    service.stopAfterFade = false;
                    fadeVolume = 1.0f;
                    targetVolume = 1.0f;
                    service.settings.setSleepTimerActive(false);
                    service.settings.applyChanges();
                    service.player.setVolume(fadeVolume);
                    break;
                }
                if (service.state == 1) {
                    service.stopPlayback();
                    break;
                }
                // With the activity hidden, the track end goes to finishPlayback; msg.obj is an
                // optional Boolean for a manual skip, and null counts as false.
                if (!service.activityVisible) {
                    boolean manualSkip;
                    if (msg.obj != null) {
                        manualSkip = ((Boolean) msg.obj).booleanValue();
                    } else {
                        manualSkip = false;
                    }
                    service.finishPlayback(manualSkip);
                    break;
                }

                // Pending work is read before releaseSession runs, and it sets the last argument
                // of the completion broadcast.
                boolean hasPendingState = service.hasPendingWork();
                if (MediaPlaybackService.playing) {
                    service.releaseSession();
                    MediaPlaybackService.playing = false;
                    MediaPlaybackService.notifyPlaybackState(service,
                        "com.lorvirel.playerprolegacy.playbackcomplete", !hasPendingState);
                }
                break;
            case 4: // resume after a call
                // When nothing plays, playback restarts at volume 0; otherwise ducking is
                // cancelled and a fade-up to targetVolume starts.
                if (!MediaPlaybackService.playing) {
                    fadeVolume = 0.0f;
                    service.player.setVolume(fadeVolume);
                    service.play();
                    break;
                }
                service.playerHandler.removeMessages(7);
                service.playerHandler.sendEmptyMessage(6);
                break;
            case 5: // fade down
                // While a fade-up or duck is pending on this handler, the step is retried every 10
                // ms without changing the volume.
                if (!hasMessages(6) && !hasMessages(7)) {
                    fadeVolume -= service.fadeStep;
                    // Lowering targetVolume along with fadeVolume keeps a later fade-up from
                    // rising above the sleep level.
                    targetVolume = fadeVolume;
                    if (fadeVolume > 0.0f) {
                        if (service.fadeEnabled && MediaPlaybackService.isSoundActive()) {
                            long t2 = System.currentTimeMillis();
                            long projectedEndTime;
                            if (service.pendingSeek < 0) {
                                projectedEndTime = service.player.getDuration();
                            } else {
                                projectedEndTime = service.pendingSeek;
                            }
                            // t1 is the time left in the track in ms, measured to pendingSeek when
                            // that is non-negative, else to the duration; end is the time left on
                            // the timer.
                            long t1 = projectedEndTime - service.player.getPosition();
                            long end = service.sleepTimerEnd - t2;
                            // If the timer runs out before the track, the remaining steps spread
                            // over the rest of the track. With t1 = 60000 and fadeVolume 0.5 the
                            // divisor is 50, giving 1200 ms per step. The > 0.01 check keeps that
                            // int divisor at least 1.
                            if (end < t1 && fadeVolume > 0.01f) {
                                // A timer already past its end sets stopAfterFade, so the next
                                // track-end message pauses.
                                if (end < 0) {
                                    service.stopAfterFade = true;
                                }
                                service.fadeInterval = t1 / (int) (100.0f * fadeVolume);
                            }
                            service.playerHandler.sendEmptyMessageDelayed(5,
                                    service.fadeInterval);
                        } else {
                            service.playerHandler.sendEmptyMessageDelayed(5,
                                    service.fadeInterval);
                        }
                        service.player.setVolume(fadeVolume);
                    } else {
                        // At zero volume, sleep-after-end with sound active leaves the stop to the
                        // track end through stopAfterFade; otherwise playback pauses now and the
                        // timer state is reset.
                        if (service.fadeEnabled && MediaPlaybackService.isSoundActive()) {
                            service.stopAfterFade = true;
                        } else {
                            service.pause();
                            service.sleepTimerSet = false;
                            service.stopAfterFade = false;
                            fadeVolume = 1.0f;
                            targetVolume = 1.0f;
                            service.settings.setSleepTimerActive(false);
                            service.settings.applyChanges();
                            service.player.setVolume(fadeVolume);
                        }
                    }
                } else {
                    service.playerHandler.sendEmptyMessageDelayed(5, 10);
                }
                break;
            case 9: // sleep timer started
                removeMessages(5);

                service.sleepTimerSet = true;
                // Converts minutes to ms, so 30 becomes 1,800,000.
                long sleeptime = service.settings.getSleepTimer() * 60 * 1000;
                service.sleepTimerEnd = System.currentTimeMillis() + sleeptime;
                // calculate fade interval
                if (service.settings.isSleepFadeout()) {
                    // With fade-out, 100 steps of 0.01 fill the timer: 1,800,000 / 100 = 18,000 ms
                    // per step.
                    service.fadeInterval = sleeptime / 100;
                    service.fadeStep = 0.01f;
                } else {
                    // Without fade-out, a single step of 1.0 fires when the timer ends and drops
                    // the volume to zero at once.
                    service.fadeInterval = sleeptime;
                    service.fadeStep = 1.0f;
                }
                // fadeEnabled lets fade-down wait for the track end instead of pausing mid-track.
                service.fadeEnabled = service.settings.isSleepAfterEnd();
                fadeVolume = 1.0f;
                targetVolume = 1.0f;
                service.player.setVolume(fadeVolume);

                // start playing if not already started
                if (!MediaPlaybackService.isSoundActive()) {
                    service.play();
                }
                service.playerHandler.sendEmptyMessageDelayed(5,
                        service.fadeInterval);
                break;
            case 8: // sleep timer stopped
                // Cancelling drops pending fade-down steps and restores full volume; the stored
                // timer setting is not changed here.
                removeMessages(5);
                service.sleepTimerSet = false;
                service.stopAfterFade = false;
                fadeVolume = 1.0f;
                targetVolume = 1.0f;
                service.player.setVolume(fadeVolume);
                break;
            case 6: // fade up
                // Going from 0 to 1.0 takes about 100 steps of 10 ms, roughly one second; any
                // overshoot is clamped to targetVolume.
                fadeVolume += 0.01f;
                if (fadeVolume < targetVolume) {
                    service.playerHandler.sendEmptyMessageDelayed(6, 10);
                } else {
                    fadeVolume = targetVolume;
                }
                service.player.setVolume(fadeVolume);
                break;
            case 7: // duck
                // Ducking drops 0.05 every 10 ms and stops at 0.2, so from 1.0 it takes about 16
                // steps.
                fadeVolume -= 0.05f;
                if (fadeVolume > 0.2f) {
                    service.playerHandler.sendEmptyMessageDelayed(7, 10);
                } else {
                    fadeVolume = 0.2f;
                }
                service.player.setVolume(fadeVolume);
                break;
            case 11:
                Toast.makeText(service, R.string.playback_failed, Toast.LENGTH_SHORT).show();
                break;
            case 10: // audio focus change
                switch (msg.arg1) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Ducking first cancels any running fade-up, since both ramps change
                        // fadeVolume.
                        service.playerHandler.removeMessages(6);
                        service.playerHandler.sendEmptyMessage(7);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (MediaPlaybackService.isSoundActive()) {
                            // On a transient loss, pausedByCall is reused as the resume-on-gain
                            // flag.
                            service.pausedByCall = true;
                        }
                        service.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A permanent loss is ignored while a wired headset is plugged in;
                        // otherwise the resume flag is cleared if sound is active, and playback
                        // pauses.
                        if (service.audioManager != null && service.audioManager.isWiredHeadsetOn()) {
                            break;
                        }
                        if (MediaPlaybackService.isSoundActive()) {
                            service.pausedByCall = false;
                        }
                        service.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // On gain, playback resumes from volume 0 only when it is silent with the
                        // flag set; otherwise gain cancels ducking and fades up to targetVolume.
                        if (!MediaPlaybackService.isSoundActive()
                                && service.pausedByCall) {
                            service.pausedByCall = false;
                            fadeVolume = 0.0f;
                            service.player.setVolume(fadeVolume);
                            service.play();
                        } else {
                            service.playerHandler.removeMessages(7);
                            service.playerHandler.sendEmptyMessage(6);
                        }
                        break;
                    default:
                        Log.e("MediaPlaybackService", "Unknown audio focus change code");
                }
                break;
            case 14: // rating result
                // msg.obj is the star count for the plural toast, or null when rating is not
                // possible.
                Integer keyevent = (Integer) msg.obj;
                if (keyevent != null) {
                    Toast.makeText(service, service.getResources().getQuantityString(
                            R.plurals.Nstars, keyevent.intValue(), keyevent.intValue()),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(service,
                            service.getResources().getString(R.string.rating_impossible),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // release wake lock
                service.wakeLock.release();
                break;
            case 3: // reapply audio effects
                // Balance and effects are reapplied from settings, and enableDsp's result is
                // passed on to initEffects.
                service.player.setStereoBalance(service.settings.getAudioBalanceLeft(),
                        service.settings.getAudioBalanceRight());
                boolean dsp = AudioEffects.enableDsp(service, service.settings);
                AudioEffects.initEffects(service.getApplicationContext(), service.settings, service, dsp);
                // A playing track then goes through finishPlayback(true); a paused one refreshes
                // state only when the activity is hidden.
                if (MediaPlaybackService.playing) {
                    service.finishPlayback(true);
                } else if (!service.activityVisible) {
                    service.refreshState();
                }
                break;
            default:
                break;
        }
    }
}
