/*
 * Builds the equalizer screen from the selected skin layout and wires its controls to the audio
 * effects. onCreate reads the level range from the preset manager, sizes up to ten band sliders to
 * that range, hides unused bands and labels the rest. It then attaches bass, strength, reverb and
 * knob controls only where the skin has the view and the effect exists. The slider listeners share
 * this activity's fields (presets, minLevel, centerLevel, bandButtons, presetLabel) to write
 * levels and refresh the label, and onCreateDialog builds the numbered preset, rename, save,
 * effect and menu dialogs. Effect settings are saved when the activity is destroyed.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.EqualizerViews;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.widgets.SliderFactory;
import com.lorvirel.playerprolegacy.widgets.ValueSlider;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Equalizer and additional audio effects user interface.
 */

public class EqualizerActivity extends Activity {

	StrengthEffect strengthEffect;
	SoundEffectController virtualizer;
	PresetManager presets;
	/**
	 * Lowest band level reported by the presets; every band slider position is an offset from it.
	 */
	int minLevel;
	private int maxLevel;
	private int levelRange;
	int bandCount;
	/**
	 * Half the level range in slider units, not a band level: for levels -1500 to 1500 it is 1500,
	 * which maps back to band level 0.
	 */
	int centerLevel;
	/**
	 * Always ten entries indexed by band; an entry stays null when the skin lacks that view.
	 */
	ImageButton[] bandButtons;
	ValueSlider[] bandSliders;
	ValueSlider masterSlider;
	private ValueSlider strengthSlider;
	private ImageView bassBoostKnob;
	private StrengthEffect bassBoostEffect;
	private ImageView volumeBoostKnob;
	/**
	 * Effect driven by the volume boost knob, either the virtualizer or a VolumeBoostEffect, as
	 * chosen in onCreate.
	 */
	private StrengthEffect lastKnobEffect;
	ToggleButton enabledToggle;
	TextView effectNameLabel;
	TextView presetLabel;
	private SkinHelper layoutResolver;
	private EqualizerViews layoutIds;

	private View.OnClickListener bandClickListener = new BandTagClickListener(this);
	private boolean usesSoundPro;
	private boolean fullscreen;
	private PlayerProSettings settings;
	/**
	 * Preset that the actions and rename dialogs (ids 1 and 2) work on; kept across recreation
	 * through onSaveInstanceState.
	 */
	String selectedPreset;

