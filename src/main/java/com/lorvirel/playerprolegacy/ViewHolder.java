package com.lorvirel.playerprolegacy;

import android.widget.ImageView;
import android.widget.TextView;

/** Holds the views of a list row. */
public class ViewHolder {
    /**
     * Cached row views so list rows skip repeated view lookups; checked is row state kept
     * alongside.
     */
    public TextView titleText;
    public TextView artistText;
    public ImageView playIcon;
    public ImageView albumArt;
    public TextView durationText;
    public boolean checked;
}
