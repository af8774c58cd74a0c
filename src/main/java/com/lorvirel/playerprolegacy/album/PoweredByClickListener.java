/*
 * Opens the info provider's web page in whatever viewer the system picks, launched from the album
 * info activity when the credit view is clicked.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the site of the album info provider when its "powered by" mark is tapped.
 */
final class PoweredByClickListener implements View.OnClickListener {
	final AlbumGetInfoActivity activity;

	PoweredByClickListener(AlbumGetInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// An implicit ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no
		// installed app can handle it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm")));
	}
}
