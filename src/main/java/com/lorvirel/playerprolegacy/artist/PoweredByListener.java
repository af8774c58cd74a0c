/*
 * Click listener that starts an ACTION_VIEW intent on a fixed web address, leaving the choice of
 * app to the system; the tapped view is not used.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the site of the artist info provider when its "powered by" mark is tapped.
 */
final class PoweredByListener implements View.OnClickListener {
    final ArtistGetInfoActivity activity;

    PoweredByListener(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm")));
    }
}
