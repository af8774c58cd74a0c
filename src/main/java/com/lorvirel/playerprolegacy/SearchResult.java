package com.lorvirel.playerprolegacy;

import java.util.List;

/**
 * A paged search result. Pages are 1-based; page 0 means no page is selected yet. getItems and
 * getImages return raw Lists.
 */
public interface SearchResult {
	public int getCurrentPage();
	public boolean setPage(int page);
	public int getPageCount();
	public int getCount();
	public boolean moveToFirst();
	public boolean moveToNext();
	public boolean moveToPrevious();
	public boolean download();
	public boolean isLoaded();
	public List getItems();
	public List getImages();
}
