package com.lorvirel.playerprolegacy.widgets;

import android.view.View;

/**
 * The lock screen's use of its SlidingTab: the left handle unlocks, the right one toggles the
 * sound, showing its state as a label and, when the sound is off, the selected look.
 */
public final class SlideUnlockWidget {
	private final SlidingTab tab;

	private SlideUnlockWidget(SlidingTab tab) {
		this.tab = tab;
	}

	/** view is the SlidingTab of the lock screen layout. */
	public static SlideUnlockWidget attach(View view) {
		return new SlideUnlockWidget((SlidingTab) view);
	}

	public void setLabel(String label) {
		tab.rightSlider.text.setText(label);
	}

	public void setActive(boolean active) {
		tab.rightSlider.tab.setSelected(active);
	}

	public void setUnlockText(String text) {
		tab.leftSlider.text.setText(text);
	}

	public void setCallback(ToolbarCallback callback) {
		tab.setCallback(callback);
	}

	public void disableSlider() {
		tab.setVisibility(View.GONE);
	}
}
