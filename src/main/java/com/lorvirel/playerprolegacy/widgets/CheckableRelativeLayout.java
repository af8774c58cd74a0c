/*
 * Relative layout that keeps a checked flag and shows it through the state_checked drawable state,
 * so backgrounds with state lists can draw the checked look.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
	private static final int[] checkedStateSet = {android.R.attr.state_checked};
	private boolean checked;

	public CheckableRelativeLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean isChecked()
	{
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(final int extraSpace)
	{
	    // Reserves one extra state slot so the checked state can be merged in without overflowing
	    // the array.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	    if (isChecked())
	    {
	        mergeDrawableStates(drawableState, checkedStateSet);
	    }
	    return drawableState;
	}

	public void setChecked(final boolean checked)
	{
		// The drawable state is refreshed only when the flag actually changes.
		if (this.checked != checked)
		{
			this.checked = checked;
			refreshDrawableState();
		}
	}

	public void toggle()
	{
	    setChecked(!checked);
	}
}
