/*
 * Second stage of a SlidingTab animation. When the first animation ends, it starts a follow-up on
 * both sliders and hands the end of that follow-up to the tab's animationDoneListener.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlidingTabFlipListener implements Animation.AnimationListener {
    
	final SlidingTab tab;
	final boolean animate;
	final int startX;
	final int startY;
	
	SlidingTabFlipListener(SlidingTab tab, boolean animate, int startX, int startY) {
		super();
		this.tab = tab;
		this.animate = animate;
		this.startX = startX;
		this.startY = startY;
	}
	
    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }
    
    public final void onAnimationEnd(Animation animation) {
        Animation a;
        if (animate) {
            // The from and to positions are equal, so this holds both sliders still at the start
            // offset for one second after prepareHold.
            a = new TranslateAnimation(startX, startX, startY, startY);
            a.setDuration(1000L);
            tab.prepareHold();
        } else {
            // Otherwise the tab is reset, and the sliders fade from half to full opacity over 250
            // ms.
            a = new AlphaAnimation(0.5F, 1.0F);
            a.setDuration(250L);
            tab.resetView();
        }
        a.setAnimationListener(tab.animationDoneListener);
        // The same Animation instance runs on both sliders, so they stay in step.
        tab.leftSlider.startAnimation(a, a);
        tab.rightSlider.startAnimation(a, a);
    }
}
