/*
 * Groups the spinners, buttons, text fields and rating bar used to edit a smart playlist rule so
 * they can travel as one object; it has no behaviour of its own.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

final class SmartPlaylistViews {

    public Spinner fieldSpinner;
    public Spinner operatorSpinner;
    public Spinner unitSpinner;
    public Button addRuleButton;
    public Button removeRuleButton;
    public EditText nameValue;
    public EditText ruleValue;
    public TextView ruleLabel;
    public Button browseButton;
    public RowDateState ruleEditor;
    public Spinner sortSpinner;
    public EditText limitValue;
    public RatingBar ratingBar;

}
