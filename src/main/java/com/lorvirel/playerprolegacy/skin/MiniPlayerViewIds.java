/*
 * View ids for a compact player layout, covering transport buttons, seek bar, time labels, a clock
 * and a title; the byte constructor reads the app's R.id values and the empty constructor leaves
 * them 0.
 */
package com.lorvirel.playerprolegacy.skin;

import com.lorvirel.playerprolegacy.R;

public final class MiniPlayerViewIds
{
	public int controlPauseId;
	public int controlPrevId;
	public int controlNextId;
	public int seekBarId;
	public int totalTimeId;
	public int currentTimeId;
	public int clockId;
	public int titleId;
	
	public MiniPlayerViewIds( byte dummy )
	{
		controlPauseId = R.id.mp_control_pause;
		controlPrevId = R.id.mp_control_prev;
		controlNextId = R.id.mp_control_next;
		seekBarId = R.id.mp_seekbar;
		totalTimeId = R.id.mp_totaltime;
		currentTimeId = R.id.mp_currenttime;
		clockId = R.id.mp_clock;
		titleId = R.id.mp_title;
	}
	
	public MiniPlayerViewIds()
	{}
}
