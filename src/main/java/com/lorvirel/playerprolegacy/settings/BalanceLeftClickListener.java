/*
 * Click handler that lowers the owning preference's audio balance by 5, shows the new value and
 * applies it to the preference's balance target.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.View;

final class BalanceLeftClickListener implements View.OnClickListener {
   final AudioBalancePreference balancePreference;

   BalanceLeftClickListener(AudioBalancePreference balancePreference) {
      this.balancePreference = balancePreference;
   }

   public final void onClick(View view) {
      // Only a positive balance is stepped, so a value of 3 still drops to -2, while 0 or below is
      // left as it is.
      if(this.balancePreference.balance > 0) {
         this.balancePreference.balance -= 5;
         this.balancePreference.showBalance(this.balancePreference.balance);
         AudioBalancePreference.applyBalance(this.balancePreference.balance, this.balancePreference.balanceTarget);
      }

   }
}
