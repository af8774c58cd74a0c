/*
 * Wraps one smoothScrollBy(distance, 0) call on the bar so it can be run later, scrolling only
 * horizontally.
 */
package com.lorvirel.playerprolegacy;

import com.lorvirel.playerprolegacy.widgets.HorizontalScrollBar;

final class ScrollByRunnable implements Runnable {
	final HorizontalScrollBar scrollBar;
	final int distance;
	
	ScrollByRunnable(HorizontalScrollBar scrollBar, int distance) {
		this.scrollBar = scrollBar;
		this.distance = distance;
	}
	
	@Override
	public final void run() {
		scrollBar.smoothScrollBy(distance, 0);				
	}
}
