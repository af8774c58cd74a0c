package com.lorvirel.playerprolegacy;

import java.util.List;

/**
 * Read-only state of a search result. getItems and getNames return raw Lists.
 */
public interface SearchResult {
	public int getSortOrder();
	public boolean isItemChecked(int pos);
	public int getViewMode();
	public int getCount();
	public boolean isShuffle();
	public boolean isRepeat();
	public boolean isEnabled();
	public boolean isVisible();
	public boolean isLocked();
	public List getItems();
	public List getNames();
}
