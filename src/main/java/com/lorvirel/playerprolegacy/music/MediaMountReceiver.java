/*
 * Forwards storage broadcasts to the provider: on eject it detaches the external volume by its
 * content URI, and on mount it attaches that volume again by name.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class MediaMountReceiver extends BroadcastReceiver {
	final PlayerProProvider provider;
	
	/**
	 * Keeps the provider that the static attach and detach calls act on.
	 */
	MediaMountReceiver(PlayerProProvider provider) {
		this.provider = provider;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            PlayerProProvider.detachVolume(provider, Uri.parse("content://com.lorvirel.playerprolegacy/external"));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            PlayerProProvider.attachVolume(provider, "external");
        }
    }
}
