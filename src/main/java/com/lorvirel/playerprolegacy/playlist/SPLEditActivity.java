/*
 * Hosts the screen for creating or editing a smart playlist: a name, a match type (and/or), a sort
 * order, a result limit and a list of rule rows. onCreate fills the form from a retained
 * SmartPlaylist, from the store looked up by the "name" extra, or starts a new playlist with one
 * empty row. collectRule reads every row back into a SmartPlaylist, and saveRule checks for name
 * clashes before writing it to SmartPlaylistStore. Each row's views and date state live in a
 * SmartPlaylistViews tag, and updateRuleNumbers keeps each row's index, label and listeners in
 * step with its position.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.util.Calendar;
import java.util.Date;

/**
 * Row listeners, the date picker and dialog buttons call back through the package-level fields and
 * the static helpers below, so those members must stay reachable from the listener classes.
 */
public class SPLEditActivity extends Activity {

	/** Playlist name */
	private String playlistName;
	/** Playlist id */
	private int playlistId;
	
	/** Date picker default year */
	private int defaultYear = -1;
	/** Date picker default month */
	private int defaultMonth = -1;
	/** Date picker default day */
	private int defaultDay = -1;
	
	/** Current year for date picker */
	int dateYear;
	/** Current month for date picker */
	int dateMonth;
	/** Current day for date picker */
	int dateDay;
	/** Current row index for date picker */
	int currentRule;

	/** Playlist name edit control */
	private EditText nameEdit;
	/** Spinner control for selecting match type */
	private Spinner matchSpinner;
	/** Container for the SPL rules */
	LinearLayout ruleContainer;
	/** ScrollView for the SPL rules */
	ScrollView rulesScroll;
	/** Spinner control for selecting the match order */
	private Spinner selectedBySpinner;
	/** Edit control with max results limit */
	private EditText limitEdit;
	/** Handler for the date picker */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
	/**
	 * Built in onCreate from the deferred settings; it supplies existing playlists by name and
	 * receives the saved one.
	 */
	private SmartPlaylistStore store;
	
	private PlayerProSettings settings;
	