	/**
	 * Picks the message by whether the SoundPro DSP path is in use, then closes the screen,
	 * because none of the controls can work without the equalizer.
	 */
	private void showAudioEffectsError() {
		if (usesSoundPro) {
			Toast.makeText(this, R.string.audio_effects_sp_failed,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.audio_effects_failed,
					Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private void showSkinStaleError() {
		Toast.makeText(this, R.string.audio_effects_skin_stale,
				Toast.LENGTH_LONG).show();
		finish();
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle inBundle) {
		fullscreen = false;
		Intent intent = getIntent();

		// Saved state takes priority over the launching intent, so a recreated screen keeps its
		// fullscreen mode and its chosen preset.
		if (inBundle != null) {
			fullscreen = inBundle.getBoolean("fullscreen", false);
			selectedPreset = inBundle.getString("selectedpreset");
		} else if (intent != null) {
			fullscreen = intent.getBooleanExtra("fullscreen", false);
			selectedPreset = intent.getStringExtra("selectedpreset");
		}

		super.onCreate(inBundle);

		// Applies to the music player too
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features must be requested before content is added, so this comes ahead of the
		// skin setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		settings = PlayerProSettings.createDeferred(this);

		if (fullscreen)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layoutResolver = new SkinHelper(this, settings);
		// The result picks which skin layout variant is set up; when it is false, the platform
		// effects must be supported or the screen closes.
		usesSoundPro = AudioEffects.enableDsp(this, settings);
		if (usesSoundPro) {
			layoutIds = layoutResolver.setupEqualizer(this, true);
		} else {
			if (!AudioEffects.supportsEffects()) {
				Toast.makeText(this, R.string.audio_effects_sp_failed,
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			layoutIds = layoutResolver.setupEqualizer(this, false);
		}

		// Get the presets
		presets = AudioEffects.getEqualizer();
		// Without a preset manager, nothing below can be set up.
		if (presets == null) {
			showAudioEffectsError();
		} else {
			short[] bandLevels = presets.getBandLevels();
			// Both a minimum and a maximum are needed to size the sliders.
			if (bandLevels == null || bandLevels.length < 2) {
				// Probably not even instantiated, so don't allow it to
				// continue.
				showAudioEffectsError();
			} else {
				// Calculate various values we need
				minLevel = bandLevels[0];
				maxLevel = bandLevels[1];
				levelRange = maxLevel - minLevel;
				// Integer division, so an odd range rounds the centre down: a range of 3001 gives
				// 1500.
				centerLevel = levelRange / 2;
				bandCount = presets.getBandCount();

				// Set the event handler for band buttons
				bandButtons = new ImageButton[10];
				// The loop index is a short, so setTag boxes it as a Short, which is the type
				// BandSliderListener casts the tag back to.
				for (short i = 0; i < 10; i++) {
					bandButtons[i] = (ImageButton) findViewById(layoutIds.bandButtonIds[i]);
					if (bandButtons[i] != null) {
						bandButtons[i].setTag(i);
						bandButtons[i].setOnClickListener(bandClickListener);
					}
				}

				// Display the equalizer bands
				bandSliders = new ValueSlider[10];
				for (short i = 0; i < 10; i++) {
					bandSliders[i] = SliderFactory
							.create(findViewById(layoutIds.bandSliderIds[i]));
					if (bandSliders[i] != null) {
						// A stale slider means the skin does not match this screen, so the screen
						// closes and setup stops here.
						if (bandSliders[i].isStale()) {
							showSkinStaleError();
							return;
						}

						bandSliders[i].setTag(i);
						// Each slider runs from 0 to levelRange, and position p stands for band
						// level minLevel + p.
						bandSliders[i].setMax(levelRange);
						bandSliders[i]
								.setListener(new BandSliderListener(this));
					}
				}

				// Hide bands we don't have
				for (int i = bandCount; i < 10; i++) {
					View sliderFrame = findViewById(layoutIds.bandSliderFrameIds[i]);
					if (sliderFrame != null) {
						sliderFrame.setVisibility(View.GONE);
					}
					View buttonFrame = findViewById(layoutIds.bandButtonFrameIds[i]);
					if (buttonFrame != null) {
						buttonFrame.setVisibility(View.GONE);
					}
				}

				// Label the bar graphs
				String minText = String.valueOf(minLevel / 100);
				String maxText = String.valueOf(maxLevel / 100);
				String centerText = String.valueOf((minLevel + maxLevel) / 200);
				for (int i = 0; i < bandCount; i++) {
					TextView view = (TextView) findViewById(layoutIds.minLabelIds[i]);
					if (view != null) {
						view.setText(minText);
					}
					view = (TextView) findViewById(layoutIds.maxLabelIds[i]);
					if (view != null) {
						view.setText(maxText);
					}
					view = (TextView) findViewById(layoutIds.centerLabelIds[i]);
					if (view != null) {
						view.setText(centerText);
					}
				}

				// Get the equalizer frequency list
				for (int i = 0; i < bandCount; i++) {
					TextView view = (TextView) findViewById(layoutIds.bandFreqLabelIds[i]);
					if (view != null) {
						// Frequencies arrive in milli-hertz, so dividing by 1000 gives hertz.
						// 60000 becomes "60", while 14000000 becomes 14000 and is shown as "14K"
						// with at most one decimal place.
						int frequency = presets.getBandFrequency((short) i) / 1000;
						String x;
						if (frequency < 1000) {
							x = String.valueOf(frequency);
						} else {
							DecimalFormat f = new DecimalFormat();
							f.setMaximumFractionDigits(1);
							x = f.format(frequency / 1000.0f) + "K";
						}
						view.setText(x);
					}
				}

				// Bass boost
				View bassBoostSlider = findViewById(layoutIds.masterSliderId);
				if (bassBoostSlider != null) {
					masterSlider = SliderFactory.create(bassBoostSlider);
					if (masterSlider.isStale()) {
						showSkinStaleError();
						return;
					}
					// Without bass boost support, the slider gets no range, no value and no
					// listener.
					if (presets.isBassEnabled()) {
						masterSlider.setMax(1000);
						masterSlider.setValue(presets.getBassStrength());
						masterSlider
								.setListener(new StrengthSliderListener(this));
					}
				}

				View resetButton = findViewById(layoutIds.resetBandId);
				if (resetButton != null) {
					resetButton
							.setOnClickListener(new ResetBandClickListener(this));
				}

				// Preset selection dialog
				presetLabel = (TextView) findViewById(layoutIds.presetLabelId);
				// The preset label is used here and the enabled toggle further down without null
				// checks, so the skin layout must provide both views.
				presetLabel
						.setOnClickListener(new ShowPresetsClickListener(this));

				TextView presetsText = (TextView) findViewById(layoutIds.presetsTextId);
				if (presetsText != null) {
					presetsText.setText(getString(R.string.presets));
				}

				presetLabel.setText(presets.getCurrentPresetName());
				// Moves every slider and button to the levels the presets hold at this point.
				refreshBandState();

				// Menu button
				View menuButton = findViewById(layoutIds.presetMenuId);
				if (menuButton != null) {
					menuButton
							.setOnClickListener(new ShowDialogSixClickListener(
									this));
					if (menuButton instanceof TextView) {
						((TextView) menuButton).setText(getString(R.string.eq_menu));
					}
				}

				// Reset button
				View resetBandsButton = findViewById(layoutIds.resetBandsId);
				if (resetBandsButton != null) {
					resetBandsButton
							.setOnClickListener(new ResetBandsClickListener(
									this));
					if (resetBandsButton instanceof TextView) {
						((TextView) resetBandsButton).setText(getString(R.string.eq_reset));
					}
				}

				// Edit preset button
				View editPresetButton = findViewById(layoutIds.editPresetId);
				if (editPresetButton != null) {
					editPresetButton
							.setOnClickListener(new ShowDialogThreeClickListener(
									this));
					if (editPresetButton instanceof TextView) {
						((TextView) editPresetButton).setText(getString(R.string.eq_edit));
					}
				}

				// Save preset button
				View savePresetButton = findViewById(layoutIds.savePresetId);
				if (savePresetButton != null) {
					savePresetButton
							.setOnClickListener(new ShowDialogFourClickListener(
									this));
					if (savePresetButton instanceof TextView) {
						((TextView) savePresetButton).setText(getString(R.string.eq_save));
					}
				}

				// Some skins may have text for the equalizer title
				View eqTitle = findViewById(layoutIds.equalizerTitleId);
				if (eqTitle != null) {
					if (eqTitle instanceof TextView) {
						((TextView) eqTitle).setText(getString(R.string.equalizer));
					}
				}

				// Enabled checkbox
				enabledToggle = (ToggleButton) findViewById(layoutIds.enabledToggleId);
				enabledToggle
						.setOnClickListener(new EnableEqualizerClickListener(
								this));
				// The toggle starts checked when the equalizer is enabled.
				enabledToggle.setChecked(presets.isEnabled());

				View strengthSliderView = findViewById(layoutIds.strengthSliderId);
				if (strengthSliderView != null) {
					strengthSlider = SliderFactory.create(strengthSliderView);
					if (strengthSlider.isStale()) {
						showSkinStaleError();
						return;
					}
					// Assigned before EffectSliderListener is built, because its constructor reads
					// the strength and enabled state from this field.
					strengthEffect = AudioEffects.getVirtualizer();
					if (strengthEffect != null) {
						// Strength runs from 0 to 1000 here, the same span the knobs use.
						strengthSlider.setMax(1000);
						strengthSlider.setValue(strengthEffect.getStrength());
						strengthSlider
								.setListener(new EffectSliderListener(this));
					}
				}

				// Some skins may have text for the virtualizer title
				TextView vizTitle = (TextView) findViewById(layoutIds.virtualizerTitleId);
				if (vizTitle != null) {
					vizTitle.setText(getString(R.string.virtualizer));
				}

				// Set the callback for the environmental effect label.
				effectNameLabel = (TextView) findViewById(layoutIds.virtualizerNameId);
				if (effectNameLabel != null) {
					// Kept in the virtualizer field although it comes from getReverb. Dialog 5
					// reads its types and checked index, and the label that opens that dialog gets
					// its listener only when this is non-null.
					virtualizer = AudioEffects.getReverb();
					if (virtualizer != null) {
						effectNameLabel
								.setOnClickListener(new ShowDialogFiveClickListener(
										this));
						effectNameLabel.setText(virtualizer.getCurrentName());
					}
				}

				// Some skins may have text for the envelope effect title
				TextView envEffectTitle = (TextView) findViewById(layoutIds.enveffectTitleId);
				if (envEffectTitle != null) {
					envEffectTitle.setText(getString(R.string.enveffect));
				}

				// This is the knob (if present)
				bassBoostKnob = (ImageView) findViewById(layoutIds.bassBoostKnobId);
				
				// The knob responds only when both the view and the bass boost effect exist.
				if (bassBoostKnob != null) {
					bassBoostEffect = AudioEffects.getBassBoost();
					if (bassBoostEffect != null) {
						bassBoostKnob
								.setOnTouchListener(new RotaryKnobTouchListener(
										bassBoostKnob, bassBoostEffect));
					}
				}

				// Some skins may have text for the bass boost title
				TextView bassBoostTitle = (TextView) findViewById(layoutIds.bassBoostTitleId);
				if (bassBoostTitle != null) {
					bassBoostTitle.setText(getString(R.string.bassboost));
				}

				// This is the knob (if present)
				volumeBoostKnob = (ImageView) findViewById(layoutIds.volumeBoostKnobId);
				if (volumeBoostKnob != null) {
					String title = null;

					// Some skins may have text for the volume boost title
					TextView volumeBoostTitle = (TextView) findViewById(layoutIds.volumeBoostTitleId);

					// Where enabled we use the enhancement if the skin doesn't
					// have it.
					StrengthEffect virtualizer1 = AudioEffects.getVirtualizer();
					// The knob takes over the virtualizer only when the skin has no strength
					// slider for it and does have a title to name it; otherwise the knob drives a
					// volume boost.
					if (strengthSliderView == null && virtualizer1 != null
							&& volumeBoostTitle != null) {
						title = getString(R.string.virtualizer);
						lastKnobEffect = virtualizer1;
					} else {
						lastKnobEffect = new VolumeBoostEffect(this);
						title = getString(R.string.volumeboost);
					}

					// Make the knob live
					volumeBoostKnob
							.setOnTouchListener(new RotaryKnobTouchListener(
									volumeBoostKnob, lastKnobEffect));

					// Set the title
					if (volumeBoostTitle != null) {
						volumeBoostTitle.setText(title);
					}
				}
			}
		}
	}

	/**
	 * Pushes the presets' current bass strength and band levels into the controls. Each slider
	 * gets level minus minLevel, and its button is selected when that is off centre: level 300
	 * with minLevel -1500 gives 1800, which is not 1500, so the button is selected.
	 */
	final void refreshBandState() {
		// Set master slider state
		if (masterSlider != null) {
			masterSlider.setValue(presets.getBassStrength());
		}

		// Set equalizer bands state
		for (short i = 0; i < bandCount; i++) {
			int val = presets.getBandLevel(i) - minLevel;
			if (bandSliders[i] != null) {
				bandSliders[i].setValue(val);
			}
			if (bandButtons[i] != null) {
				if (val != centerLevel) {
					bandButtons[i].setSelected(true);
				} else {
					bandButtons[i].setSelected(false);
				}
			}
		}
	}

	/**
	 * Sets every band to the centre of the range and refreshes the preset label.
	 */
	final void resetBands() {
		// Reset equalizer band sliders
		for (short i = 0; i < bandCount; i++) {
			if (bandSliders[i] != null) {
				bandSliders[i].setValue(centerLevel);
			}
			if (bandButtons[i] != null) {
				bandButtons[i].setSelected(false);
			}
			// Writes the centre as a band level, for example -1500 + 1500 = 0; bass strength is
			// left unchanged.
			presets.setBandLevel(i, (short) (minLevel + centerLevel));
		}
		// Refreshed after the writes, since the name the presets report can change once the bands
		// change.
		presetLabel.setText(presets.getCurrentPresetName());
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		Resources res = getResources();
		// Ids 0 and 3 list presets, 1 lists actions for selectedPreset, 2 renames, 4 saves, 5
		// picks an environmental effect type and 6 is the equalizer menu; any other id yields
		// null.
		switch (id) {
		case 0:
		case 3:
			// List view of available presets
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(id == 3 ? res.getString(R.string.edit_preset_title)
					: res.getString(R.string.prompt_presets));
			int selected = -1;
			// Id 3 lists only custom presets, for editing; id 0 lists every preset.
			String[] presetNames = id == 3 ? presets.getCustomPresetNames()
					: presets.getPresetNames();
			String currentPreset = presets.getCurrentPresetName();

			// Find out which item is currently checked
			for (int i = 0; i < presetNames.length; i++) {
				// getCurrentPresetName must not return null here; when no name matches, selected
				// stays -1 and no item is checked.
				if (currentPreset.equals(presetNames[i])) {
					selected = i;
					break;
				}
			}

			// Create a single-choice list, with the current preset
			// checked (or no item checked if none is current).
			b.setSingleChoiceItems(presetNames, selected,
					new PresetDialogClickListener(this, id, presetNames));

			b.setOnCancelListener(new DialogCancelListener(this, id));
			dialog = b.create();
			// Each dialog built here gets the fullscreen flag, whatever mode the activity itself
			// is in.
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;

		case 1:
			// List view of available actions for a preset
			b = new AlertDialog.Builder(this);
			// The action list is titled with selectedPreset, so that field must be set before
			// dialog 1 is shown.
			b.setTitle(selectedPreset);
			b.setItems(res.getStringArray(R.array.presets_actions),
					new DeletePresetClickListener(this));

			b.setOnCancelListener(new DismissDialogCancelListener(this, id));
			dialog = b.create();
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
			
		case 2:
		case 4:

			View view = getLayoutInflater().inflate(R.layout.eq_edit_preset,
					null);
			TextView prompt = (TextView) view.findViewById(R.id.prompt);

			final EditText editPreset = (EditText) view
					.findViewById(R.id.preset);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			if (id == 4) {
				dialogBuilder.setTitle(res
						.getString(R.string.save_preset_title));
			} else {
				dialogBuilder.setTitle(res
						.getString(R.string.rename_preset_title));
			}
			// The positive button reads "rename" for id 2 and "save" for id 4.
			dialogBuilder
					.setPositiveButton(
							(id == 2) ? res
									.getString(R.string.rename_preset_rename)
									: res.getString(R.string.save_preset_save),
							new SavePresetClickListener(this, editPreset, id))
					.setNegativeButton(res.getString(R.string.rename_preset_cancel),
							new RemoveDialogClickListener(this, id));
			dialogBuilder.setOnCancelListener(new RemoveDialogCancelListener(this, id));

			dialogBuilder.setView(view);
			dialog = dialogBuilder.create();

			// Rename starts from selectedPreset, while save starts from getCurrentPreset rather
			// than the display name.
			currentPreset = (id == 2) ? selectedPreset : presets
					.getCurrentPreset();
			prompt.setText((id == 2) ? String.format(
					getString(R.string.rename_preset_text_prompt),
					currentPreset)
					: getString(R.string.save_preset_text_prompt));

			// The full list of preset names is passed to the watcher along with the starting name.
			List<String> presetNameList = Arrays.asList(presets
					.getPresetNames());

			// Change the default text to the current preset
			editPreset.setText(currentPreset);

			// Disable buttons if the text is empty
			editPreset.addTextChangedListener(new PresetNameWatcher(this, editPreset, 
					(AlertDialog) dialog, id, currentPreset, presetNameList));
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			break;

		case 5:
			// List view of available environmental effect types
			b = new AlertDialog.Builder(this);
			b.setTitle(res.getString(R.string.prompt_presets));
			// The effect's getStrength value serves as the checked index into getSupportedTypes.
			b.setSingleChoiceItems(virtualizer.getSupportedTypes(),
					virtualizer.getStrength(), new EffectToggleClickListener(this));
			b.setOnCancelListener(new EffectDialogCancelListener(this, id));
			dialog = b.create();
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case 6:

			// List selection of equalizer actions
			b = new AlertDialog.Builder(this);
			// The order of these items must match the cases in PresetMenuListener: reset, edit,
			// save.
			String[] menuItems=new String[3];
			menuItems[0]=getString(R.string.eq_reset);
			menuItems[1]=getString(R.string.eq_edit);
			menuItems[2]=getString(R.string.eq_save);
			b.setTitle(res.getString(R.string.eq_menu));
			b.setItems(
					menuItems,
					new PresetMenuListener(this));
			
			dialog = b.create();
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
			
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		// Effect settings are saved through the settings object before the superclass teardown.
		AudioEffects.saveEffects(settings);
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(final Bundle out) {
		// These keys match the ones read back in onCreate.
		out.putBoolean("fullscreen", fullscreen);
		out.putString("selectedpreset", selectedPreset);
	}
}
