/*
 * Jumps to the page whose index is stored in the clicked view's tag.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;

final class ItemSelectClickListener implements View.OnClickListener {
    final AlbumArtPickerActivity activity;

    ItemSelectClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index = (Integer) view.getTag();
        // Nothing loads when there is no collection, the page is already current, or setPage
        // refuses the index.
        if (activity.artCollection != null && activity.artCollection.getCurrentPage() != index &&
                activity.artCollection.setPage(index)) {
            AlbumArtPickerActivity.loadPage(activity);
        }
    }
}
