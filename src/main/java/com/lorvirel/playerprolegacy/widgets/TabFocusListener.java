package com.lorvirel.playerprolegacy.widgets;

import android.view.View;

/**
 * Focus on the bar moves on to its selected tab; a tab that gains focus (as when stepping through
 * the tabs with a d-pad) becomes the selected tab and is reported like a tap.
 */
final class TabFocusListener implements View.OnFocusChangeListener {

	final ButtonBarWidget buttonBar;

	TabFocusListener(ButtonBarWidget buttonBar) {
		this.buttonBar = buttonBar;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			return;
		}
		if (v == buttonBar) {
			View tab = buttonBar.getChildAt(buttonBar.selectedIndex);
			if (tab != null) {
				tab.requestFocus();
			}
			return;
		}
		int index = buttonBar.indexOfChild(v);
		if (index != buttonBar.selectedIndex && buttonBar.selectChild(index)
				&& buttonBar.tabSelectListener != null) {
			buttonBar.tabSelectListener.onScrollPositionChanged(buttonBar.selectedTag);
		}
	}
}
