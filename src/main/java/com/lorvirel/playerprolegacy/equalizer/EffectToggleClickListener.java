/*
 * Applies the virtualizer preset at the clicked list position through the activity's virtualizer;
 * when usePreset reports success, the effect is turned off for position 0 and on for any other,
 * and the label shows the new name.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;

final class EffectToggleClickListener implements DialogInterface.OnClickListener {
    final EqualizerActivity activity;
    
    EffectToggleClickListener(final EqualizerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,
            int which) {
        if (activity.virtualizer.usePreset((short) which)) {
            if (which == 0) {
                activity.virtualizer.setEnabled(false);
            }
            else {
                activity.virtualizer.setEnabled(true);
            }
            
            activity.effectNameLabel.setText(activity.virtualizer.getCurrentName());
        }
        else {
            Toast.makeText(activity, R.string.enveffect_warning, 
                Toast.LENGTH_SHORT).show();
        }
        
        // Runs on both paths, so dialog 5 is dropped even after the warning toast.
        activity.removeDialog(5);
    }

}
