/*
 * View holder tagged with a load timestamp and a cancellation flag.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ViewHolder;

final class LoadState extends ViewHolder {
	public long timestamp;
	public boolean cancelled;
}
