/*
 * Dialog preference that picks a widget background alpha with a seek bar and shows it as a text
 * prefix followed by the number. Bar progress is the alpha minus minAlpha; because minAlpha is 0,
 * progress equals alpha and values run from 0 to 255. onSetInitialValue loads or persists the
 * value, and onBindDialogView maps it onto the bar. On a positive close, onDialogClosed saves the
 * value through callChangeListener and persistInt.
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

public class WidgetBackgroundAlphaPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
   private SeekBar seekBar;
   private TextView alphaText;
   private int alpha;
   private static final int minAlpha = 0;
   private Resources resources;

   public WidgetBackgroundAlphaPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.resources = context.getResources();
      this.setDialogLayoutResource(R.layout.widget_bg_alpha);
   }

   private void showAlpha(int alpha) {
      if(this.alphaText != null) {
         String units = this.resources.getString(R.string.lockscreen_widget_bg_transparency_current);
         StringBuilder sb = new StringBuilder(units);
         sb.append(alpha);
         String showText = sb.toString();
         this.alphaText.setText(showText);
      }

   }

   /**
    * While the dialog is bound this returns the value being dragged; before the first bind it
    * returns the persisted or default alpha.
    */
   public final int getAlpha() {
      return this.seekBar != null?this.minAlpha + this.seekBar.getProgress():this.alpha;
   }

   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);
      this.seekBar = (SeekBar)view.findViewById(R.id.widget_bg_alpha_seekbar);
      this.seekBar.setOnSeekBarChangeListener(this);
      // Keeps the top of the range at 255 whatever minAlpha is. With minAlpha 10, the bar would
      // run from 0 to 245 and map back to 10 to 255.
      this.seekBar.setMax(255 - this.minAlpha);
      this.seekBar.setProgress(this.alpha - this.minAlpha);
      this.alphaText = (TextView)view.findViewById(R.id.widget_bg_alpha_text);
      this.showAlpha(this.alpha);
   }

   protected void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);
      if(positiveResult) {
         this.alpha = this.getAlpha();
         // The field takes the new alpha before the listener is asked, so a vetoed change updates
         // the field but is not persisted.
         if(this.callChangeListener(Integer.valueOf(this.alpha)) && this.shouldPersist()) {
            this.persistInt(this.alpha);
         }
      }

   }

   public Object onGetDefaultValue(TypedArray a, int index) {
      // The XML default is read as an int, with minAlpha used when the attribute holds none.
      return Integer.valueOf(a.getInt(index, this.minAlpha));
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(this.alphaText != null) {
         this.showAlpha(this.minAlpha + progress);
      }

   }

   public void onStartTrackingTouch(SeekBar seekBar) {}

   public void onStopTrackingTouch(SeekBar seekBar) {}

   protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
      // A missing default falls back to minAlpha. A restore reads the persisted int with that
      // default, and a fresh default is written at once.
      int defaultValueInt = defaultValue != null?((Integer)defaultValue).intValue():this.minAlpha;
      this.alpha = restorePersistedValue?this.getPersistedInt(defaultValueInt):defaultValueInt;
      if(!restorePersistedValue && this.shouldPersist()) {
         this.persistInt(this.alpha);
      }

   }
}
