package com.lorvirel.playerprolegacy.settings;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebChromeClient of the release notes activity; dismisses its loading dialog once the page has loaded.
 */
final class ReleaseNotesChromeClient extends WebChromeClient {
    final ReleaseNotesActivity activity;

    /**
     * The constructor.
     * @param a The parent activity.
     */
    ReleaseNotesChromeClient(final ReleaseNotesActivity a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(final WebView view, final int newProgress) {
        // Progress reaches 100 only once the page is fully loaded; the null check keeps a second
        // callback at 100 from dismissing the dialog again.
        if ((newProgress == 100) && (activity.loadingDialog != null)) {
            activity.loadingDialog.dismiss();
            ReleaseNotesActivity.onPageLoaded(activity);
        }
    }
}
