/*
 * Builds the player's settings screen from a preference XML, adapts it to the Android version and
 * to what the device offers, and writes back the tab selection when the screen closes. onCreate
 * loads the preferences and removes or disables entries ruled out by the SDK level, the sound pack
 * status, effect support or the services found. It also fills list preferences from runtime data
 * and attaches a listener object to most entries. It reads the saved tab order into tabs and
 * checks the matching browser checkboxes, and finish later rebuilds the order from those
 * checkboxes against that snapshot, so finish relies on onCreate having run to its end.
 * onCreateDialog builds confirmation dialogs by numeric id, and the fullscreen extra read in
 * onCreate is also applied to nested preference screens as they are clicked.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lyrics.client.LyricsClient;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.equalizer.AudioEffects;
import com.lorvirel.playerprolegacy.equalizer.DolbySrs;
import com.lorvirel.playerprolegacy.equalizer.HtcSoundEnhancerDetector;
import com.lorvirel.playerprolegacy.music.RatingsServiceConnection;
import com.lorvirel.playerprolegacy.playlist.PlaylistFile;

import java.util.Arrays;
import java.util.List;

public class PlayerProSettingsActivity extends PreferenceActivity {

	/**
	 * Settings store created in onCreate; read there for ratings, status bar colour, lyrics source
	 * and tabs, and written from finish when the tab selection changed.
	 */
	PlayerProSettings settingsStore;

    /**
     * Tab ids as saved when the screen opened, in display order; finish keeps this order for tabs
     * that stay checked and compares its rebuilt array against it.
     */
    private int tabs[];
    /**
     * Length of tabs, fixed in onCreate; finish builds a new tab array of exactly this length.
     */
    int tabCount;
    /**
     * Set from the fullscreen intent extra; applied to this window in onCreate and to each nested
     * screen's dialog in onPreferenceTreeClick.
     */
    private boolean fullscreen;
    /**
     * One checkbox per browser tab, looked up in onCreate and read in finish to rebuild the tab
     * list.
     */
    private CheckBoxPreference albumBrowserPref;
    private CheckBoxPreference artistBrowserPref;
    private CheckBoxPreference genreBrowserPref;
    private CheckBoxPreference songBrowserPref;
    private CheckBoxPreference playlistBrowserPref;
    private CheckBoxPreference folderBrowserPref;
    private CheckBoxPreference videoBrowserPref;

    // Built-in skins first, then the installed skin packages.
    static void loadSkinEntries(PlayerProSettingsActivity activity, List<CharSequence> names,
            List<CharSequence> values) {
        // Fills names and values as parallel lists, so the built-in skins arrays must have
        // matching lengths for each label to sit at the same index as its value.
        Resources res = activity.getResources();
        CharSequence[] skinNames = res.getTextArray(R.array.skins);
        for (int i = 0; i < skinNames.length; i++) {
            names.add(skinNames[i]);
        }
        CharSequence[] skinValues = res.getTextArray(R.array.skins_values);
        for (int i = 0; i < skinValues.length; i++) {
            values.add(skinValues[i]);
        }
        // getInstalledApplications with flags 0 scans the installed apps; only packages whose name
        // starts with one of the two skin prefixes are used, and each uses its package name as the
        // list value.
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo info = apps.get(i);
            if (info.packageName.startsWith("com.lorvirel.playerpro.skins")
                    || info.packageName.startsWith("com.lorvirel.playerpro.pposkins")) {
                try {
                    Resources skinRes = pm.getResourcesForApplication(info.packageName);
                    // getIdentifier returns 0 when the skin package defines no skin_version_code
                    // integer, and that case is treated as version 0.
                    int versionId = skinRes.getIdentifier("skin_version_code", "integer",
                            info.packageName);
                    int skinVersion = versionId != 0 ? skinRes.getInteger(versionId) : 0;
                    // Skins above version 2 get a note on a new line of their label: a skin
                    // declaring 3 shows its label plus the note, while one declaring 2 or nothing
                    // shows its label alone.
                    String suffix = skinVersion > 2 ? "\n(Requires V3)" : "";
                    // Reading the skin's resources happens before either add, so a package that
                    // fails there is skipped and names and values stay aligned.
                    names.add(skinRes.getString(info.labelRes) + suffix);
                    values.add(info.packageName);
                } catch (Exception e) {
                    Log.e("PlayerProSettingsActivity", "Failed to get skin name: ", e);
                }
            }
        }
    }
    
    /**
     * Returns the versionCode of the named package, or -1 when the package manager reports it as
     * not installed.
     */
    public final int getPackageVersionCode(String packageName)
    {
    	    int version = -1;
    	    try {
    	            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
    	            version = packageInfo.versionCode;
    	    } catch (PackageManager.NameNotFoundException ignore) {
    	            // just handle as the package is not installed
    	    }
    	    return version;
    }
    
    /**
     * Rebuilds the tab list from the browser checkboxes before closing and reports through the
     * result intent whether it changed; the result code is RESULT_OK in every case, with
     * change_tabs added only on a change.
     */
    @Override
    public void finish() {
        Intent mIntent = new Intent();
        // Sized to the saved tab count, so the new list keeps that length; slots that no tab fills
        // keep the int default 0.
        int[] currentTabs = new int[tabCount];
        int currentTabCount = 0;
        // These flags mark which tabs the first pass already placed, so the second pass does not
        // add them a second time.
        boolean addedAlbum = false;
        boolean addedArtist = false;
		boolean addedGenre = false;
        boolean addedFolder = false;
        boolean addedPlaylist = false;
        boolean addedSong = false;
        boolean addedVideo = false;
        // First pass walks the saved order and keeps each tab whose checkbox is still checked, so
        // tabs that stay selected keep their relative positions.
        for (int i = 0; i < tabs.length; i++) {
            switch (tabs[i]) {
                case R.id.artisttab:
                    if (artistBrowserPref.isChecked()) {
                        addedArtist = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.artisttab;
                    }
                    break;
                case R.id.albumtab:
                    if (albumBrowserPref.isChecked()) {
                        addedAlbum = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.albumtab;
                    }
                    break;
                case R.id.genretab:
                    if (genreBrowserPref.isChecked()) {
                        addedGenre = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.genretab;
                    }
                    break;
                case R.id.songtab:
                    if (songBrowserPref.isChecked()) {
                        addedSong = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.songtab;
                    }
                    break;
                case R.id.playlisttab:
                    if (playlistBrowserPref.isChecked()) {
                        addedPlaylist = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.playlisttab;
                    }
                    break;
                case R.id.foldertab:
                    if (folderBrowserPref.isChecked()) {
                        addedFolder = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.foldertab;
                    }
                    break;
                case R.id.videotab:
                    if (videoBrowserPref.isChecked()) {
                        addedVideo = true;
                        currentTabCount++;
                        currentTabs[currentTabCount - 1] = R.id.videotab;
                    }
                    break;
            }
        }
        // Second pass appends newly checked tabs in a fixed order: album, artist, genre, folder,
        // playlist, song, video. Example: saved [album, song, folder]; the user unchecks song and
        // checks artist; the first pass yields album, folder with a count of 2, and since 2 < 3
        // artist is appended, giving [album, folder, artist].
        if (currentTabCount < currentTabs.length) {
            if (!addedAlbum && albumBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.albumtab;
            }
            if (!addedArtist && artistBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.artisttab;
            }
            if (!addedGenre && genreBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.genretab;
            }
            if (!addedFolder && folderBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.foldertab;
            }
            if (!addedPlaylist && playlistBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.playlisttab;
            }
            if (!addedSong && songBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.songtab;
            }
            if (!addedVideo && videoBrowserPref.isChecked()) {
                currentTabCount++;
                currentTabs[currentTabCount - 1] = R.id.videotab;
            }
        }

        // Arrays.equals compares order as well as content, so a tab that only moved position still
        // counts as a change and is saved.
        if (!Arrays.equals(tabs, currentTabs)) {
            settingsStore.setTabs(currentTabs);
            mIntent.putExtra("change_tabs", true);
        }

        setResult(RESULT_OK, mIntent);
        super.finish();
    }

    /**
     * Order matters here: the preference XML is loaded before any findPreference call,
     * settingsStore is created before the ratings, colour, lyrics and tab sections read it, and
     * tabs plus the browser checkboxes are set last for finish to use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = this.getResources();
        Intent intent = getIntent();
        fullscreen = intent.getBooleanExtra("fullscreen", false);

        // The fullscreen flag is set on this window before the preference hierarchy is added.
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        MusicUtils.prepareActivity(this);
        addPreferencesFromResource(R.xml.playerpro_settings);
        // Each flag below is a plain SDK-level comparison used further down to remove or adjust
        // entries for the running Android version.
        int sdk = Build.VERSION.SDK_INT;
        boolean hasMenuButton = sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        boolean hasTransportControls = sdk >= Build.VERSION_CODES.JELLY_BEAN;
        boolean isJellyBeanMr2 = sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        boolean dolbySrsEnabled = sdk >= Build.VERSION_CODES.GINGERBREAD;
        boolean kitkat = sdk >= Build.VERSION_CODES.KITKAT;

        Preference releasenotes = (Preference) findPreference("release_notes");
        Preference rateplayerpro = (Preference) findPreference("rate_playerpro");
        Preference sendreport = (Preference) findPreference("send_report");
        PreferenceGroup effects = (PreferenceGroup) findPreference("effects_settings");
        releasenotes.setOnPreferenceClickListener(new ReleaseNotesClickListener(this));
        rateplayerpro.setOnPreferenceClickListener(new RatePlayerProClickListener(this));
        sendreport.setOnPreferenceClickListener(new ReportSenderClickListener(this));
        Preference playerproVersion = (Preference) findPreference("ppo_version");
        playerproVersion.setSummary("2.96");
        
		Preference licenses = (Preference) findPreference("ppo_licenses");
		licenses.setOnPreferenceClickListener(new LicensesDialogClickListener(this));

		Preference otherSkins = (Preference) findPreference("get_other_skins");
		otherSkins.setOnPreferenceClickListener(new OtherSkinsClickListener(this));
		
		Preference triggerMediastore = (Preference) findPreference("trigger_refresh_mediastore");
		// From KitKat on, the media store refresh entry gets a dialog-showing listener; older
		// versions get a separate legacy listener.
		if (kitkat) {
			triggerMediastore
					.setOnPreferenceClickListener(new ShowDialogClickListener(this));
		} else {
			triggerMediastore
					.setOnPreferenceClickListener(new RefreshMediaStoreLegacyClickListener(this));
		}
		
		// Created after the first click listeners are attached but before the first read of stored
		// values below.
		settingsStore = PlayerProSettings.createImmediate(this);

		ListPreference skinPref = (ListPreference) findPreference("prefskin");
		// The contents of the skin preference are loaded asynchronously.
		LoadEntriesTask loadSkinPrefTask = new LoadEntriesTask(this, skinPref);
		loadSkinPrefTask.execute();

		// A null result means no rating service was found, which selects the reduced ratings list
		// below.
		ComponentName remoteControlService = RatingsServiceConnection
				.findRatingService(this);
		ListPreference ratingsSystemPref = (ListPreference) findPreference("ratings_system");
		String currentRatingsSystem = settingsStore.getRatingsSystem();
		if (remoteControlService == null) {
			// Without a ratings service only the partial list is offered,
			// and iSyncr is replaced by MPP.
			ratingsSystemPref.setEntries(R.array.ratings_systems_partial);
			ratingsSystemPref
					.setEntryValues(R.array.ratings_systems_partial_values);
			// The replacement is written to the store, not only to the local variable, so it
			// persists beyond this screen.
			if ("isyncr".equals(currentRatingsSystem)) {
				currentRatingsSystem = "mpp";
				settingsStore.setRatingsSystem(currentRatingsSystem);
			}
		}

		// MFiles is replaced by WNP.
		if ("mfiles".equals(currentRatingsSystem)) {
			currentRatingsSystem = "wnp";
			settingsStore.setRatingsSystem(currentRatingsSystem);
		}

		MultiChoiceListPreference restorePlaylist = (MultiChoiceListPreference) findPreference("restore_playlists");
		String[] playlistNames = PlaylistFile.listNames();
		// Null and an empty array are handled alike: with no saved playlists the restore entry is
		// disabled and gets no listener.
		if (playlistNames == null || playlistNames.length <= 0) {
			restorePlaylist.setEnabled(false);
		} else {
			// Each playlist name serves as both label and value; updateCheckedItems is called only
			// after both arrays are set.
			restorePlaylist.setEntries(playlistNames);
			restorePlaylist.setEntryValues(playlistNames);
			restorePlaylist.updateCheckedItems();
			restorePlaylist
					.setOnPreferenceChangeListener(new PresetListChangeListener(
							this));
		}

		// Remove the Android lockscreen settings on older versions.
		if (!hasMenuButton) {
			// Below Ice Cream Sandwich the Android lockscreen group is removed from its parent
			// screen; from that level on its checkbox instead gets a listener that is also told
			// whether the device is at Jelly Bean MR2 or later.
			PreferenceScreen root = (PreferenceScreen) findPreference("lockscreen_settings");
			PreferenceGroup androidSettings = (PreferenceGroup) findPreference("lockscreen_android_settings");
			root.removePreference(androidSettings);
		} else {
			CheckBoxPreference use_android = (CheckBoxPreference) findPreference("lockscreen_android");
			use_android
					.setOnPreferenceChangeListener(new PlayerServiceToggleListener(
							this, isJellyBeanMr2));
		}
		CheckBoxPreference auto_unlock = (CheckBoxPreference) findPreference("lockscreen_auto_unlock");
		CheckBoxPreference enable_keyguard = (CheckBoxPreference) findPreference("lockscreen_enable_keyguard");
		enable_keyguard
				.setOnPreferenceChangeListener(new DialogPreferenceChangeListener(
						this, auto_unlock));
		
		// This sets only the initial state: auto-unlock is enabled just when the player lockscreen
		// is on and the keyguard box is checked; both boxes are handed to the listeners attached
		// here for later changes.
		if (settingsStore.isLockscreenPlayerPro()) {
			if (enable_keyguard.isChecked()) {
				auto_unlock.setEnabled(true);
			} else {
				auto_unlock.setEnabled(false);
			}
		} else {
			auto_unlock.setEnabled(false);
		}
		CheckBoxPreference pro = (CheckBoxPreference) findPreference("lockscreen_playerpro");
		pro.setOnPreferenceChangeListener(new LockscreenPreferenceChangeListener(
				this, enable_keyguard, auto_unlock));
		
		ListPreference audioMode = (ListPreference) findPreference("lockscreen_audio_mode");
		ListPreference exitMode = (ListPreference) findPreference("lockscreen_exit_mode");
		exitMode.setOnPreferenceChangeListener(new SliderPreferenceChangeListener(this, audioMode));
		// The audio mode list is usable only while the exit mode value is exactly slider; a null
		// value disables it as well.
		if ("slider".equals(exitMode.getValue())) {
			audioMode.setEnabled(true);
		} else {
			audioMode.setEnabled(false);
		}

		Preference albumart = (Preference) findPreference("album_browser_art_download_now");
		albumart.setOnPreferenceClickListener(new AlbumArtClickListener(this,
				resources));

		Preference artistart = (Preference) findPreference("artist_browser_art_download_now");
		artistart.setOnPreferenceClickListener(new ArtistArtClickListener(this,
				resources));
		CheckBoxPreference dbAction = (CheckBoxPreference) findPreference("headset_use_db_press");
		ListPreference lAction = (ListPreference) findPreference("headset_long_press");
		dbAction.setOnPreferenceChangeListener(new ListPreferenceEnableListener(
				this, lAction));
		// The long-press action list is disabled while double-press is checked, the inverse of
		// that checkbox.
		if (dbAction.isChecked()) {
			lAction.setEnabled(false);
		} else {
			lAction.setEnabled(true);
		}

		CheckBoxPreference use_headset = (CheckBoxPreference) findPreference("use_headset");
		use_headset
				.setOnPreferenceChangeListener(new PlaybackToggleListener(this));

		CheckBoxPreference use_shake = (CheckBoxPreference) findPreference("use_shake");
		use_shake.setOnPreferenceChangeListener(new PlayerOptionToggleListener(
				this));
		CheckBoxPreference shake_pause_upsidedown = (CheckBoxPreference) findPreference("shake_pause_upsidedown");
		shake_pause_upsidedown
				.setOnPreferenceChangeListener(new PlayerOptionSwitchListener(
						this));
		CheckBoxPreference dspPack = (CheckBoxPreference) findPreference("use_dsp_pack");
		dspPack.setOnPreferenceClickListener(new ShowDialogTwoClickListener(
				this));
		// Status 1 is the only value that keeps the sound pack checkbox usable; any other status
		// unchecks and disables it.
		int packstatus = AudioEffects.getSoundPackStatus(this);
		if (packstatus == 1) {
			dspPack.setEnabled(true);
		} else {
			dspPack.setChecked(false);
			dspPack.setEnabled(false);
		}

		Preference downloadDspPack = (Preference) findPreference("download_dsp_pack");
		// The download entry is offered only when the pack status is not 1, and is removed from
		// the general sound group otherwise.
		if (packstatus != 1) {
			downloadDspPack
					.setOnPreferenceClickListener(new DownloadDspPackClickListener(
							this));
		} else {
			((PreferenceGroup) findPreference("sound_settings_general"))
					.removePreference(downloadDspPack);
		}

		Preference resetPresets = (Preference) findPreference("reset_eq_presets");
		// dspPack.isChecked is read after the status check above, so when the status is not 1 only
		// effect support can enable preset reset.
		if (AudioEffects.supportsEffects() || dspPack.isChecked()) {
			resetPresets
					.setOnPreferenceClickListener(new ShowDialogThreeClickListener(
							this));
		} else {
			resetPresets.setEnabled(false);
		}

		// These entries are null-checked because findPreference returns null for keys absent from
		// the loaded XML; entries used without a check must exist there.
		CheckBoxPreference manualCf = (CheckBoxPreference) findPreference("manual_cfade");
		if (manualCf != null) {
			manualCf.setOnPreferenceChangeListener(new PlayerIntToggleListener(
					this));
		}

		CrossFadeTimePreference manualTime = (CrossFadeTimePreference) findPreference("manual_cfade_time");
		if (manualTime != null) {
			manualTime
					.setOnPreferenceChangeListener(new PlayerIntValueListener(
							this));
		}

		CheckBoxPreference autoCf = (CheckBoxPreference) findPreference("auto_cfade");
		if (autoCf != null) {
			autoCf.setOnPreferenceChangeListener(new PlayerModeToggleListener(
					this));
		}

		CrossFadeTimePreference autoTime = (CrossFadeTimePreference) findPreference("auto_cfade_time");
		if (autoTime != null) {
			autoTime.setOnPreferenceChangeListener(new PlayerModeValueListener(
					this));
		}

		CheckBoxPreference autoShuffle = (CheckBoxPreference) findPreference("auto_cfade_shuffle");
		if (autoShuffle != null) {
			autoShuffle
					.setOnPreferenceChangeListener(new PlaybackOptionChangeListener(
							this));
		}

		CheckBoxPreference gapless = (CheckBoxPreference) findPreference("use_gapless");
		if (gapless != null) {
			gapless.setOnPreferenceChangeListener(new ServiceBooleanChangeListener(this));
		}

		ListPreference pBuffer = (ListPreference) findPreference("dsp_pack_audio_buffer");
		pBuffer.setOnPreferenceChangeListener(new ServiceStringChangeListener(
				this));

		ListPreference pPriority = (ListPreference) findPreference("dsp_pack_audio_priority");
		pPriority
				.setOnPreferenceChangeListener(new ServiceEqStringChangeListener(
						this));

		ListPreference dolby = (ListPreference) findPreference("dolby_srs");
		// Dolby and HTC entries are removed from the effects group when unavailable, so a listener
		// is attached only to entries that remain.
		if (!DolbySrs.isEnabled()) {
			effects.removePreference(dolby);
		} else {
			dolby.setOnPreferenceChangeListener(new EqualizerPresetChangeListener(
					this));
		}
		
		Preference htcSoundEnhancer = (Preference) findPreference("htc_sound_enhancer");
		if (!HtcSoundEnhancerDetector.isAvailable(this)) {
			effects.removePreference(htcSoundEnhancer);
		} else {
			htcSoundEnhancer
					.setOnPreferenceClickListener(new SoundEnhancerClickListener(this));
		}

		CheckBoxPreference limiter = (CheckBoxPreference) findPreference("use_limiter");
		if (limiter != null) {
			limiter.setOnPreferenceChangeListener(new ServiceEnableChangeListener(this));
		}

		// The effect list arrives as flat pairs, value at each even index and label at the
		// following odd one. Example: {v0, L0, v1, L1} gives entries {L0, L1} and values {v0, v1};
		// an odd length drops the last element through integer division, so 5 elements give 2
		// pairs.
		String[] bbTypes = AudioEffects.getBassBoostEffects();
		if (bbTypes != null) {
			ListPreference bbPrefl = (ListPreference) findPreference("effect_bb");
			CharSequence[] entries = new CharSequence[bbTypes.length / 2];
			CharSequence[] entryValues = new CharSequence[bbTypes.length / 2];
			for (int idx = 0; idx < entries.length; idx++) {
				entries[idx] = bbTypes[idx * 2 + 1];
				entryValues[idx] = bbTypes[idx * 2];
			}
			bbPrefl.setEntries(entries);
			bbPrefl.setEntryValues(entryValues);
			bbPrefl.setOnPreferenceChangeListener(new EqualizerPresetSaveListener(this));
		}

		// Same pair layout as the bass boost list; a null array leaves the entries defined in the
		// XML in place.
		String[] virtTypes = AudioEffects.getVirtualizerEffects();
		if (virtTypes != null) {
			ListPreference virtPref = (ListPreference) findPreference("effect_virtualizer");
			CharSequence[] entries2 = new CharSequence[virtTypes.length / 2];
			CharSequence[] entryValues2 = new CharSequence[virtTypes.length / 2];
			for (int idx = 0; idx < entries2.length; idx++) {
				entries2[idx] = virtTypes[idx * 2 + 1];
				entryValues2[idx] = virtTypes[idx * 2];
			}
			virtPref.setEntries(entries2);
			virtPref.setEntryValues(entryValues2);
			virtPref.setOnPreferenceChangeListener(new EqualizerPresetDeleteListener(this));
		}

		CheckBoxPreference rg = (CheckBoxPreference) findPreference("rg");
		if (rg != null) {
			rg.setOnPreferenceChangeListener(new ServiceFlagChangeListener(this));
		}

		ListPreference rgsource = (ListPreference) findPreference("rg_source");
		if (rgsource != null) {
			rgsource.setOnPreferenceChangeListener(new ServiceIntChangeListener(this));
		}

		CheckBoxPreference rgclipping = (CheckBoxPreference) findPreference("rg_clipping");
		if (rgclipping != null) {
			rgclipping
					.setOnPreferenceChangeListener(new ServiceToggleChangeListener(this));
		}

		RGGainPreference rgprea = (RGGainPreference) findPreference("rg_preamp");
		if (rgprea != null) {
			rgprea.setOnPreferenceChangeListener(new ServiceVolumeChangeListener(this));
		}

		RGGainPreference rgdef = (RGGainPreference) findPreference("rg_dg");
		if (rgdef != null) {
			rgdef.setOnPreferenceChangeListener(new ServiceVolumeSetListener(this));
		}
		
		PreferenceGroup statusbar = (PreferenceGroup) findPreference("statusbar");
		// Below Jelly Bean both large notification entries are removed; below Ice Cream Sandwich
		// three status bar button options are removed as well.
		if (!hasTransportControls) {
			statusbar.removePreference(findPreference("statusbar_large_notif"));
			statusbar.removePreference(findPreference("statusbar_large_notif_layout"));
		}

		if (!hasMenuButton) {
			statusbar.removePreference(findPreference("statusbar_remove_pause"));
			statusbar.removePreference(findPreference("statusbar_use_stop"));
			statusbar.removePreference(findPreference("statusbar_use_prev"));
		}

		ListPreference statusbarTextColor = (ListPreference) findPreference("statusbar_text_color");
		String colorString = settingsStore.getStatusbarTextColor();
		// Below Gingerbread the colour list keeps only the entries and values at index 1 and 2,
		// dropping index 0, so the XML list must hold at least three items.
		if (!dolbySrsEnabled) {
			CharSequence[] entries = statusbarTextColor.getEntries();
			CharSequence[] values = new CharSequence[2];
			CharSequence[] entryValues = statusbarTextColor.getEntryValues();
			CharSequence[] entryValues2 = new CharSequence[2];
			
			values[0] = entries[1];
			values[1] = entries[2];
			entryValues2[0] = entryValues[1];
			entryValues2[1] = entryValues[2];
			statusbarTextColor.setEntries(values);
			statusbarTextColor.setEntryValues(entryValues2);
		}
		// The stored colour is applied after any trimming, so it is matched against the list
		// actually shown.
		statusbarTextColor.setValue(colorString);

		CheckBoxPreference remote = (CheckBoxPreference) findPreference("avrcp_support");
		remote.setOnPreferenceChangeListener(new ScrobblerConflictChangeListener(
				this));
		ListPreference lyricService = (ListPreference) findPreference("lyrics_source");
		// The client is initialized, asked for its service name and released within onCreate; here
		// the name only decides whether a service is present.
		LyricsClient lyricsService = new LyricsClient(this);
		LyricsClient.initialize();
		String lyricsServiceName = lyricsService.getServiceName();
		// The stored lyrics source becomes the value of the lyrics list; when none is stored yet,
		// it defaults to musiXmatch if the lyrics client has a service, else to web search.
		String lyricsServiceTag = settingsStore.getLyricsSource(lyricsServiceName != null);
		lyricService.setValue(lyricsServiceTag);
		lyricsService.release();
		
		// Snapshot of the saved tabs; finish compares its rebuilt array against this one.
		tabs = settingsStore.getTabs();
		tabCount = tabs.length;
		albumBrowserPref = (CheckBoxPreference) findPreference("use_album_browser");
		artistBrowserPref = (CheckBoxPreference) findPreference("use_artist_browser");
		genreBrowserPref = (CheckBoxPreference) findPreference("use_genre_browser");
		songBrowserPref = (CheckBoxPreference) findPreference("use_song_browser");
		playlistBrowserPref = (CheckBoxPreference) findPreference("use_playlist_browser");
		folderBrowserPref = (CheckBoxPreference) findPreference("use_folder_browser");
		videoBrowserPref = (CheckBoxPreference) findPreference("use_video_browser");

		// Each saved tab id checks its browser box; boxes for tabs not in the list are not
		// unchecked here and keep whatever state they already had.
		for (int i = 0; i < tabs.length; i++) {
			switch (tabs[i]) {
			case R.id.artisttab: 
				artistBrowserPref.setChecked(true);
				break;
			case R.id.albumtab:
				albumBrowserPref.setChecked(true);
				break;
			case R.id.genretab:
				genreBrowserPref.setChecked(true);
				break;
			case R.id.songtab:
				songBrowserPref.setChecked(true);
				break;
			case R.id.playlisttab:
				playlistBrowserPref.setChecked(true);
				break;
			case R.id.foldertab:
				folderBrowserPref.setChecked(true);
				break;
			case R.id.videotab:
				videoBrowserPref.setChecked(true);
				break;
			}
		}
		// One listener instance is shared by all seven browser checkboxes.
		ServiceCountChangeListener scl = new ServiceCountChangeListener(this);
		albumBrowserPref.setOnPreferenceChangeListener(scl);
		artistBrowserPref.setOnPreferenceChangeListener(scl);
		genreBrowserPref.setOnPreferenceChangeListener(scl);
		songBrowserPref.setOnPreferenceChangeListener(scl);
		playlistBrowserPref.setOnPreferenceChangeListener(scl);
		folderBrowserPref.setOnPreferenceChangeListener(scl);
		videoBrowserPref.setOnPreferenceChangeListener(scl);		
	}


	/**
	 * Builds a dialog for ids 0 to 10, each cancelable, with message and title from resources and
	 * buttons bound to listener objects that receive this activity; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String message = "";
		Resources res = getResources();
		AlertDialog alert2;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		// Single-button notice about the minimum number of browsers.
		case 0:
			message = res.getString(R.string.settings_min_browsers);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.general_settings))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.settings_ack),
							new ConfirmCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Single-button warning shown for the keyguard option.
		case 1:
			message = res.getString(R.string.lockscreen_key_guard_warning);
			builder.setMessage(message)
					.setTitle(
							res.getString(R.string.lockscreen_enable_keyguard_title))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.settings_ack),
							new InfoCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Two-button prompt about restarting for the sound pack; yes and no each get their own
		// listener.
		case 2:
			message = res.getString(R.string.dsp_pack_restart_warning);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.dsp_pack_title))
					.setCancelable(true)
					.setPositiveButton(
							res.getString(R.string.dsp_pack_restart_yes),
							new ClearServiceAndFinishListener(this))
					.setNegativeButton(R.string.dsp_pack_restart_no,
						new WarningCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Confirm or cancel before the equalizer presets are reset.
		case 3:
			message = res.getString(R.string.reset_eq_presets_msg);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.reset_eq_presets_title))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.confirm),
							new ResetEqualizerPresetsClickListener(this))
					.setNegativeButton(R.string.cancel,
							new AlertCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Ids 4 and 5 share a title and button labels but differ in message and in the listener
		// behind the positive button.
		case 4:
			message = res.getString(R.string.use_native_effects_warning);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.use_native_effects_title))
					.setCancelable(true)
					.setPositiveButton(
							res.getString(R.string.use_native_effects_restart_yes),
							new ClearDataAndFinishListener(this))
					.setNegativeButton(R.string.use_native_effects_restart_no,
						new ErrorCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		case 5:
			message = res.getString(R.string.use_native_effects_restart);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.use_native_effects_title))
					.setCancelable(true)
					.setPositiveButton(
							res.getString(R.string.use_native_effects_restart_yes),
							new StopServiceAndFinishListener(this))
					.setNegativeButton(R.string.use_native_effects_restart_no,
						new PromptCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Single-button notice for the remote control support option.
		case 6:
			message = res.getString(R.string.avrcp_support_warning);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.avrcp_support_title))
					.setCancelable(true)
					.setPositiveButton(
							res.getString(R.string.avrcp_support_ok),
							new NoticeCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Ids 7 and 8 are paired headset and lockscreen prompts, each button bound to a different
		// listener.
		case 7:
			message = res.getString(R.string.headset_override_device_default_ls_msg);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.headset_override_device_default_ls_title))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.headset_override_device_default_ls_yes),
							new LockscreenDisableServiceDialogListener(this))
					.setNegativeButton(R.string.headset_override_device_default_ls_no,
							new HeadsetEnableDialogListener(this));

			alert2 = builder.create();
			return alert2;
		case 8:
			message = res.getString(R.string.lockscreen_override_headset_msg);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.lockscreen_override_headset_title))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.lockscreen_override_headset_yes),
							new HeadsetEnableServiceDialogListener(this))
					.setNegativeButton(R.string.lockscreen_override_headset_no,
							new LockscreenDisableDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Warning for the Android lockscreen option, with distinct yes and no listeners.
		case 9:
			message = res.getString(R.string.lockscreen_android_warning);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.lockscreen_android_warning_title))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.lockscreen_android_warning_yes),
							new ChoiceCancelDialogListener(this))
					.setNegativeButton(R.string.lockscreen_android_warning_no,
							new LockscreenEnableDialogListener(this));

			alert2 = builder.create();
			return alert2;
		// Single-button notice after a media store refresh request.
		case 10:
			message = res.getString(R.string.trigger_refresh_mediastore_msg);
			builder.setMessage(message)
					.setTitle(res.getString(R.string.trigger_refresh_mediastore_title))
					.setCancelable(true)
					.setPositiveButton(res.getString(R.string.trigger_refresh_mediastore_ok),
							new ExitCancelDialogListener(this));

			alert2 = builder.create();
			return alert2;
		}
		// Ids outside 0 to 10 fall through to null.
		return null;
	}

	/**
	 * After the default handling, a clicked nested screen's dialog also gets the fullscreen flag
	 * when fullscreen was requested, so sub-screens match this window.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);

		if (fullscreen && preference instanceof PreferenceScreen) {
			Dialog subDialog = ((PreferenceScreen) preference).getDialog();
			Window window = subDialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Returns false whatever super returned, reporting the click as not handled.
		return false;
	}
}
