/*
 * Builds the add-to-playlist chooser. It queries the media store for named playlists, puts two
 * fixed rows in front of them, and gives the labels and the matching playlist ids to
 * PlaylistClickListener. The first row's label depends on the playback service's shuffle mode at
 * the time the dialog is created.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;

import java.util.ArrayList;

public final class PlaylistPickerDialog extends DialogFragment {
	
	public static PlaylistPickerDialog newInstance() {
		return new PlaylistPickerDialog();
	}
   
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Activity activity = this.getActivity();
		Resources r = activity.getResources();

		String columns[] = new String[] {
			MediaStore.Audio.Playlists._ID,
			MediaStore.Audio.Playlists.NAME
		};
		ContentResolver resolver = activity.getContentResolver();
		// Skips playlists with an empty name. The results are sorted by name, which sets the order
		// of both lists built below.
		String where = MediaStore.Audio.Playlists.NAME + " != ''";
		Cursor cursor = resolver.query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				columns, where, null,
				MediaStore.Audio.Playlists.NAME);
		
		boolean partyshuffle = false;
		IMediaPlaybackService service = MusicUtils.service;
		if (service != null) {
			try {
				// Shuffle mode 2 changes the first row's label to party shuffle. If the service is
				// not bound, or the remote call throws, the now playing label is used instead.
				if (service.getShuffleMode() == 2) {
					partyshuffle = true;
				}
         } catch (RemoteException e) {}
		}
		
		// displayList holds every row label, while idList holds only playlist ids, so idList
		// positions are two less than the row positions.
		ArrayList displayList = new ArrayList();
		ArrayList idList = new ArrayList();
		
		if (partyshuffle) {
			displayList.add(r.getString(R.string.partyshuffle_title));
		} else {
			displayList.add(r.getString(R.string.nowplaying_title));
		}
		displayList.add(r.getString(R.string.new_playlist));
		
		// A null cursor or an empty result leaves only the two fixed rows, and idList stays empty.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				displayList.add(cursor.getString(1));
				idList.add(Long.valueOf(cursor.getLong(0)));
				cursor.moveToNext();
			}
		}
		// The cursor can be closed here because the labels and ids have already been copied into
		// the lists.
		if (cursor != null) {
			cursor.close();
		}
		
		String[] list = new String[displayList.size()];
		displayList.toArray(list);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Throws ClassCastException if the host activity does not implement
		// PlaylistActionListener.
		PlaylistActionListener listener = (PlaylistActionListener)activity;
		builder.setTitle(R.string.add_to_playlist)
			.setItems(list, new PlaylistClickListener(this, listener, idList));
		return builder.create();
	}
}
