/*
 * Click handler that lowers a count, kept as an Integer tag on one TextView, by one and shows it
 * plus a suffix in another TextView.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;
import android.widget.TextView;

final class DecrementByOneClickListener implements View.OnClickListener {
	final TextView countView;
	final TextView labelView;
	final String suffix;
	
	DecrementByOneClickListener(TextView countView,
			TextView labelView, String suffix) {
		this.countView = countView;
		this.labelView = labelView;
		this.suffix = suffix;
	}

	@Override
	public final void onClick(View v) {
		int currentMinutes = (Integer) countView.getTag();
		int newMinutes = currentMinutes - 1;
		// The count never drops below 1: from 2 a click gives 1, and from 1 nothing changes.
		if (newMinutes > 0) {
			countView.setTag(newMinutes);
			labelView.setText(newMinutes + suffix);
		}
	}
}
