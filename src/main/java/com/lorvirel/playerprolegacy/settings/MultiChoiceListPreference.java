/*
 * Keeps one boolean per entry value in checked, and the multi-choice dialog edits that array in
 * place. Opening the dialog rebuilds the flags from the stored value when they are missing or the
 * wrong size. Closing with OK joins the checked values and stores them if the change listener
 * allows; cancelling rebuilds the flags, so ticks that were not saved are dropped.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.preference.ListPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog lets several entries be checked. Its value is the checked entry
 * values joined with ",".
 */
public class MultiChoiceListPreference extends ListPreference {
    boolean[] checked;

    public MultiChoiceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the checked flags to the entries and checks the ones named in the stored value.
     */
    public void updateCheckedItems() {
        CharSequence[] values = getEntryValues();
        this.checked = new boolean[values == null ? 0 : values.length];
        String value = getValue();
        if (value != null) {
            // A stored value of "rock,jazz" splits into [rock, jazz], so those two entries are
            // checked and every other flag stays false.
            List<String> stored = Arrays.asList(value.split(","));
            for (int i = 0; i < this.checked.length; i++) {
                this.checked[i] = stored.contains(values[i].toString());
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The flags are also rebuilt when the entry count has changed, so the array handed to the
        // dialog always has one flag per entry.
        if (this.checked == null || this.checked.length != getEntries().length) {
            updateCheckedItems();
        }
        builder.setMultiChoiceItems(getEntries(), this.checked, new MultiChoiceClickListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            CharSequence[] values = getEntryValues();
            List<CharSequence> selected = new ArrayList<CharSequence>();
            for (int i = 0; i < this.checked.length; i++) {
                if (this.checked[i]) {
                    selected.add(values[i]);
                }
            }
            // Values are taken in entry order, not click order; with nothing checked the stored
            // value is the empty string.
            String value = TextUtils.join(",", selected);
            if (callChangeListener(value)) {
                setValue(value);
            }
        } else {
            updateCheckedItems();
        }
    }
}
