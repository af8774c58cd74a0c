/*
 * Reacts when a rule row's operator changes: it decides from the row's field flags and the
 * operator's position which value widget to show, and hides all the others. For a date field, the
 * operator positions are taken to follow DateOperator's order. Every widget is switched on each
 * call, so earlier choices leave nothing visible behind.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

/**
 * Shows the one value widget that a rule row's field and operator take: none for a yes/no field,
 * stars for the rating, a number and a unit for a duration, the date button for "is after" and
 * "is before", a number and a unit for "(not) in the last", else the text box. SPLEditActivity
 * reads the value from the widget that is visible.
 */
final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {
    final SPLEditActivity activity;
    /**
     * Holds the row's field flags and receives the chosen operator.
     */
    final RowDateState row;
    final EditText ruleValue;
    final EditText limitValue;
    final Spinner unitSpinner;
    final EditText durationValue;
    final Spinner durationUnit;
    final RatingBar ratingBar;
    final Button dateButton;

    OperatorSelectedListener(SPLEditActivity activity, RowDateState row, EditText ruleValue,
            EditText limitValue, Spinner unitSpinner, EditText durationValue, Spinner durationUnit,
            RatingBar ratingBar, Button dateButton) {
        this.activity = activity;
        this.row = row;
        this.ruleValue = ruleValue;
        this.limitValue = limitValue;
        this.unitSpinner = unitSpinner;
        this.durationValue = durationValue;
        this.durationUnit = durationUnit;
        this.ratingBar = ratingBar;
        this.dateButton = dateButton;
    }

    /**
     * Hidden widgets use GONE, so they take no room in the row.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The row's stored operator is always the last position selected.
        row.selectedOperator = position;
        // Positions are compared with DateOperator ordinals. For a date field, 0 and 1 (is after,
        // is before) take the date button, and any other position takes the number and unit.
        boolean date = row.isDate && (position == DateOperator.isafter.ordinal()
                || position == DateOperator.isbefore.ordinal());
        // inTheLast is never set for a non-date field, whatever the position.
        boolean inTheLast = row.isDate && !date;
        // The text box is only for fields that are none of the four kinds. A yes/no field shows no
        // widget at all, because every other widget also requires !isBoolean.
        boolean text = !row.isBoolean && !row.isRating && !row.isDuration && !row.isDate;
        show(ratingBar, !row.isBoolean && row.isRating);
        show(durationValue, !row.isBoolean && row.isDuration);
        show(durationUnit, !row.isBoolean && row.isDuration);
        show(dateButton, date);
        show(limitValue, inTheLast);
        show(unitSpinner, inTheLast);
        show(ruleValue, text);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
