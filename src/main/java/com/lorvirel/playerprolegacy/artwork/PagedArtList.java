/*
 * Holds the results of a paged Flickr search, one slot per page, and loads pages lazily.
 * FlickrArtFetcher creates it from the first reply's totals and fills the requested page. Callers
 * move the cursor with setPage or the move methods, then call download. download fetches only
 * pages not yet loaded, and the fetcher stores them through setPage and storeResults on this same
 * object. getImages merges every loaded page.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.SearchResult;

import java.util.ArrayList;
import java.util.List;

final class PagedArtList implements SearchResult {
	private final int total;
	private final int pageCount;
	/**
	 * Indexed by page number with slot 0 unused, so a list built with 4 pages has arrays of length
	 * 5.
	 */
	private final boolean[] loaded;
	private final Object[] pageData;
	private int currentPage;
	private String tag;
	private int perPage;

	public PagedArtList(int cTotal, int cPageCount, String strTag, int cPerPage) {
		total = cTotal;
		pageCount = cPageCount;
		// Pages are 1-based
		loaded = new boolean[cPageCount+1];
		pageData = new Object[cPageCount+1];
		// Page 0 means no page selected; storeResults, download, isLoaded and getItems
		// throw until setPage or moveToFirst sets one.
		currentPage = 0;
		tag = strTag;
		perPage = cPerPage;
	}

	@Override
	public final int getCount() {
		// This is the total photo count from the reply, not the number of pages.
		return total;
	}

	/**
	 * Stores under the current page, so the fetcher calls setPage before this.
	 */
	public final void storeResults(List data) {
		if(currentPage > 0) {
			pageData[currentPage] = data;
			loaded[currentPage] = true;
		} else {
			throw new IllegalStateException("Invalid state");
		}
	}

	@Override
	public final boolean setPage(int newPage) {
		// A page outside 1..pageCount leaves the cursor unchanged and returns false.
		if(newPage > 0 && newPage <= pageCount) {
			currentPage = newPage;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int getCurrentPage() {
		return currentPage;
	}

	@Override
	public final int getPageCount() {
		return pageCount;
	}

	@Override
	public final boolean moveToFirst() {
		if(pageCount > 0) {
			currentPage = 1;
			return true;
		}
		return false;
	}

	@Override
	public final boolean moveToNext() {
		// Steps forward until the cursor equals pageCount; from page 0 of a list that has pages,
		// it moves to page 1.
		if(currentPage != pageCount) {
			currentPage++;
			return true;
		}
		return false;
	}

	@Override
	public final boolean moveToPrevious() {
		if(currentPage > 1) {
			currentPage--;
			return true;
		}
		return false;
	}

	@Override
	public final boolean download() {
		if(currentPage > 0) {
			// A page already loaded is not fetched again. A failed or rejected fetch returns false
			// and leaves the page unloaded.
			if(!loaded[currentPage]) {
				SearchResult loadedList = FlickrArtFetcher.fetchPage(tag, currentPage, perPage, this);
				if(loadedList == null) {
					return false;
				}
			}
			return true;
		} else {
			throw new IllegalStateException("Invalid state");
		}
	}

	@Override
	public final boolean isLoaded() {
		if(currentPage > 0) {
			return loaded[currentPage];
		} else {
			throw new IllegalStateException("Invalid state");
		}
	}

	@Override
	public final List getItems() {
		if(currentPage > 0) {
			if(loaded[currentPage]) {
				return (List) pageData[currentPage];
			} else {
				// Reading an unloaded page is an error, so callers check isLoaded or call download
				// first.
				throw new IllegalArgumentException("Page not loaded: " + currentPage);
			}
		} else {
			throw new IllegalStateException("Invalid state");
		}
	}

	@Override
	public final List getImages() {
		List result = new ArrayList();
		// Walks the slots in page order, so images come out page by page and unloaded pages add
		// nothing.
		for(int i=0; i < pageData.length; i++) {
			if(pageData[i] != null) {
				result.addAll((List) pageData[i]);
			}
		}
		return result;
	}

}
