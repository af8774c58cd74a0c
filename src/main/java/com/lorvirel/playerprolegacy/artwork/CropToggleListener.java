/*
 * Turns the crop view's fixed aspect ratio on or off and enables the width and height seek bars
 * only while it is on, so the ratio can be edited only while it is applied.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.widget.CompoundButton;
import android.widget.SeekBar;

final class CropToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ArtCropperActivity activity;
    final SeekBar widthBar;
    final SeekBar heightBar;

    CropToggleListener(ArtCropperActivity artCropperActivity, SeekBar seekBar, SeekBar seekBar1) {
        activity = artCropperActivity;
        widthBar = seekBar;
        heightBar = seekBar1;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        // Applied to the crop view before the bars change, so the bars' state always matches the
        // mode.
        activity.cropView.setFixedAspectRatio(flag);
        if (flag) {
            widthBar.setEnabled(true);
            heightBar.setEnabled(true);
        } else {
            widthBar.setEnabled(false);
            heightBar.setEnabled(false);
        }
    }
}
