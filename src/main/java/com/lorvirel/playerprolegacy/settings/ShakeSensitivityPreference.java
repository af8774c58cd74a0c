/*
 * Dialog preference that edits a shake sensitivity from 5 to 20 with a seek bar. It does not use
 * the preference's own persistence: it reads and writes the value through a PlayerProSettings
 * instance. On a positive close it also pushes the value to the playback service if one is bound.
 * The stored value is reloaded every time the dialog opens, and the label follows the bar while
 * dragging.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;

public class ShakeSensitivityPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
   private SeekBar seekBar;
   private TextView sensitivityText;
   private PlayerProSettings settings;
   private int sensitivity;
   private Resources resources;

   public ShakeSensitivityPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.resources = context.getResources();
      this.settings = PlayerProSettings.createImmediate(context);
      this.setDialogLayoutResource(R.layout.shake_sensitivity);
   }

   private void showSensitivity(int sensitivity) {
      if(this.sensitivityText != null) {
         String text = this.resources.getString(R.string.shake_current_sensitivity);
         StringBuilder sb = new StringBuilder(text);
         sb.append(sensitivity);
         text = sb.toString();
         this.sensitivityText.setText(text);
      }

   }

   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);
      this.sensitivity = this.settings.getShakeSensitivity();
      this.seekBar = (SeekBar)view.findViewById(R.id.shake_sensitivity_seekbar);
      this.seekBar.setOnSeekBarChangeListener(this);
      this.seekBar.setMax(15);
      // The bar runs 0 to 15 with an offset of 5, so a stored sensitivity of 12 puts the bar at 7.
      this.seekBar.setProgress(this.sensitivity - 5);
      this.sensitivityText = (TextView)view.findViewById(R.id.cache_sensitivity_text);
      this.showSensitivity(this.sensitivity);
   }

   /**
    * A positive close expects onBindDialogView to have set seekBar. No change listener is called;
    * the value goes only to the settings and the service.
    */
   protected void onDialogClosed(boolean positiveResult) {
      if(positiveResult) {
         // Maps the bar back to the 5 to 20 range, for example progress 7 gives 12.
         int sensitivity = this.seekBar.getProgress() + 5;
         this.settings.setShakeSensitivity(sensitivity);
         if(MusicUtils.service != null) {
            try {
               // The settings are written first, so a failed or skipped service call still leaves
               // the new value stored for later use.
               MusicUtils.service.setShakeSensitivity(sensitivity);
            } catch (Exception e) {}
         }
      }

   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(this.sensitivityText != null) {
         this.showSensitivity(progress + 5);
      }

   }

   public void onStartTrackingTouch(SeekBar seekBar) {}

   public void onStopTrackingTouch(SeekBar seekBar) {}
}
