/*
 * Holds the time in ms, while the slider shows it in tenths of a second. The slider's value is
 * written back only on OK, and only when the change listener accepts it.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;

/**
 * Dialog preference that edits a crossfade time in milliseconds, from 0 to 10 s in steps of
 * 100 ms.
 */
public class CrossFadeTimePreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
   private SeekBar seekBar;
   private TextView timeText;
   private int time;

   public CrossFadeTimePreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setDialogLayoutResource(R.layout.crossfade_time);
   }

   private void showTime(int time) {
      // setProgress during binding fires onProgressChanged before timeText is found, so the first
      // call can arrive with no view.
      if(this.timeText != null) {
         // The time is shown in seconds, e.g. 2500 ms → 2.5.
         this.timeText.setText(getContext().getString(R.string.crossfade_current_time, time / 1000.0F));
      }
   }

   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);
      this.seekBar = (SeekBar)view.findViewById(R.id.crossfade_time_seekbar);
      this.seekBar.setOnSeekBarChangeListener(this);
      this.seekBar.setMax(100);
      // Progress is time/100, e.g. 2550 ms → 25. A time off the 100 ms grid is rounded down, and
      // it becomes 2500 if OK is pressed.
      this.seekBar.setProgress(this.time / 100);
      this.timeText = (TextView)view.findViewById(R.id.crossfade_time_text);
      this.showTime(this.time);
   }

   protected void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);
      // seekBar stays null until the dialog has been bound once.
      if(positiveResult && this.seekBar != null) {
         int newTime = this.seekBar.getProgress() * 100;
         if(this.callChangeListener(Integer.valueOf(newTime))) {
            this.time = newTime;
            this.persistInt(newTime);
         }
      }
   }

   public Object onGetDefaultValue(TypedArray a, int index) {
      return Integer.valueOf(a.getInt(index, 0));
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only the label changes live; time itself is not changed until OK.
      this.showTime(progress * 100);
   }

   public void onStartTrackingTouch(SeekBar seekBar) {}

   public void onStopTrackingTouch(SeekBar seekBar) {}

   protected void onSetInitialValue(boolean restore, Object defaultValueObj) {
      // A missing default means 0 ms. When not restoring, the default is persisted straight away.
      int defaultValue = defaultValueObj != null ? ((Integer)defaultValueObj).intValue() : 0;
      this.time = restore ? this.getPersistedInt(defaultValue) : defaultValue;
      if(!restore) {
         this.persistInt(this.time);
      }
   }
}
