/*
 * Uses the seek bar's progress as the vertical part of the crop aspect ratio: it stores the value
 * on the activity, applies it together with the current horizontal value, and shows it in a label
 * with a leading space.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.widget.SeekBar;
import android.widget.TextView;

final class CropHeightSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ArtCropperActivity activity;
    final TextView label;

    CropHeightSeekListener(ArtCropperActivity artCropperActivity, TextView textView) {
        activity = artCropperActivity;
        label = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean flag) {
        try {
            // Stored first, so the width listener pairs its value with this one even if
            // setAspectRatio below throws.
            activity.aspectRatioY = progress;
            // If this throws IllegalArgumentException, the label is not updated, but aspectRatioY
            // keeps the new value.
            activity.cropView.setAspectRatio(activity.aspectRatioX, progress);
            label.setText((new StringBuilder(" ")).append(progress).toString());
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
