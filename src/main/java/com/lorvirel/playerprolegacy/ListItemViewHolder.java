/*
 * Per-row holder of child view references, plus a char array and a CharArrayBuffer for the title
 * text, tied to a TrackListAdapter.
 */
package com.lorvirel.playerprolegacy;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class ListItemViewHolder {
	final TrackListAdapter adapter;
	TextView titleView;
	TextView artistView;
	TextView durationView;
	RadioButton radioButton;
	ImageView iconView;
	char[] titleChars;
	CharArrayBuffer titleBuffer;
	
	ListItemViewHolder(TrackListAdapter adapter) {
		this.adapter = adapter;
	}
}
