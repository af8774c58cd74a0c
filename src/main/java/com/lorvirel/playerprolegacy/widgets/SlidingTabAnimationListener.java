/*
 * Animation listener that tells its SlidingTab, through onAnimationDone, when an animation ends;
 * start and repeat events are ignored.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.animation.Animation;

final class SlidingTabAnimationListener implements Animation.AnimationListener {
    
	final SlidingTab tab;
	
	SlidingTabAnimationListener(SlidingTab slidingTab) {
		super();
		this.tab = slidingTab;
	}
	
    public final void onAnimationStart(Animation animation) {
    }
    public final void onAnimationRepeat(Animation animation) {
    }
    
    public final void onAnimationEnd(Animation animation) {
        tab.onAnimationDone();
    }
}
