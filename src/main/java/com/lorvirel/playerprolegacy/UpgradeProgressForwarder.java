/*
 * Adapts playlist export progress to the upgrade task: each value goes to reportProgress, which
 * publishes it as task progress.
 */
package com.lorvirel.playerprolegacy;

import com.lorvirel.playerprolegacy.playlist.ProgressListener;

final class UpgradeProgressForwarder implements ProgressListener {

    final UpgradeTask task;

    UpgradeProgressForwarder(UpgradeTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        task.reportProgress(progress);
    }
}