	/**
	 * Builds a SmartPlaylist from the form. With warnOnErrors each bad input gets focus and null
	 * is returned at once; without it bad input falls back to an empty name, a limit or value of
	 * 0, or an empty date, so a partial playlist can still be retained.
	 */
	private SmartPlaylist collectRule(boolean warnOnErrors) {
		String newRuleName = nameEdit.getText().toString().trim();
		// A name is rejected when it is blank or contains any of the six substrings tested here.
		boolean newRuleNameOk = 
			!"".equals(newRuleName) &&
			newRuleName.indexOf("SPL{") == -1 && newRuleName.indexOf("^") == -1 &&
			newRuleName.indexOf("}") == -1 && newRuleName.indexOf("|") == -1 &&
			newRuleName.indexOf("Rule{") == -1 && newRuleName.indexOf("~") == -1;
		if (warnOnErrors) {
			if (!newRuleNameOk) {
				nameEdit.setText("");
				nameEdit.requestFocus();
				return null;
			}
		} else if (!newRuleNameOk) {
			newRuleName = "";
		}
		
		// A blank or non-numeric limit stays 0 when errors are not reported.
		int limit = 0;
		try {
			String limitString = limitEdit.getText().toString().trim();
			limit = Integer.valueOf(limitString);
		} catch (NumberFormatException e) {
			if (warnOnErrors) {
				limitEdit.requestFocus();
				return null;
			}
		}
		
		// Spinner positions are taken as enum ordinals, so the spinner entries must follow the
		// order of PlaylistSortOrder and SmartPlaylistField.
		PlaylistSortOrder selectedBy = PlaylistSortOrder.values()[selectedBySpinner.getSelectedItemPosition()];
		// Match spinner position 0 means and; every other position means or.
		MatchType matchType = (matchSpinner.getSelectedItemPosition() == 0) ? MatchType.and : MatchType.or;
		SmartPlaylist newRule = new SmartPlaylist(newRuleName, playlistId, matchType, selectedBy, selectedBy, limit);
		
		int count = ruleContainer.getChildCount();
		DateOperator[] dateOps = DateOperator.values();
		StringOperator[] stringOps = StringOperator.values();
		RelationalOperator[] relOps = RelationalOperator.values();
		// Rows are read top to bottom; the loop stops at the first row whose remove button is
		// disabled, which is how a cleared first row yields a playlist with no rules.
		for (int i = 0; i < count; i++) {
			View rule = ruleContainer.getChildAt(i);
			SmartPlaylistViews ruleControls = (SmartPlaylistViews)rule.getTag();
			if (!ruleControls.removeRuleButton.isEnabled()) {
				break;
			}
			
			SmartPlaylistField column = SmartPlaylistField.values()[ruleControls.fieldSpinner.getSelectedItemPosition()];
			
			int operatorSelected = ruleControls.operatorSpinner.getSelectedItemPosition();
			RuleOperator operator;
			// The podcast field always uses the first relational operator; its spinner choice is
			// encoded in the value instead (see below).
			if (column == SmartPlaylistField.ispodcast) {
				operator = relOps[0];
			} else {
				// the column's type selects the operator set
				switch (column.fieldType) {
				case FieldType.DATE:
					operator = dateOps[operatorSelected];
					break;
				case FieldType.TEXT:
					operator = stringOps[operatorSelected];
					break;
				case FieldType.NUMBER:
					operator = relOps[operatorSelected];
					break;
				default:
					return null;
				}
			}
			
			String value;
			if (column == SmartPlaylistField.ispodcast) {
				// Operator position 0 stores "1", any other position stores "0"; addRuleView
				// reverses this mapping.
				value = (operatorSelected == 0) ? "1" : "0";
			} else if (ruleControls.ratingBar.getVisibility() == View.VISIBLE) {
				float ratingBarValue = ruleControls.ratingBar.getRating();
				// Stars are rounded, then scaled to 0..255 with integer math: 3 stars gives 3 *
				// 255 / 5 = 153.
				value = String.valueOf(Math.round(ratingBarValue) * 255 / 5);
			} else if (ruleControls.nameValue.getVisibility() == View.VISIBLE) {
				// Duration value: the number is scaled by the unit spinner (0 seconds, 1 minutes,
				// 2 hours) and then to milliseconds, so 2 minutes becomes 2 * 60 * 1000 = 120000.
				// Any other unit position returns null.
				long multiplier = 0;
				try {
					String valueText = ruleControls.nameValue.getText().toString().trim();
					multiplier = Integer.valueOf(valueText);
				} catch (NumberFormatException e) {
					if (warnOnErrors) {
						ruleControls.nameValue.requestFocus();
						return null;
					}
				}
				switch (ruleControls.sortSpinner.getSelectedItemPosition()) {
				case 0:
					// seconds
					break;
				case 1:
					multiplier *= 60;
					break;
				case 2:
					multiplier *= 3600;
					break;
				default:
					return null;
				}
				multiplier *= 1000;
				value = String.valueOf(multiplier);
			} else if (ruleControls.limitValue.getVisibility() == View.VISIBLE) {
				// In-the-last value is kept in seconds with no millisecond step: units are
				// seconds, minutes, hours, days, weeks, 30-day months and 365-day years, so 2
				// weeks becomes 2 * 604800 = 1209600.
				long multiplier = 0;
				try {
					String valueText = ruleControls.limitValue.getText().toString().trim();
					multiplier = Integer.valueOf(valueText);
				} catch (NumberFormatException e) {
					if (warnOnErrors) {
						ruleControls.limitValue.requestFocus();
						return null;
					}
				}
				switch (ruleControls.unitSpinner.getSelectedItemPosition()) {
				case 0:
					// seconds
					break;
				case 1:
					multiplier *= 60;
					break;
				case 2:
					multiplier *= 3600;
					break;
				case 3:
					multiplier *= 86400;
					break;
				case 4:
					multiplier *= 86400 * 7;
					break;
				case 5:
					multiplier *= 86400 * 30;
					break;
				case 6:
					multiplier *= 86400 * 365;
					break;
				default:
					return null;
				}
				value = String.valueOf(multiplier);
			} else if (ruleControls.browseButton.getVisibility() == View.VISIBLE) {
				// The date button text is parsed with the locale's short date format and stored as
				// epoch seconds; a parse failure without warnings leaves an empty value.
				String dateText = ruleControls.browseButton.getText().toString().trim();
				try {
					java.text.DateFormat formatOut = DateFormat.getDateFormat(getApplicationContext());
					Date date = formatOut.parse(dateText);
					value = String.valueOf(date.getTime() / 1000);
				} catch (Exception e) {
					if (warnOnErrors) {
						ruleControls.browseButton.requestFocus();
						return null;
					}
					value = "";
				}
			} else {
				// Free text is kept as typed, trimmed; only an empty value is refused, and only
				// when warnings are on.
				value = ruleControls.ruleValue.getText().toString().trim();
				if (warnOnErrors && "".equals(value)) {
					ruleControls.ruleValue.requestFocus();
					return null;
				}
			}

			Rule ruleItem = new Rule(column, operator, value);
			newRule.addRule(ruleItem);
		}
		return newRule;
	}
	
