/*
 * Keeps each channel level in percent while the dialog is open and mirrors it to a slider and a
 * label. Every user change goes straight to the playback service as fractions, but the stored
 * settings change only on OK. onBindDialogView must run before any update method, because those
 * methods write to the views it looks up. Cancel sends the stored levels back to the service, not
 * the dialog's levels.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;

/**
 * Dialog preference for the audio balance: the level of the left and of the right channel, each
 * 0..100 %, set by a slider or by -/+ buttons in steps of 5. Changes reach the running service at
 * once; OK stores them as "audio_balance_left" / "audio_balance_right" (0..1), Cancel restores the
 * stored levels.
 */
public class AudioBalancePreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /** The left level, also held as progress and balanceTarget. */
    int progress;
    int leftBalance;
    int balanceTarget;
    /** The right level, also held as balance. */
    int rightBalance;
    int balance;
    /** Shows the left level. */
    TextView label;
    private TextView rightLabel;
    private SeekBar leftSeekBar;
    private SeekBar rightSeekBar;
    private final PlayerProSettings settings;

    public AudioBalancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used both to seed the sliders when the dialog opens and to save or restore the levels
        // when it closes.
        this.settings = PlayerProSettings.createImmediate(context);
        setDialogLayoutResource(R.layout.audio_balance);
        // Nothing is kept under the preference's own key; the two levels are written through
        // settings instead.
        setPersistent(false);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        this.label = (TextView) view.findViewById(R.id.audio_balance_left_text);
        this.rightLabel = (TextView) view.findViewById(R.id.audio_balance_right_text);
        this.leftSeekBar = (SeekBar) view.findViewById(R.id.audio_balance_left);
        this.rightSeekBar = (SeekBar) view.findViewById(R.id.audio_balance_right);
        // Both sliders run from 0 to 100, so a slider's progress equals the percent level.
        this.leftSeekBar.setMax(100);
        this.rightSeekBar.setMax(100);
        this.leftSeekBar.setOnSeekBarChangeListener(this);
        this.rightSeekBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.audio_balance_left_down).setOnClickListener(new AudioBalanceDecreaseClickListener(this));
        view.findViewById(R.id.audio_balance_left_up).setOnClickListener(new AudioBalanceClickListener(this));
        view.findViewById(R.id.audio_balance_right_down).setOnClickListener(new BalanceLeftClickListener(this));
        view.findViewById(R.id.audio_balance_right_up).setOnClickListener(new AudioBalanceIncreaseClickListener(this));
        // Stored fractions become percent, e.g. 0.754 × 100 = 75.4 rounds to 75. The listeners are
        // already set, but these setProgress calls report fromUser as false, so opening the dialog
        // does not call the service.
        updateLeftBalance(Math.round(this.settings.getAudioBalanceLeft() * 100));
        updateRightBalance(Math.round(this.settings.getAudioBalanceRight() * 100));
    }

    /** Sets the left level and applies it. */
    void setProgressValue(int value) {
        updateLeftBalance(value);
        // The right level goes first, matching applyBalance's parameter order.
        applyBalance(this.rightBalance, this.leftBalance);
    }

    void updateLeftBalance(int value) {
        // All three fields take the same value, so any of them can be read as the left level.
        this.progress = this.leftBalance = this.balanceTarget = value;
        this.leftSeekBar.setProgress(value);
        updateLabel(this.label, value);
    }

    void updateRightBalance(int value) {
        this.balance = this.rightBalance = value;
        this.rightSeekBar.setProgress(value);
        updateLabel(this.rightLabel, value);
    }

    void showBalance(int value) {
        updateRightBalance(value);
    }

    static void updateLabel(TextView label, int value) {
        // The level in percent fills the string's format argument.
        label.setText(label.getContext().getString(R.string.audio_balance_current, value));
    }

    /** Hands the levels (in %) to the running service. */
    static void applyBalance(int right, int left) {
        // With no service bound, a change shows only on screen until OK stores it.
        IMediaPlaybackService service = MusicUtils.service;
        if (service != null) {
            try {
                // Percent goes back to fractions, e.g. 80 → 0.8. setPan takes left first, although
                // this method takes right first.
                service.setPan(left / 100.0f, right / 100.0f);
            } catch (Exception e) {
                // The stored levels apply when the player starts next.
            }
        }
    }

    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Only user drags count here. The update methods' own setProgress calls are ignored, so
        // they do not loop back into the service.
        if (fromUser) {
            if (seekBar == this.leftSeekBar) {
                updateLeftBalance(value);
            } else {
                updateRightBalance(value);
            }
            applyBalance(this.rightBalance, this.leftBalance);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // OK stores both levels as fractions, e.g. 65 → 0.65.
            this.settings.setAudioBalanceLeft(this.leftBalance / 100.0f);
            this.settings.setAudioBalanceRight(this.rightBalance / 100.0f);
        } else {
            // Cancel ignores the dialog's levels and sends the stored ones, undoing any live
            // changes made at the service.
            applyBalance(Math.round(this.settings.getAudioBalanceRight() * 100),
                    Math.round(this.settings.getAudioBalanceLeft() * 100));
        }
    }
}
