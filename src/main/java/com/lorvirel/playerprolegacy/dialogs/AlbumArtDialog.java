/*
 * Shows the album art menu as an AlertDialog list and passes the chosen row to the hosting
 * activity, which must implement ArtActionListener. newInstance stores the hasalbum flag in the
 * fragment arguments, and onCreateDialog reads it back to decide whether the edit and clear rows
 * appear. AlbumArtClickListener maps row positions to action codes, so the order of the strings
 * here must match its switch.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.R;

public final class AlbumArtDialog extends DialogFragment {

	public static AlbumArtDialog newInstance(boolean hasAlbum) {
		AlbumArtDialog f = new AlbumArtDialog();
		Bundle args = new Bundle();
		args.putBoolean("hasalbum", hasAlbum);
		f.setArguments(args);
		return f;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Defaults to true when the argument is missing, which gives the fullest menu.
		boolean hasAlbum = this.getArguments().getBoolean("hasalbum", true);
		String getAlbumArt = r.getString(R.string.get_album_art);
		String internet = r.getString(R.string.pick_art_src_internet);
		String sdcard = r.getString(R.string.pick_art_src_sdcard);
		String folder = r.getString(R.string.pick_art_src_folder);
		String tags = r.getString(R.string.pick_art_src_tags);
		// On API 7 and above the edit row is included, which puts clear at row 6. Below API 7,
		// clear sits at row 5, and the listener uses this same flag to map row 5 to clear.
		boolean attached = android.os.Build.VERSION.SDK_INT >= 7;
		String[] list;
		
		if (hasAlbum) {
			String editAlbumArt = r.getString(R.string.edit_album_art);
			String clearAlbumArt = r.getString(R.string.clear_album_art);
			if (attached) {
				list = new String[] {getAlbumArt, internet, sdcard, folder, tags, editAlbumArt, clearAlbumArt};
			} else {
				list = new String[] { getAlbumArt, internet, sdcard, folder, tags, clearAlbumArt };
			}
		} else {
			list = new String[] {getAlbumArt, internet, sdcard, folder, tags};			
		}
		// Throws ClassCastException if the host activity does not implement ArtActionListener.
		ArtActionListener listener = (ArtActionListener)activity;
		
		builder.setTitle(R.string.manage_album_art)
			.setItems(list, new AlbumArtClickListener(this, listener, attached));
		return builder.create();
	}
}
