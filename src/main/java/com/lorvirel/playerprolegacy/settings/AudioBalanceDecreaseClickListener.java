/*
 * Lowers the left balance of an AudioBalancePreference by 5 on each click, refreshes the shown
 * left value, then applies both channel values together.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.View;

final class AudioBalanceDecreaseClickListener implements View.OnClickListener
{
    final AudioBalancePreference preference;

    AudioBalanceDecreaseClickListener(final AudioBalancePreference preference)
    {
        this.preference = preference;
    }

    public final void onClick(final View v)
    {
        // The guard only checks for a value above 0, so from 5 one click gives 0 and later clicks
        // do nothing.
        if (preference.leftBalance > 0)
        {
            preference.leftBalance -= 5;
            preference.updateLeftBalance(preference.leftBalance);
            // applyBalance takes the right value first and the left second; both balance listeners
            // pass them in this order.
            AudioBalancePreference.applyBalance(preference.rightBalance,
                                                preference.leftBalance);
        }
    }
}
