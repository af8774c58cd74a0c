/*
 * Click handler that lowers a count, kept as an Integer tag on one TextView, by five and shows the
 * new count plus a suffix in another TextView.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;
import android.widget.TextView;

final class DecrementByFiveClickListener implements View.OnClickListener {
	final TextView countView;
	final TextView labelView;
	final String suffix;
	
	DecrementByFiveClickListener(TextView countView,
			TextView labelView, String suffix) {
		this.countView = countView;
		this.labelView = labelView;
		this.suffix = suffix;
	}
	
	@Override
	public final void onClick(View v) {
		// The tag must already be an Integer; a missing tag fails when unboxed.
		int currentMinutes = (Integer) countView.getTag();
		int newMinutes = currentMinutes - 5;
		// Results of zero or below are refused, so from 7 the count becomes 2 but from 5 it stays
		// 5.
		if (newMinutes > 0) {
			countView.setTag(newMinutes);
			labelView.setText(newMinutes + suffix);
		}
	}
}
