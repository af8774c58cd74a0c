/*
 * Each zoom change in the web view writes the new scale straight into the activity's scale field,
 * so the last value seen wins.
 */
package com.lorvirel.playerprolegacy.track;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Remembers the zoom the user sets on the lyrics, which the screen stores when it closes. */
final class LyricsWebViewClient extends WebViewClient {
    final DisplayLyricsActivity activity;

    LyricsWebViewClient(DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        activity.scale = newScale;
    }
}
