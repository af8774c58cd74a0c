/*
 * Implemented by a screen so the dialog can start an online lookup without knowing the screen's
 * class.
 */
package com.lorvirel.playerprolegacy.track;

/** The screen that LyricsNotFoundDialogFragment asks to search online for the lyrics. */
public interface LyricsDialogHost {
    void searchLyrics();
}
