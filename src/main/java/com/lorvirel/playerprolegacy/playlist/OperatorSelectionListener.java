package com.lorvirel.playerprolegacy.playlist;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvirel.playerprolegacy.R;

final class OperatorSelectionListener implements AdapterView.OnItemSelectedListener
{
	final SPLEditActivity activity;
	final com.lorvirel.playerprolegacy.playlist.RowDateState row;
	final EditText text;
	final Spinner spinner;

    OperatorSelectionListener(SPLEditActivity spleditactivity,
    	com.lorvirel.playerprolegacy.playlist.RowDateState rowdatestate, EditText plainedittext, Spinner spinner1)
    {
        activity = spleditactivity;
        row = rowdatestate;
        text = plainedittext;
        spinner = spinner1;
    }

	/**
	 * Called both when the field list is first set up and on user changes; row.initialized
	 * separates the two.
	 */
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// If behaving as if by a user and the selection changed,
		// clear the text field of any value.
		if (row.initialized)
		{
			text.setText("");
		}
		// Positions follow the field spinner's order, which matches SmartPlaylistField's
		// declaration order.
		int arrayId = 0;
		switch (position)
		{
		case 0: // title
		case 1: // album
		case 2: // artist
		case 3: // genre
		case 12: // data
			// Apply a filter to the editText field
			arrayId = R.array.spleditor_stringoperatorsarray;
			text.setKeyListener(TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE));
			text.setFilters(new InputFilter[0]);
			row.isDate = false;
			row.isDuration = false;
			row.isRating = false;
			row.isBoolean = false;
			break;

		// Date fields keep the key listener and filters set for the previous field.
		case 6: // date added
		case 7: // date modified
		case 11: // last played
			arrayId = R.array.spleditor_dateoperatorsarray;
			row.isDate = true;
			row.isDuration = false;
			row.isRating = false;
			row.isBoolean = false;
			break;

		case 13: // ispodcast
			arrayId = R.array.spleditor_booloperatorsarray;
			row.isDate = false;
			row.isDuration = false;
			row.isRating = false;
			row.isBoolean = true;
			break;

		// Duration and rating also keep the previous key listener and filters.
		case 4: // duration
			row.isDuration = true;
			row.isRating = false;
			row.isDate = false;
			row.isBoolean = false;
			arrayId = R.array.spleditor_numoperatorsarray;
			break;

		case 5: // year
			// Year takes only digits, at most 4 of them.
			text.setKeyListener(DigitsKeyListener.getInstance());
			text.setFilters(new InputFilter[] {
            	new InputFilter.LengthFilter(4)
        	});
			row.isDuration = false;
			row.isRating = false;
			row.isDate = false;
			row.isBoolean = false;
			arrayId = R.array.spleditor_numoperatorsarray;
			break;

		case 8: // rating
			row.isDuration = false;
			row.isRating = true;
			row.isDate = false;
			row.isBoolean = false;
			arrayId = R.array.spleditor_numoperatorsarray;
			break;

		case 9: // play count
		case 10: // skip count
			// Apply a filter to the editText field
			text.setKeyListener(DigitsKeyListener.getInstance());
			// Counts take digits with no length limit; the old filters are removed.
			text.setFilters(new InputFilter[0]);
			row.isDuration = false;
			row.isRating = false;
			row.isDate = false;
			row.isBoolean = false;
			arrayId = R.array.spleditor_numoperatorsarray;
			break;

		// Unknown positions use numeric operators and leave isDuration and isRating as they were.
		default:
			arrayId = R.array.spleditor_numoperatorsarray;
			row.isDate = false;
			row.isBoolean = false;
			break;
		}

		// Create a new adapter, then point the
		// operator list to this adapter.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(activity, arrayId,
			android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter resets the operator spinner, which is why the saved operator is restored
		// below.
		spinner.setAdapter(adapter);

		// If this is being called programmatically, for example,
		// when initializing the dialog, then set the value to
		// the stored selection.
		if (!row.initialized && row.selectedOperator != -1)
		{
			spinner.setSelection(row.selectedOperator);
		}
		row.initialized = true;
	}

	public final void onNothingSelected(AdapterView row)
	{
	}
}
