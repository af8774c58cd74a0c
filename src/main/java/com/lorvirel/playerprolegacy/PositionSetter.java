/*
 * Single-method callback that pushes a long position to its implementer.
 */
package com.lorvirel.playerprolegacy;

public interface PositionSetter {
    void setPosition(long pos);
}
