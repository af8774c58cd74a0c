/*
 * Adapts the exporter's int progress callback to the task by boxing each value into a one-element
 * Integer array.
 */
package com.lorvirel.playerprolegacy.playlist;

final class ProgressForwarder implements ProgressListener {
    final PlaylistQueryTask task;

    ProgressForwarder(PlaylistQueryTask queryTask) {
        this.task = queryTask;
    }

    @Override
    public final void onProgress(int progress) {
        task.reportProgress(new Integer[] {progress});
    }
}
