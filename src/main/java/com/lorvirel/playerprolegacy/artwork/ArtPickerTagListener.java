package com.lorvirel.playerprolegacy.artwork;

import android.view.View;

/**
 * Switches the art picker to the tapped item, whose position is held in the view's tag.
 */
final class ArtPickerTagListener implements View.OnClickListener {
   final ArtPickerActivity activity;

	ArtPickerTagListener(ArtPickerActivity activity) {
      this.activity = activity;
   }

	@Override
	public final void onClick(View view) {
		// The tag must hold an Integer; any other tag type makes this cast throw.
		final int index = (Integer) view.getTag();
		// Only refresh when the tapped item differs from the current one and could be selected
		if (this.activity.pager != null && this.activity.pager.getCurrentPage() != index && this.activity.pager.setPage(index)) {
			ArtPickerActivity.refreshPage(this.activity);
		}
  }
}
