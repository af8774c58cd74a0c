/*
 * Runs the launch sequence in a fixed order: folders, then an upgrade when the stored settings
 * version is below CURRENT_VERSION, then the album art preload, then the service bind.
 * onUpgradeComplete starts the preload, and onPreloadComplete binds the service. The listener of
 * whichever phase is running is retained across configuration changes, so a recreated instance
 * resumes that phase instead of starting it again.
 */
package com.lorvirel.playerprolegacy;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

/**
 * The launcher. It makes the app's folders, brings the files of an older version up to date
 * (with a progress dialog), preloads the album art keys, then binds the playback service (party
 * shuffle with the "autoshuffle" extra) and opens the browser on the home tab. The browser it
 * opens shows the startup notice.
 */
public class MusicBrowserActivity extends FragmentActivity {

    /** The settings version that the settings stamp once a version has started. */
    private static final int CURRENT_VERSION = 124;

    /** The tab the browser opens on. */
    int browserContainer;
    /** The settings the browser is opened with. */
    PlayerProSettings browserState;

    /**
     * Token from MusicUtils.bindToService; null until the preload is done, and also when binding
     * failed.
     */
    private ContextHolder serviceToken;
    /** Set while the upgrade runs; kept across rotation. */
    private UpgradeProgressListener upgradeListener;
    /** Set while the art preload runs; kept across rotation. */
    private ActivityRefreshListener refreshListener;
    /**
     * Created on demand by showUpgradeProgress; a recreated activity starts with null and builds a
     * new dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        browserState = PlayerProSettings.createImmediate(this);
        // Worked out once here, from the settings just read.
        browserContainer = homeTab(browserState);
        StorageFolders.ensureFolders();

        // A non-null array means this instance replaces one destroyed by a configuration change,
        // with its phase still running or already finished.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            upgradeListener = (UpgradeProgressListener) retained[0];
            refreshListener = (ActivityRefreshListener) retained[1];
            // The upgrade comes first, so a live upgrade listener wins over a refresh listener.
            if (upgradeListener != null) {
                upgradeListener.setActivity(this);
                showUpgradeProgress(upgradeListener.getProgress());
            } else if (refreshListener != null) {
                refreshListener.setActivity(this);
            } else {
                // Both listeners are null, so both phases had finished. The new instance has no
                // serviceToken yet and binds again.
                onPreloadComplete();
            }
            // A recreated instance skips the first-launch steps below, so the upgrade and the
            // preload never start twice.
            return;
        }

        // Widgets of an app that lives on the SD card don't work: the browser tells of it once.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0
                && !browserState.isSdcardWarningDone()) {
            browserState.setSdcardWarning();
        }
        int version = browserState.getVersion();
        // For example, a stored version of 120 runs the upgrade; 124 or more goes straight to the
        // preload.
        if (version < CURRENT_VERSION) {
            upgradeListener = new UpgradeProgressListener(this);
            showUpgradeProgress(0);
            new UpgradeTask(getApplicationContext(), version, upgradeListener).execute();
        } else {
            startPreload();
        }
    }

    /** The home tab of the settings when the tab bar has it, else the bar's first tab. */
    private static int homeTab(PlayerProSettings settings) {
        int home = settings.getHomeTab();
        int[] tabs = settings.getTabs();
        for (int tab : tabs) {
            if (tab == home) {
                return home;
            }
        }
        // For example, tabs {3, 5, 7} with home tab 9 open on tab 3.
        return tabs[0];
    }

    /** Shows the upgrade's progress dialog at the given percentage. */
    void showUpgradeProgress(int percent) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.upgrade_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Called again on each progress report; only the first call creates and shows the dialog.
        progressDialog.setProgress(percent);
    }

    void onUpgradeComplete() {
        upgradeListener = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        startPreload();
    }

    private void startPreload() {
        refreshListener = new ActivityRefreshListener(this);
        // The scan is limited to the music folder only while that folder is switched on; null
        // scans without a folder limit.
        String folder = browserState.isMusicFolderActivated() ? browserState.getMusicFolder() : null;
        ArtworkHelper2.scanAlbums(getApplicationContext(), folder, refreshListener);
    }

    /** The album art keys are loaded: once the service is bound, the browser opens. */
    void onPreloadComplete() {
        refreshListener = null;
        // The check keeps a second completion on the same instance from binding twice.
        if (serviceToken == null) {
            serviceToken = MusicUtils.bindToService(this, new AutoShuffleConnection(this));
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Slot 0 is the upgrade listener and slot 1 the refresh listener, in the order onCreate
        // reads them back.
        return new Object[] {upgradeListener, refreshListener};
    }

    @Override
    public void onDestroy() {
        // Detaches the listeners, so a phase that finishes later does not call back into this
        // destroyed activity.
        if (upgradeListener != null) {
            upgradeListener.setActivity(null);
        }
        if (refreshListener != null) {
            refreshListener.setActivity(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A null token, as before the preload ends, is ignored.
        MusicUtils.unbindFromService(serviceToken);
        super.onDestroy();
    }
}
