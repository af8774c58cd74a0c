/*
 * Callback contract for long jobs: progress values as they come in, then one final result.
 */
package com.lorvirel.playerprolegacy;

/**
 * Receives the outcome and the progress of a long background job (art downloads, tag commits,
 * imports); both calls arrive on the UI thread.
 */
public interface ArtworkUpdateListener {
	void onComplete(Object result);

	void onProgress(Object[] values);
}
