/*
 * Ignores its result and tells the activity through onPageLoaded that a page has loaded.
 * setActivity retargets the callback, or detaches it so that late calls are dropped.
 */
package com.lorvirel.playerprolegacy.track;

import com.lorvirel.playerprolegacy.ResultCallback;

final class TrackBackCallback implements ResultCallback {

    private SearchLyricsActivity activity;

    public TrackBackCallback(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    public void setActivity(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        if (activity != null) {
            SearchLyricsActivity.onPageLoaded(activity);
        }
    }
}
