/*
 * Supplies the playback position for the PositionSource interface. The position is read from the
 * service's player, and 0 is reported while no player exists.
 */
package com.lorvirel.playerprolegacy;

final class PlaybackPositionProvider implements PositionSource {
    final MediaPlaybackService service;

    PlaybackPositionProvider(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final long getPosition() {
        long l;
        if (this.service.player != null)
            l = this.service.player.getPosition();
        else
            l = 0L;
        return l;
    }
}
