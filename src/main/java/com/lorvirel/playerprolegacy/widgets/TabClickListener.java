/*
 * Click handler for the button bar's tabs. It reads the clicked view's Integer tag and reports it
 * only when it differs from the selected tag and a listener is set.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    
	final ButtonBarWidget buttonBar;
	
	TabClickListener(ButtonBarWidget buttonBar) {
		super();
		this.buttonBar = buttonBar;
	}
	
    public final void onClick(View v) {
        int newTag = (Integer) v.getTag();
        if (newTag != buttonBar.selectedTag && buttonBar.tabSelectListener != null) {
        	buttonBar.tabSelectListener.onScrollPositionChanged(newTag);
        }
    }
}