	/**
	 * Adds a rule row to the UI
	 * @param position the row index
	 * @param rule an optional rule, or null to create an empty rule
	 */
	final void addRuleView(int position, Rule rule) {
		// Each row gets its own date state, seeded with the defaults; selectedOperator is the
		// operator spinner position to restore, or -1 for a new row.
		LinearLayout ruleRow = (LinearLayout) getLayoutInflater().inflate(R.layout.edit_spl_rule, null);
		SmartPlaylistViews ruleControls = new SmartPlaylistViews();
		ruleControls.ruleLabel = (TextView) ruleRow.findViewById(R.id.splrulenum);
		ruleControls.addRuleButton = (Button) ruleRow.findViewById(R.id.spladdrule);
		ruleControls.removeRuleButton = (Button) ruleRow.findViewById(R.id.splremoverule);
		RowDateState ruleEditor = new RowDateState();
		ruleEditor.year = defaultYear;
		ruleEditor.month = defaultMonth;
		ruleEditor.day = defaultDay;
		if (rule != null) {
			// For non-podcast fields the stored operator's ordinal equals the spinner position
			// collectRule reads it from.
			if (rule.field != SmartPlaylistField.ispodcast) {
				ruleEditor.selectedOperator = rule.operator.ordinal();
			} else {
				ruleEditor.selectedOperator = "1".equals(rule.value) ? 0 : 1;
			}
		} else {
			ruleEditor.selectedOperator = -1;
		}
		ruleControls.ruleEditor = ruleEditor;
		
		RatingBar ratingBar = (RatingBar) ruleRow.findViewById(R.id.splratingbar);
		if (rule != null && rule.field == SmartPlaylistField.rating) {
			// Inverse of the save scaling: 153 * 5 / 255 = 3.0, rounded to 3 stars.
			ratingBar.setRating(Math.round(Integer.parseInt(rule.value) * 5f / 255));
		}
		ruleControls.ratingBar = ratingBar;
		
		EditText nameValue = (EditText) ruleRow.findViewById(R.id.spldurationvalue);
		ruleControls.nameValue = nameValue;
		Spinner sortSpinner = (Spinner) ruleRow.findViewById(R.id.spldurationunit);
		ruleControls.sortSpinner = sortSpinner;
		if (rule != null && rule.field == SmartPlaylistField.duration) {
			// Stored milliseconds become seconds, and the largest unit that divides evenly is
			// shown: 120000 ms is 120 s, not a whole hour, but 2 minutes. A zero or negative
			// duration leaves the controls untouched.
			long duration = Long.parseLong(rule.value) / 1000;
			if (duration > 0) {
				if (duration % 3600 == 0) {
					nameValue.setText(String.valueOf(duration / 3600));
					sortSpinner.setSelection(2);
				} else if (duration % 60 == 0) {
					nameValue.setText(String.valueOf(duration / 60));
					sortSpinner.setSelection(1);
				} else {
					nameValue.setText(String.valueOf(duration));
					sortSpinner.setSelection(0);
				}
			}
		}
		
		Spinner unitSpinner = (Spinner) ruleRow.findViewById(R.id.splinlastunit);
		ruleControls.unitSpinner = unitSpinner;
		EditText limitValue = (EditText) ruleRow.findViewById(R.id.splinlastvalue);
		ruleControls.limitValue = limitValue;
		// In-the-last values are seconds and are shown in the largest evenly dividing unit,
		// checked from years down: 172800 fails the year, month and week tests but divides by
		// 86400, so it shows 2 days.
		if (rule != null && (rule.operator == DateOperator.isinthelast ||
				rule.operator == DateOperator.nisinthelast)) {
			long limit = Long.parseLong(rule.value);
			if (limit > 0) {
				if (limit % 31536000 == 0) {
					limitValue.setText(String.valueOf(limit / 31536000));
					unitSpinner.setSelection(6);
				} else if (limit % 2592000 == 0) {
					limitValue.setText(String.valueOf(limit / 2592000));
					unitSpinner.setSelection(5);
				} else if (limit % 604800 == 0) {
					limitValue.setText(String.valueOf(limit / 604800));
					unitSpinner.setSelection(4);
				} else if (limit % 86400 == 0) {
					limitValue.setText(String.valueOf(limit / 86400));
					unitSpinner.setSelection(3);
				} else if (limit % 3600 == 0) {
					limitValue.setText(String.valueOf(limit / 3600));
					unitSpinner.setSelection(2);
				} else if (limit % 60 == 0) {
					limitValue.setText(String.valueOf(limit / 60));
					unitSpinner.setSelection(1);
				} else {
					limitValue.setText(String.valueOf(limit));
					unitSpinner.setSelection(0);
				}
			}
		}

		Button dateButton = (Button) ruleRow.findViewById(R.id.spldate);
		// The row's date state is shared with the date button listener, so a date picked for this
		// row updates this object.
		dateButton.setOnClickListener(new RuleItemClickListener(this, ruleEditor));
		ruleControls.browseButton = dateButton;
		
		EditText ruleValue = (EditText) ruleRow.findViewById(R.id.splvalue);
		if (rule != null) {
			// Before and after values are epoch seconds; they are turned into milliseconds for
			// Calendar, copied into the row's date state and shown in the locale's date format. An
			// empty value keeps the default date and button text.
			if (rule.operator == DateOperator.isafter ||
				rule.operator == DateOperator.isbefore) {
				if (!"".equals(rule.value)) {
					long dateValue = Long.parseLong(rule.value);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dateValue * 1000);
					ruleEditor.year = calendar.get(Calendar.YEAR);
					ruleEditor.month = calendar.get(Calendar.MONTH);
					ruleEditor.day = calendar.get(Calendar.DAY_OF_MONTH);
					java.text.DateFormat formatOut = DateFormat.getDateFormat(getApplicationContext());
					dateButton.setText(formatOut.format(calendar.getTime()));
				}
			} else {
				ruleValue.setText(rule.value);
			}
		}
		ruleControls.ruleValue = ruleValue;
		
