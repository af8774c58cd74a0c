package com.lorvirel.playerprolegacy.artwork;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Uses the seek bar's progress as the horizontal part of the crop aspect ratio: it stores the
 * value on the activity, applies it together with the current vertical value, and shows it in a
 * label with a leading space.
 */
final class CropWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ArtCropperActivity activity;
    final TextView label;

    CropWidthSeekListener(ArtCropperActivity artCropperActivity, TextView textView) {
        activity = artCropperActivity;
        label = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean flag) {
        try {
            // Stored first, so the height listener pairs its value with this one even if
            // setAspectRatio below throws.
            activity.aspectRatioX = progress;
            // If this throws IllegalArgumentException, the label is not updated, but aspectRatioX
            // keeps the new value.
            activity.cropView.setAspectRatio(progress, activity.aspectRatioY);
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
