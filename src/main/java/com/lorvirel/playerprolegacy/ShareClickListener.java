/*
 * Handles a choice in a share dialog. It removes managed dialog 72, builds an ACTION_SEND intent
 * whose subject and text name the track, and runs a ShareTask with it. The picked item decides
 * whether the task gets the file path, the album id, the track id, or none of these; in the first
 * three cases the shared progress dialog is shown first.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class ShareClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final boolean hasArtist;
	final String trackName;
	final String artistName;
	final int fileOptionId;
	final ShareProgressDialog progress;
	final File file;
	final String albumName;
	final int albumOptionId;
	final long albumId;
	final int trackOptionId;
	final long trackId;
	
	ShareClickListener(Activity activity, boolean hasArtist,
			String trackName, String artistName, int fileOptionId,
			ShareProgressDialog progress, File file, String albumName,
			int albumOptionId, long albumId, int trackOptionId, long trackId) {
		this.activity = activity;
		this.hasArtist = hasArtist;
		this.trackName = trackName;
		this.artistName = artistName;
		this.fileOptionId = fileOptionId;
		this.progress = progress;
		this.file = file;
		this.albumName = albumName;
		this.albumOptionId = albumOptionId;
		this.albumId = albumId;
		this.trackOptionId = trackOptionId;
		this.trackId = trackId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Removed before any work is done, so the choice dialog is gone whichever branch runs.
		activity.removeDialog(72);
		Intent intent = new Intent(Intent.ACTION_SEND);
		String listeningMessage;
		// With an artist, track "A" by "B" fills both names into the format string; otherwise only
		// the track name is used.
		if (hasArtist) {
			listeningMessage = String.format(
					activity.getString(R.string.share_music_listening_to_trackname_by_artist),
					trackName, artistName);
		} else {
			listeningMessage = String.format(
					activity.getString(R.string.share_music_listening_to_trackname),
					trackName);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, listeningMessage);
		intent.putExtra(Intent.EXTRA_TEXT, listeningMessage);
		// The option ids are checked in the order file, album, track, so if two are equal the
		// earlier one wins. -1 is passed for each id not chosen.
		if (which == fileOptionId) {
			progress.showProgress();
			ShareTask sharer = new ShareTask(activity,
					progress, file.getAbsolutePath(),
					artistName, albumName, -1, -1, intent);
			sharer.execute();
		} else if (which == albumOptionId) {
			progress.showProgress();
			ShareTask sharer = new ShareTask(activity,
					progress, null, artistName, albumName,
					albumId, -1, intent);
			sharer.execute();
		} else if (which == trackOptionId) {
			progress.showProgress();
			ShareTask sharer = new ShareTask(activity,
					progress, null, artistName, albumName, -1,
					trackId, intent);
			sharer.execute();
		} else {
			ShareTask sharer = new ShareTask(activity, progress, null,
					artistName, albumName, -1, -1, intent);
			sharer.execute();
		}
	}
}