		Spinner operatorSpinner = (Spinner) ruleRow.findViewById(R.id.sploperator);
		// Both spinner listeners hold this row's own views and date state, so they act on this row
		// only.
		operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this, ruleEditor, ruleValue, limitValue, unitSpinner, nameValue, sortSpinner, ratingBar, dateButton));
		ruleControls.operatorSpinner = operatorSpinner;
		
		Spinner fieldSpinner = (Spinner) ruleRow.findViewById(R.id.splcolumn);
		fieldSpinner.setOnItemSelectedListener(new OperatorSelectionListener(this, ruleEditor, ruleValue, operatorSpinner));
		ruleControls.fieldSpinner = fieldSpinner;
		// The field spinner position is the field's ordinal, matching how collectRule turns the
		// position back into a field.
		if (rule != null) {
			fieldSpinner.setSelection(rule.field.ordinal());
		}
		
		ruleRow.setTag(ruleControls);
		// The tag must be set before the row is added, because updateRuleNumbers and collectRule
		// read it from every child.
		ruleContainer.addView(ruleRow, position);
		updateRuleNumbers();
		ruleContainer.invalidate();
	}
	
	/**
	 * Draws the default artwork as the background of the rules scroll view
	 */
	static void applyBackground(SPLEditActivity activity) {
		// The bitmap is recycled right after it is handed to setBackground.
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.albumart_unknown);
		MusicUtils.setBackground(activity.rulesScroll, bitmap, 48);
		bitmap.recycle();
	}
	
	/**
	 * Stores the picked date in the rule row the date picker was opened for
	 */
	static void setRuleDate(SPLEditActivity activity, int year, int month, int day) {
		// Month is zero-based as in Calendar; the same three values are stored in the row's date
		// state so the picker can reopen on them.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		String dateText = DateFormat.getDateFormat(activity.getApplicationContext()).format(calendar.getTime());
		SmartPlaylistViews ruleControls = (SmartPlaylistViews) activity.ruleContainer.getChildAt(activity.currentRule).getTag();
		ruleControls.browseButton.setText(dateText);
		ruleControls.ruleEditor.year = year;
		ruleControls.ruleEditor.month = month;
		ruleControls.ruleEditor.day = day;
	}
	
	/**
	 * Shows and enables the first rule again after it has been cleared
	 */
	static void enableFirstRule(SPLEditActivity activity) {
		// Reverses clearFirstRule for row 0: enabling the remove button makes collectRule read the
		// row again and lets updateRuleNumbers relabel it.
		SmartPlaylistViews ruleControls = (SmartPlaylistViews) activity.ruleContainer.getChildAt(0).getTag();
		ruleControls.removeRuleButton.setEnabled(true);
		String rulenum = String.format(activity.getString(R.string.spleditor_rulenum), 1);
		ruleControls.ruleLabel.setText(rulenum);
		ruleControls.fieldSpinner.setVisibility(View.VISIBLE);
		ruleControls.operatorSpinner.setVisibility(View.VISIBLE);
		ruleControls.ruleValue.setVisibility(View.VISIBLE);
	}
	
	/**
	 * autoSave skips the name clash check. When the typed name differs from the one being edited
	 * and a stored playlist already has it, dialog 2 is shown if that playlist's id is -20 and
	 * dialog 3 otherwise, and nothing is saved.
	 */
	final void saveRule(boolean autoSave) {
		if (!autoSave) {
			String newRuleName = nameEdit.getText().toString().trim();
			if (!newRuleName.equals(playlistName)) {
				SmartPlaylist oldRule = store.getRule(newRuleName);
				if (oldRule != null) {
					if (oldRule.getId() == -20) {
						showDialog(2);
					} else {
						showDialog(3);
					}
					return;
				}
			}
		}
		
		// A null result means a field failed validation; collectRule has already focused it, and
		// dialog 1 reports the error.
		SmartPlaylist newRule = collectRule(true);
		if (newRule != null) {
			store.addRule(newRule);
			setResult(RESULT_OK);
			finish();
		} else {
			showDialog(1);
		}
	}
	
	/**
	 * Clears the contents of the first rule in the rule container
	 */
	final void clearFirstRule() {
		// Keeps row 0 in the container but hides and resets all its inputs and gives it a fresh
		// date state. Disabling the remove button marks the row as empty for collectRule and stops
		// updateRuleNumbers from relabelling it.
		View rule = ruleContainer.getChildAt(0);
		SmartPlaylistViews ruleControls = (SmartPlaylistViews)rule.getTag();
		ruleControls.ruleLabel.setText("");
		ruleControls.fieldSpinner.setVisibility(View.GONE);
		ruleControls.fieldSpinner.setSelection(0);
		ruleControls.operatorSpinner.setVisibility(View.GONE);
		ruleControls.ruleValue.setVisibility(View.GONE);
		ruleControls.ruleValue.setText("");
		ruleControls.nameValue.setVisibility(View.GONE);
		ruleControls.nameValue.setText("");
		ruleControls.sortSpinner.setVisibility(View.GONE);
		ruleControls.sortSpinner.setSelection(0);
		ruleControls.limitValue.setVisibility(View.GONE);
		ruleControls.limitValue.setText("");
		ruleControls.unitSpinner.setVisibility(View.GONE);
		ruleControls.unitSpinner.setSelection(0);
		ruleControls.browseButton.setVisibility(View.GONE);
		ruleControls.browseButton.setText(getString(R.string.spleditor_selectdate));
		ruleControls.ratingBar.setVisibility(View.GONE);
		ruleControls.ratingBar.setRating(0);
		ruleControls.ruleEditor = new RowDateState();
		ruleControls.ruleEditor.year = defaultYear;
		ruleControls.ruleEditor.month = defaultMonth;
		ruleControls.ruleEditor.day = defaultDay;
		ruleControls.removeRuleButton.setEnabled(false);
	}
	
	/**
	 * Saves without the name clash check, for callers outside the instance.
	 */
	static void forceSave(SPLEditActivity activity) {
		activity.saveRule(true);
	}
	
	/**
	 * Updates the rule numbers in each visible rule. This should be called
	 * whenever a rule is added or removed to the rule container.
	 */
	final void updateRuleNumbers() {
		// Row indexes shift after an insert or removal, so each row's stored index and its add and
		// remove listeners are rebuilt with the current position; labels are 1-based.
		String rule_number = getString(R.string.spleditor_rulenum);
		int count = ruleContainer.getChildCount();
		
		for (int i = 0; i < count; i++) {
			int rowIndex = i + 1;
			View rule = ruleContainer.getChildAt(i);
			SmartPlaylistViews ruleControls = (SmartPlaylistViews)rule.getTag();
			
			ruleControls.ruleEditor.rule = i;
			String rulenum = String.format(rule_number, rowIndex);
			if (ruleControls.removeRuleButton.isEnabled()) {
				ruleControls.ruleLabel.setText(rulenum);
			}
			ruleControls.removeRuleButton.setOnClickListener(new RemoveRuleClickListener(this, i));
			ruleControls.addRuleButton.setOnClickListener(new RuleValueClickListener(this, ruleControls, rowIndex));
		}
	}
	
	/**
	 * The keyboard is hidden for both text fields' windows.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(limitEdit.getWindowToken(), 0);
	}
	
	/**
	 * Removes the rule row at the given index; the last remaining row is cleared instead
	 */
	static void removeRuleView(SPLEditActivity activity, int position) {
		// The container always keeps at least one row: removing the only row clears it instead.
		if (activity.ruleContainer.getChildCount() == 1) {
			activity.clearFirstRule();
		} else {
			activity.ruleContainer.removeViewAt(position);
		}
		activity.updateRuleNumbers();
		activity.ruleContainer.invalidate();
	}
	
	static void insertRuleView(SPLEditActivity activity, int position) {
		activity.addRuleView(position, null);
	}
	
	public final void onSave() {
		hideKeyboard();	
		
		saveRule(false);
	}
	
	public final void onCancel() {
		hideKeyboard();

		finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Saved state must be read before super.onCreate, while the fields are still unset.
		// Without saved state the "name" extra selects the playlist to edit, and today's date
		// becomes the default for date rows.
		if (savedInstanceState != null) {
			playlistName = savedInstanceState.getString("name");
			defaultYear = savedInstanceState.getInt("yeardefault");
			defaultMonth = savedInstanceState.getInt("monthdefault");
			defaultDay = savedInstanceState.getInt("daydefault");
			dateYear = savedInstanceState.getInt("year");
			dateMonth = savedInstanceState.getInt("month");
			dateDay = savedInstanceState.getInt("day");
			currentRule = savedInstanceState.getInt("currentrule");
		} else {
			playlistName = getIntent().getStringExtra("name");
			Calendar calendar = Calendar.getInstance();
			defaultYear = calendar.get(Calendar.YEAR);
			defaultMonth = calendar.get(Calendar.MONTH);
			defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setTitle(getString(R.string.spleditor_title));
        setContentView(R.layout.edit_spl);
        
        // Wire up the save and cancel buttons
    	Button saveButton = (Button)findViewById(R.id.splsave);
    	saveButton.setOnClickListener(new FirstButtonClickListener(this));
    	Button cancelButton = (Button)findViewById(R.id.splcancel);
    	cancelButton.setOnClickListener(new SecondButtonClickListener(this));
    	
    	nameEdit = (EditText) findViewById(R.id.splname);
    	ruleContainer = (LinearLayout) findViewById(R.id.splrules);
    	limitEdit = (EditText) findViewById(R.id.spllimit);
    	selectedBySpinner = (Spinner) findViewById(R.id.splselectedby);
		matchSpinner = (Spinner) findViewById(R.id.splmatch);
			
		settings = PlayerProSettings.createDeferred(this);
		store = new SmartPlaylistStore(this, settings);
		
		// A playlist retained across a configuration change takes precedence over the stored copy,
		// so unsaved edits survive rotation.
		SmartPlaylist rule = (SmartPlaylist)getLastNonConfigurationInstance();
		if (rule == null && playlistName != null) {
			rule = store.getRule(playlistName);
		}
		
		if (rule != null) {
			playlistId = rule.getId();
			nameEdit.setText(rule.getName());
			// When an existing playlist is opened by name, its name field is locked.
			if (playlistName != null) {
				// cannot edit the name
				nameEdit.setEnabled(false);
			}
			if (rule.getLimit() > 0) {
				limitEdit.setText(String.valueOf(rule.getLimit()));
			}
			
			selectedBySpinner.setSelection(rule.getSortOrder().ordinal());
			if (rule.getMatchType() == MatchType.and) {
				matchSpinner.setSelection(0);
			} else {
				matchSpinner.setSelection(1);
			}
			Rule[] rules = rule.getRules();
			for (int i = 0; i < rules.length; i++) {
				addRuleView(i, rules[i]);
			}
			// A playlist with no rules still gets one row, cleared so it contributes no rule.
			if (rules.length == 0) {
				addRuleView(0, null);
				clearFirstRule();
			}
		} else {
			// New playlists use id -20, the same id saveRule tests to choose between the overwrite
			// and cannot-overwrite dialogs.
			playlistId = -20;
			addRuleView(0, null);
		}
		
		if (nameEdit.isEnabled()) {
			nameEdit.requestFocus();
		} else {
			limitEdit.requestFocus();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// rulesScroll is first assigned here, after the rows are built; the runnable is posted so
		// it runs once the view is laid out.
		rulesScroll = (ScrollView) findViewById(R.id.spleditor);
		rulesScroll.post(new RefreshRunnable(this));
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Resources res = getResources();
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		// Dialog ids: 0 date picker, 1 invalid or missing fields, 2 confirm overwrite of a
		// playlist with the name, 3 name taken and not overwritable.
		switch(id) {
	    case 0:
	    	return new DatePickerDialog(this, dateSetListener, dateYear, dateMonth, dateDay);
	    case 1:
	    	builder = new AlertDialog.Builder(this);
	    	String msg = String.format(res.getString(R.string.spleditor_error_msg));
	    	builder.setMessage(msg)
	    		.setTitle(res.getString(R.string.spleditor_missing_fields_title))
	    	    .setCancelable(false)
	    	    .setPositiveButton(res.getString(R.string.spleditor_ack), new DismissDialogOkListener(this));
	    	alertDialog = builder.create();
	    	return alertDialog;
	    case 2:
	    	builder = new AlertDialog.Builder(this);
	    	msg = res.getString(R.string.spleditor_overwrite_msg, nameEdit.getText().toString());
	    	builder.setMessage(msg)
	    		.setTitle(res.getString(R.string.spleditor_overwrite_confirm_title))
	    	    .setCancelable(true)
	    	    .setPositiveButton(res.getString(R.string.spleditor_overwrite), new DismissDialogAndRefreshListener(this))
	    	    .setNegativeButton(res.getString(R.string.spleditor_cancel), new DismissDialogCancelListener(this));
	    	alertDialog = builder.create();
	    	return alertDialog;
	    case 3:
	    	builder = new AlertDialog.Builder(this);
	    	msg = res.getString(R.string.spleditor_cannot_overwrite_msg, nameEdit.getText().toString());
	    	builder.setMessage(msg)
	    		.setTitle(res.getString(R.string.spleditor_missing_fields_title))
	    	    .setCancelable(true)
	    	    .setPositiveButton(res.getString(R.string.spleditor_ack), new DismissDialogNeutralListener(this));
	    	alertDialog = builder.create();
	    	return alertDialog;
		}
		return null;
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Managed dialogs are created once and reused, so the date picker is moved to the current
        // date fields each time it is shown.
        switch (id) {
        case 0:
            ((DatePickerDialog)dialog).updateDate(dateYear, dateMonth, dateDay);
            break;
        }
    }
	
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Keeps the form contents as a SmartPlaylist without validation; onCreate reads it back
    	// through getLastNonConfigurationInstance.
    	return collectRule(false);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read at the top of onCreate.
		outState.putString("name", playlistName);
		outState.putInt("yeardefault", defaultYear);
		outState.putInt("monthdefault", defaultMonth);
		outState.putInt("daydefault", defaultDay);
		outState.putInt("year", dateYear);
		outState.putInt("month", dateMonth);
		outState.putInt("day", dateDay);
		outState.putInt("currentrule", currentRule);
	}

}
