/*
 * Passes the Boolean outcome of a lyrics save to the activity's static onLyricsSaved handler, and
 * skips the call when no activity is attached.
 */
package com.lorvirel.playerprolegacy.track;

import com.lorvirel.playerprolegacy.ResultCallback;

final class SaveResultCallback implements ResultCallback {

    private SearchLyricsActivity activity;

    public SaveResultCallback(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    /**
     * Setting a new activity, or null, redirects or drops a save result that arrives later.
     */
    public void setActivity(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        Boolean r = (Boolean) result;
        if (activity != null) {
            SearchLyricsActivity.onLyricsSaved(activity, r);
        }
    }
}
