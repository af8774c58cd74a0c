/*
 * Once the player service reports ready, reapplies the saved channel balance and effects and
 * refreshes state. It then runs the commands waiting in pendingCommands and finally releases the
 * service's mediaPlayer. The queue and the service object are each locked while in use.
 */
package com.lorvirel.playerprolegacy;

import com.lorvirel.playerprolegacy.equalizer.AudioEffects;

/**
 * Handles the {@code ServiceReadyCallback} for {@link MediaPlaybackService}.
 */
final class ServiceCallback implements ServiceReadyCallback {
    final MediaPlaybackService service;
    /**
     * Passed as the last argument of AudioEffects.initEffects.
     */
    final boolean resetFlag;

    ServiceCallback(MediaPlaybackService service, boolean isDspEnabled) {
        this.service = service;
        this.resetFlag = isDspEnabled;
    }

    @Override
    public final void onServiceReady() {
        // Reapplies the saved channel balance and effects once the player is ready, before queued commands
        // run.
        service.player.setStereoBalance(service.settings.getAudioBalanceLeft(), service
                .settings.getAudioBalanceRight());
        AudioEffects.initEffects(service.getApplicationContext(),
                service.settings, service, resetFlag);
        service.refreshState();
        synchronized (service.pendingCommands) {
            // Polls commands one at a time under the queue's lock until the queue is empty.
            while (service.pendingCommands.size() > 0) {
                StringPair cmd = service.pendingCommands.poll();
                MediaPlaybackService.processCommand(service, cmd);
            }
        }
        synchronized (service) {
            // Any exception from release is swallowed.
            if (service.mediaPlayer != null) {
                try {
                    service.mediaPlayer.release();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }
}
