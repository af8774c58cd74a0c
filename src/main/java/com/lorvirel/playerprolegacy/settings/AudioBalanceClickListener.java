/*
 * Raises an audio balance preference's value by 5 on each click. The new value is written back to
 * the preference and then to its label.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.View;

/* package */
final class AudioBalanceClickListener implements View.OnClickListener {
    final AudioBalancePreference preference;

    /**
     * The constructor.
     * @param preference The parent preference.
     */
    /* package */
    AudioBalanceClickListener(final AudioBalancePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(final View v) {
        // The check comes before the add, so 95 steps to 100 and clicks at 100 change nothing.
        if (this.preference.progress < 100) {
            this.preference.progress += 5;
            this.preference.setProgressValue(this.preference.progress);
            AudioBalancePreference.updateLabel(this.preference.label, this.preference.progress);
        }
    }
}
