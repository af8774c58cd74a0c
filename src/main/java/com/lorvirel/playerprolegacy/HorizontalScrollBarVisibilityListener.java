/*
 * Makes the bar stop intercepting touches while it reports itself visible, and intercept them
 * again once hidden, by passing on the negated flag.
 */
package com.lorvirel.playerprolegacy;

import com.lorvirel.playerprolegacy.widgets.DragStateListener;
import com.lorvirel.playerprolegacy.widgets.HorizontalScrollBar;

final class HorizontalScrollBarVisibilityListener implements DragStateListener {
	final HorizontalScrollBar bar;
	
	HorizontalScrollBarVisibilityListener(HorizontalScrollBar bar) {
		this.bar = bar;
	}
	
	@Override
	public final void onScrollBarVisibilityChanged(boolean visible) {
		bar.setInterceptTouches(!visible);
	}
}
