/*
 * Horizontal scroll view that applies a stored offset on its first layout only and can stop taking
 * touch events from its children. setScrollTarget must be called before that first layout to have
 * any effect.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollBar extends HorizontalScrollView {

	private int scrollTarget;
	/**
	 * When false, the scroll view never takes a gesture from its children, so they receive every
	 * touch.
	 */
	private boolean interceptTouches;
	/**
	 * Set true in every constructor and cleared after the first layout, so later layouts keep the
	 * user's scroll position.
	 */
	private boolean needsScroll;

	public HorizontalScrollBar(final Context context) {
		super(context);
		interceptTouches = true;
		needsScroll = true;
	}

	public HorizontalScrollBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		interceptTouches = true;
		needsScroll = true;
	}

	public HorizontalScrollBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		interceptTouches = true;
		needsScroll = true;
	}

	public final void setScrollTarget(final int target)	{
		this.scrollTarget = target;
	}

	public final void setInterceptTouches(final boolean enabled) {
		interceptTouches = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (interceptTouches) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
	
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (needsScroll) {
			// Scrolling waits until after layout because the content width is not known before
			// then.
			scrollTo(scrollTarget, 0);
			needsScroll = false;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
