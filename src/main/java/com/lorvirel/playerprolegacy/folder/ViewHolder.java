package com.lorvirel.playerprolegacy.folder;

/**
 * Holds the views of a folder list item.
 */
final class ViewHolder extends com.lorvirel.playerprolegacy.ViewHolder {
    /** the album ID for the view */
	public long albumId;
	/**
	 * True only when bindView found a bitmap for an album folder.
	 */
	public boolean hasArt;
}
