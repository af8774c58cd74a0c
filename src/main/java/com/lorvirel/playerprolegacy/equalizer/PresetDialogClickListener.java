/*
 * Handles a click in a preset list dialog in one of two modes fixed at construction: mode 0
 * selects the clicked preset, updates the label and refreshes the bands, while any other mode
 * stores the name in selectedPreset and swaps dialog 3 for dialog 1.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

final class PresetDialogClickListener implements DialogInterface.OnClickListener {
    final EqualizerActivity activity;
    final int mode;
    final String[] presetNames;
    
    PresetDialogClickListener(final EqualizerActivity activity,
            final int mode, final String[] presetNames) {
        this.activity = activity;
        this.mode = mode;
        this.presetNames = presetNames;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (mode == 0) {
            activity.presets.setCurrentPreset(presetNames[which]);
            activity.removeDialog(0);
            activity.presetLabel.setText(activity.presets.getCurrentPresetName());
            activity.refreshBandState();
        }
        else {
            activity.selectedPreset = presetNames[which];
            activity.removeDialog(3);
            activity.showDialog(1);
        }
    }
    
}
