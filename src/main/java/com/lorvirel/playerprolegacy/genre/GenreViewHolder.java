/*
 * Plain data for one row of the genre list: the genre id and its picture view.
 */
package com.lorvirel.playerprolegacy.genre;

import android.widget.ImageView;

import com.lorvirel.playerprolegacy.ViewHolder;

/**
 * Row of the genre list: the genre it shows and its picture view, which is also the holder's
 * playIcon (the list reads whether a picture is shown from there).
 */
final class GenreViewHolder extends ViewHolder {
    /**
     * Set in bindView from the cursor's id column.
     */
    long genreId;
    ImageView icon;
}
