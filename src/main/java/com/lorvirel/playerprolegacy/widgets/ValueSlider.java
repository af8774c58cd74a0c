package com.lorvirel.playerprolegacy.widgets;

/**
 * One slider API over a SeekBar or a reflectively driven lookalike.
 */
public interface ValueSlider {
	public int getProgress2();
	
	public void setProgress2(int progress);
	
	public void setProgressListener(SliderListener listener);
	
	public void setTag2(Object tag);
	
	public Object getTag2();
	
	public void setMax2(int max);
	
	public boolean isUnsupported();
}
