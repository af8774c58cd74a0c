/*
 * Common slider contract covering value, maximum, tag and listener, plus isStale to report a
 * backing widget that cannot be used.
 */
package com.lorvirel.playerprolegacy.widgets;

public interface ValueSlider {
	public int getValue();
	
	public void setValue(int progress);
	
	public void setListener(SliderListener listener);
	
	public void setTag(Object tag);
	
	public Object getTag();
	
	public void setMax(int max);
	
	public boolean isStale();
}
