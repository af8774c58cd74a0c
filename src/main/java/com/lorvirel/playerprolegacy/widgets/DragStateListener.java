/*
 * Callback interface that reports when a scroll bar becomes visible or hidden.
 */
package com.lorvirel.playerprolegacy.widgets;

public interface DragStateListener {
	public void onScrollBarVisibilityChanged(boolean visible);
}
