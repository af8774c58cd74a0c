/*
 * Forwards seek requests to the service and ignores them while the service has no player.
 */
package com.lorvirel.playerprolegacy;

final class SeekRequestListener implements PositionSetter {
    final MediaPlaybackService service;

    SeekRequestListener(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final void setPosition(long paramLong) {
        if (this.service.player != null)
            this.service.seek(paramLong);
    }
}
