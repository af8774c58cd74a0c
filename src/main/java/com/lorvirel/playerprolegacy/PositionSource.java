/*
 * Single-method callback that pulls the current long position from its implementer.
 */
package com.lorvirel.playerprolegacy;

public interface PositionSource {
    public long getPosition();
}
