package com.lorvirel.playerprolegacy.widgets;

/**
 * Hears the lock screen's slider (SlidingTab).
 */
public interface ToolbarCallback {
	/**
	 * A handle was slid across: 1 the left one (unlock), 2 the right one (sound).
	 */
	void onToolbarAction(int action);

	/**
	 * The handle held now: 0 none, 1 the left one, 2 the right one.
	 */
	void onStateChanged(int state);
}
