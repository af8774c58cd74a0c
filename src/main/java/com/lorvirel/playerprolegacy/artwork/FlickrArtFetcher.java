/*
 * Queries the Flickr REST method flickr.groups.pools.getPhotos for photos in one group pool that
 * carry a given tag, and turns the XML reply into a PagedArtList. load starts a search at page 1
 * with ten photos per page. fetchPage builds the request and parses the reply with
 * PhotoListHandler. It then either creates a new PagedArtList from the reported totals or fills
 * one page of a list passed in by PagedArtList.download. Failures are logged and yield null.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.util.Log;

import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.utils.XmlUtils;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;

/**
 * Interface to Flickr
 */
public final class FlickrArtFetcher {

	private static final String TAG = "FlickrArt";

	private static final String ENDPOINT = "https://api.flickr.com/services/rest/";
	private static final String API_KEY = "YOUR_FLICKR_API_KEY";
	private static final String METHOD = "flickr.groups.pools.getPhotos";
	// Already URL-encoded
	private static final String GROUP_ID = "908425%40N22";

	// Already URL-encoded
	private static final String EXTRAS = "o_dims%2C+url_sq%2C+url_t%2C+url_s%2C+url_m%2C+url_o%2C+views";

	/**
	 * Created eagerly; load and fetchPage are static, so callers do not need this instance to
	 * fetch.
	 */
	private static final FlickrArtFetcher instance = new FlickrArtFetcher();

	private FlickrArtFetcher() {
	}

	public static FlickrArtFetcher getInstance() {
		return instance;
	}

	public static SearchResult load(String tag) {
		// A null tag returns null at once; an empty tag sends the request without a tags filter.
		return fetchPage(tag, 1, 10, null);
	}

	static SearchResult fetchPage(String tag, int pageToFetch, int perPage, PagedArtList resultListToSet) {
		// Rejects a null tag or a page below 1. When refilling an existing list, it also rejects a
		// page past that list's page count, so page 5 of a 4-page list returns null without a
		// request.
		if(tag == null || pageToFetch <= 0 || (resultListToSet != null && pageToFetch > resultListToSet.getPageCount())) {
			return null;
		}
		StringBuilder request = new StringBuilder(ENDPOINT);
		request.append("?method=").append(METHOD);
		request.append("&group_id=").append(GROUP_ID);
		if(tag != null && !"".equals(tag)) {
			// Only the caller's tag is encoded here; GROUP_ID and EXTRAS are kept already encoded.
			request.append("&tags=").append(XmlUtils.percentEncode(tag));
		}
		request.append("&extras=").append(EXTRAS);
		request.append("&per_page=").append(perPage);
		request.append("&page=").append(pageToFetch);
		request.append("&api_key=").append(API_KEY);

		BufferedInputStream inputStream = null;
		try {
			URLConnection connection = new URL(ArtworkHelper2.webAddress(request.toString())).openConnection();
			// Connection attempts give up after 5000 ms.
			connection.setConnectTimeout(5000);
			connection.connect();
			inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
			SAXParser parser = XmlUtils.newSaxParser();
			PhotoListHandler handler = new PhotoListHandler();
			parser.parse(inputStream, handler);
			// A passed-in list keeps its own totals; the reply's total and pages are read only
			// when a new list is built.
			PagedArtList resultList = resultListToSet;
			if(resultList == null) {
				int total = 0;
				int pages = 0;
				try {
					total = Integer.parseInt(handler.getTotal());
					pages = Integer.parseInt(handler.getPages());
				} catch(NumberFormatException ex) {
					List photos = handler.getPhotos();
					total = photos != null ? photos.size() : 0;
					if(total > 0) {
						pages = 1;
					}
				}
				resultList = new PagedArtList(total, pages, tag, perPage);
			}
			// A list with zero pages is returned with no page selected. If a fresh reply reports
			// fewer pages than were requested, its photos are filed as page 1.
			if(resultList.getPageCount() > 0) {
				if(pageToFetch <= resultList.getPageCount()) {
					resultList.setPage(pageToFetch);
					resultList.storeResults(handler.getPhotos());
				} else {
					resultList.setPage(1);
					resultList.storeResults(handler.getPhotos());
				}
			}
			return resultList;
		} catch (Exception e) {
			Log.e(TAG, "getGenreArt - Flickr call failed: tag=" + tag + ",page=" + pageToFetch, e);
		} finally {
			// Close failures are swallowed, so they never replace the returned list or the null
			// from a failed call.
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ex) {
				// ignored
			}
		}
		return null;
	}
}
