/*
 * View ids for a list row: the byte constructor loads the app's R.id values, and the empty
 * constructor leaves them 0.
 */
package com.lorvirel.playerprolegacy.skin;

import com.lorvirel.playerprolegacy.R;

public final class ListItemViewIds
{
	public int firstLineId;
	public int playIndicatorId;
	public int iconId;
	
	public ListItemViewIds( byte dummy )
	{
		firstLineId = R.id.line1;
		playIndicatorId = R.id.play_indicator;
		iconId = R.id.icon;
	}
	
	public ListItemViewIds()
	{}
}
