/*
 * Dialog preference that edits a signed integer gain with a seek bar and shows it in tenths
 * followed by a units string. The bar spans 0 to 300 around an offset of 150, so gains run from
 * -150 to 150. onSetInitialValue loads or persists the gain, and onBindDialogView maps it onto the
 * bar. onProgressChanged updates the label while dragging, and onDialogClosed reads the bar back
 * and persists it on a positive close.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;

public class RGGainPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
   private SeekBar seekBar;
   private TextView gainText;
   private int gain;
   private Resources resources;

   public RGGainPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.resources = context.getResources();
      this.setDialogLayoutResource(R.layout.rggain);
   }

   private void showGain(int gain) {
      if(this.gainText != null) {
         // The value is shown divided by 10: a gain of -35 reads as -3.5 followed by the units
         // text.
         this.gainText.setText((float)gain / 10.0F + this.resources.getString(R.string.rg_units));
      }

   }

   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);
      this.seekBar = (SeekBar)view.findViewById(R.id.rg_gain_seekbar);
      this.seekBar.setOnSeekBarChangeListener(this);
      this.seekBar.setMax(300);
      this.seekBar.setProgress(this.gain + 150);
      this.gainText = (TextView)view.findViewById(R.id.rg_gain_text);
      this.showGain(this.gain);
   }

   protected void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);
      if(positiveResult) {
         // If the dialog view was never bound, the current gain is kept; otherwise bar progress
         // 185 becomes gain 35.
         this.gain = this.seekBar != null?this.seekBar.getProgress() - 150:this.gain;
         // The gain field already holds the new value here, but it is written to storage only if
         // the change listener accepts it.
         if(this.callChangeListener(Integer.valueOf(this.gain)) && this.shouldPersist()) {
            this.persistInt(this.gain);
         }
      }

   }

   public Object onGetDefaultValue(TypedArray a, int index) {
      // The XML default is read as an int, with 0 used when the attribute holds none.
      return Integer.valueOf(a.getInt(index, 0));
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(this.gainText != null) {
         this.showGain(progress - 150);
      }

   }

   public void onStartTrackingTouch(SeekBar seekBar) {}

   public void onStopTrackingTouch(SeekBar seekBar) {}

   protected void onSetInitialValue(boolean restore, Object defaultValueObj) {
      int defaultValue = defaultValueObj != null?((Integer)defaultValueObj).intValue():0;
      // A restore reads the persisted int and falls back to the default; a fresh default is
      // written at once so storage matches the field.
      this.gain = restore?this.getPersistedInt(defaultValue):defaultValue;
      if(!restore && this.shouldPersist()) {
         this.persistInt(this.gain);
      }

   }
}
