/*
 * Passes 90 to the crop view's rotateImage on each click, so every press turns the image one more
 * step.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.view.View;

final class RotateClickListener implements View.OnClickListener {
    final ArtCropperActivity activity;

    RotateClickListener(ArtCropperActivity artCropperActivity) {
        activity = artCropperActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.cropView.rotateImage(90);
    }
}
