/*
 * Implemented by screens so callers can ask for a share through this interface alone.
 */
package com.lorvirel.playerprolegacy.track;

/** A screen that can share the track it shows. */
public interface TrackActionHandler {
    void shareTrack();
}
