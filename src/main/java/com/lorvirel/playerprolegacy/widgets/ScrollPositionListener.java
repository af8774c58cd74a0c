/*
 * Callback that receives the Integer tag of a newly chosen tab, as TabClickListener sends it.
 */
package com.lorvirel.playerprolegacy.widgets;

public interface ScrollPositionListener {
	public void onScrollPositionChanged(int tag);
}
