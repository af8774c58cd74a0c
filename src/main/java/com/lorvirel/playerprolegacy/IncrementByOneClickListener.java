/*
 * Click handler that raises a count, kept as an Integer tag on one TextView, by one and shows it
 * plus a suffix in another TextView.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;
import android.widget.TextView;

final class IncrementByOneClickListener implements View.OnClickListener {
	final TextView countView;
	final TextView labelView;
	final String suffix;
	
	IncrementByOneClickListener(TextView countView,
			TextView labelView, String suffix) {
		this.countView = countView;
		this.labelView = labelView;
		this.suffix = suffix;
	}

	@Override
	public final void onClick(View v) {
		int currentMinutes = (Integer) countView.getTag();
		// No upper limit is checked; 59 becomes 60. Only the decrement listeners bound the count,
		// keeping it above zero.
		int newMinutes = currentMinutes + 1;
		countView.setTag(newMinutes);
		labelView.setText(newMinutes + suffix);
	}
}
