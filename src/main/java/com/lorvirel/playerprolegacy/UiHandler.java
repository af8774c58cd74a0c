/*
 * Runs on the main looper, so code on other threads, such as RatingFetchTask with message 1, can
 * hand view work to the UI thread through it.
 */
package com.lorvirel.playerprolegacy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * UI work of the now-playing screen: message 0 (obj the TextView) puts a text that was scrolled by
 * hand back at its start with the end ellipsis; message 1 (obj the rating) shows the rating of
 * the current track.
 */
final class UiHandler extends Handler {
    final MediaPlaybackActivity activity;

    UiHandler(MediaPlaybackActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                TextView textView = (TextView) msg.obj;
                // Turning the fading edge off, truncating at the end and scrolling to 0,0 together
                // leave the text still, ellipsized and showing its start.
                textView.setHorizontalFadingEdgeEnabled(false);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.scrollTo(0, 0);
                break;
            case 1:
                // Without a rating bar the message is dropped.
                if (activity.ratingBar != null) {
                    // Expects the Integer that RatingFetchTask posts; any other obj throws in this
                    // cast.
                    activity.ratingBar.setRating((Integer) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
