/*
 * Raises the right balance of an AudioBalancePreference by 5 on each click, refreshes the shown
 * right value, then applies both channel values together.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.View;

final class AudioBalanceIncreaseClickListener implements View.OnClickListener
{
    final AudioBalancePreference preference;

    AudioBalanceIncreaseClickListener(final AudioBalancePreference preference)
    {
        this.preference = preference;
    }

    public final void onClick(final View v)
    {
        // The guard only checks for a value below 100, so from 95 one click gives 100 and later
        // clicks do nothing.
        if (preference.rightBalance < 100)
        {
            preference.rightBalance += 5;
            preference.updateRightBalance(preference.rightBalance);
            // The right value goes first and the left second, the same order the decrease listener
            // uses.
            AudioBalancePreference.applyBalance(preference.rightBalance,
                                                preference.leftBalance);
        }

    }
}
