package com.lorvirel.playerprolegacy.settings;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * An implementation of ResultCallback which notifies a WidgetPreviewPreference that it has changed.
 */
/* package */
final class WidgetPreviewChangeListener implements ResultCallback {
    final WidgetPreviewPreference preference;

    /**
     * Constructor.
     * @param preference The WidgetPreviewPreference to notify.
     */
    /* package */
    WidgetPreviewChangeListener(final WidgetPreviewPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onResult(final Object result) {
        // The result value is ignored; any callback just asks the preference to redraw its
        // preview.
        this.preference.refresh();
    }
}
