package com.lorvirel.playerprolegacy.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.ColorPickerPreference;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.settings.WidgetBackgroundAlphaPreference;
import com.lorvirel.playerprolegacy.settings.WidgetPreviewPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configure screen of a home-screen widget: a live preview, fed by the playback service, above the
 * widget's settings. Leaving it stores the settings under the widget's id, returns RESULT_OK with
 * that id and has the widget drawn.
 */
public abstract class MediaAppWidgetConfigureBase extends PreferenceActivity {

    WidgetPreviewPreference widgetPreview;
    /** The colour the skin is tinted to (the widget's skin colour); 0 for a skin that isn't tinted. */
    int customColor;
    /** The widget version code of the chosen skin; 0 for the built-in skins. */
    int themeColor;
    ListPreference colorThemePreference;
    /** The settings that only apply while art is shown: tapping the art, and artist art. */
    Preference firstDependentPreference;
    Preference secondDependentPreference;

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ContextHolder serviceToken;
    private ConfigUpdateReceiver updateReceiver;

    protected abstract void addPreferences();

    protected abstract void notifyWidgetUpdate(int appWidgetId);

    /** The name of the widget's layout in a skin package: "appwidget", "appwidget_small"... */
    protected abstract String getCommandName();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Leaving before the widget is configured drops the widget.
        setResult(RESULT_CANCELED);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.widget_configure);
        addPreferences();
        findViewById(R.id.widget_done).setOnClickListener(new FinishClickListener(this));

        widgetPreview = (WidgetPreviewPreference) findPreference("widget_preview");
        colorThemePreference = (ListPreference) findPreference("widget_skin");
        ColorPickerPreference colorPreference = (ColorPickerPreference) findPreference("widget_color");
        List<Integer> versions = addSkinPackages();
        ColorThemePreferenceListener themeListener = new ColorThemePreferenceListener(this, colorPreference, versions);
        colorThemePreference.setOnPreferenceChangeListener(themeListener);
        colorPreference.setOnPreferenceChangeListener(new ColorIndexPreferenceListener(this));
        firstDependentPreference = findPreference("widget_tap_art");
        secondDependentPreference = findPreference("widget_prefer_artist_art");
        // The preview starts from the settings as they stand, set by the listeners that follow their changes.
        themeListener.onPreferenceChange(colorThemePreference, colorThemePreference.getValue());
        follow("widget_show_art", true, new EnabledTogglePreferenceListener(this));
        follow("widget_show_ratings", true, new InvertedFlagPreferenceListener(this));
        follow("widget_shuffle_repeat", true, new DisplayPreferenceListener(this));
        follow("widget_tap_art", false, new ExtraPreferenceListener(this));
        follow("widget_tap_title", false, new FeaturePreferenceListener(this));
        follow("widget_prefer_artist_art", false, new FlagPreferenceListener(this));
        listen("widget_xlarge_art", new ShowDialogPreferenceListener(this));
        listen("widget_bg_alpha", new IntPreferenceChangeListener(this));
        widgetPreview.setRating(getBackgroundAlpha());

        serviceToken = MusicUtils.bindToService(this, new ConfigServiceConnection(this));
        updateReceiver = new ConfigUpdateReceiver(this);
        IntentFilter filter = new IntentFilter("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.playstatechanged");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }
    }

    /**
     * Adds the installed skin packages that hold this widget's layout to the built-in skins of the
     * skin list. Returns the widget version code of each entry, in the list's order.
     */
    private List<Integer> addSkinPackages() {
        List<CharSequence> names = new ArrayList<CharSequence>(Arrays.asList(colorThemePreference.getEntries()));
        List<CharSequence> values = new ArrayList<CharSequence>(Arrays.asList(colorThemePreference.getEntryValues()));
        List<Integer> versions = new ArrayList<Integer>();
        for (int i = 0; i < values.size(); i++) {
            versions.add(Integer.valueOf(0));
        }
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            String name = info.packageName;
            if (name.startsWith("com.lorvirel.playerpro.skins") || name.startsWith("com.lorvirel.playerpro.pposkins")) {
                try {
                    Resources skinRes = pm.getResourcesForApplication(info);
                    if (skinRes.getIdentifier(getCommandName(), "layout", name) != 0) {
                        int versionId = skinRes.getIdentifier("appwidget_version_code", "integer", name);
                        names.add(pm.getApplicationLabel(info));
                        values.add(name);
                        versions.add(Integer.valueOf(versionId != 0 ? skinRes.getInteger(versionId) : 0));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("MediaAppWidgetConfigure", "Failed to read skin: ", e);
                }
            }
        }
        colorThemePreference.setEntries(names.toArray(new CharSequence[names.size()]));
        colorThemePreference.setEntryValues(values.toArray(new CharSequence[values.size()]));
        return versions;
    }

    /** A size without the preference leaves its listener out. */
    private void listen(String key, Preference.OnPreferenceChangeListener listener) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(listener);
        }
    }

    /** Listens to a checkbox and has the listener take its state, the default {@code missing} for a size without it. */
    private void follow(String key, boolean missing, Preference.OnPreferenceChangeListener listener) {
        listen(key, listener);
        listener.onPreferenceChange(findPreference(key), isChecked(key, missing));
    }

    /** A checkbox's state; a size without it stores the setting's default, {@code missing}. */
    private boolean isChecked(String key, boolean missing) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        return preference != null ? preference.isChecked() : missing;
    }

    private int getBackgroundAlpha() {
        return ((WidgetBackgroundAlphaPreference) findPreference("widget_bg_alpha")).getAlpha();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.widget_xlarge_art_title)
                .setMessage(R.string.widget_xlarge_art_warning)
                .setPositiveButton(android.R.string.ok, new CancelDialogClickListener(this))
                .create();
    }

    /** Stores the widget's settings and has it drawn, then leaves with RESULT_OK. */
    @Override
    public void finish() {
        if (!isFinishing() && widgetPreview != null) {
            PlayerProSettings settings = PlayerProSettings.createDeferred(this);
            settings.setWidgetSkin(colorThemePreference.getValue(), appWidgetId);
            settings.setWidgetSkinColor(customColor, appWidgetId);
            settings.setWidgetSkinVersion(themeColor, appWidgetId);
            settings.setWidgetNoArt(!isChecked("widget_show_art", true), appWidgetId);
            settings.setWidgetNoRatings(!isChecked("widget_show_ratings", true), appWidgetId);
            settings.setWidgetShuffleRepeat(isChecked("widget_shuffle_repeat", true), appWidgetId);
            settings.setWidgetTapArt(isChecked("widget_tap_art", false), appWidgetId);
            settings.setWidgetTapTitle(isChecked("widget_tap_title", false), appWidgetId);
            settings.setWidgetPreferArtistArt(isChecked("widget_prefer_artist_art", false), appWidgetId);
            settings.setWidgetXlargeArt(isChecked("widget_xlarge_art", true), appWidgetId);
            settings.setWidgetBgAlpha(getBackgroundAlpha(), appWidgetId);
            settings.applyChanges();
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            notifyWidgetUpdate(appWidgetId);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        MusicUtils.unbindFromService(serviceToken);
        super.onDestroy();
    }
}
