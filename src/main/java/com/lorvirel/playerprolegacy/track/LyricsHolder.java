/*
 * A bare pair of fields with no logic; both start as null.
 */
package com.lorvirel.playerprolegacy.track;

/** What DisplayLyricsActivity keeps across a configuration change: the lyrics and a running load. */
final class LyricsHolder {
    LyricsData lyrics;
    LyricsLoadTask task;
}
