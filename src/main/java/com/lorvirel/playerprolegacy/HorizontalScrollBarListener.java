/*
 * Forwards position changes from a horizontal scroll bar to MusicUtils. It first records the bar's
 * current scroll offset, then calls applyScrollPosition with the reported position, false and the
 * settings.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.widgets.HorizontalScrollBar;
import com.lorvirel.playerprolegacy.widgets.ScrollPositionListener;

final class HorizontalScrollBarListener implements ScrollPositionListener {
	final HorizontalScrollBar scrollBar;
	final Activity activity;
	final PlayerProSettings settings;

	HorizontalScrollBarListener(HorizontalScrollBar scrollBar,
			Activity activity, PlayerProSettings settings) {
		this.scrollBar = scrollBar;
		this.activity = activity;
		this.settings = settings;
	}
	
	@Override
	public final void onScrollPositionChanged(int scrollPosition) {
		// lastScrollX is static shared state, so whatever reads it later sees the bar offset at
		// the most recent change.
		MusicUtils.lastScrollX = scrollBar.getScrollX();
		MusicUtils.applyScrollPosition(activity, scrollPosition, false,
				settings);
	}
}
