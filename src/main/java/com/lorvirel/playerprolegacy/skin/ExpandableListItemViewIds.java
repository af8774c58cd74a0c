/*
 * Holds the view ids of an expandable list row; the byte constructor fills them from the app's own
 * R.id values, while the no-argument constructor leaves every field 0 for the caller to set.
 */
package com.lorvirel.playerprolegacy.skin;

import com.lorvirel.playerprolegacy.R;

public final class ExpandableListItemViewIds
{
	public int firstLineId;
	public int secondLineId;
	public int playIndicatorId;
	public int iconId;
	public int durationId;
	public int indicatorExpandableId;
	public int iconChildId;
	
	public ExpandableListItemViewIds( byte dummy )
	{
		firstLineId = R.id.line1;
		secondLineId = R.id.line2;
		playIndicatorId = R.id.play_indicator;
		iconId = R.id.icon;
		durationId = R.id.duration;
		indicatorExpandableId = R.id.indicator_expandable;
		iconChildId = R.id.icon_child;
	}
	
	public ExpandableListItemViewIds()
	{}
}
