/*
 * Shows the genre art menu, a shorter list than the album and artist menus with only get, internet
 * and SD card sources. GenreArtClickListener maps each row position to an action code for the host
 * activity. The hasillustration argument from newInstance controls whether the edit and clear rows
 * are appended, and the SDK check controls whether edit is offered.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.R;

public final class GenreArtDialog extends DialogFragment {

	public static GenreArtDialog newInstance(boolean hasAlbum) {
		GenreArtDialog f = new GenreArtDialog();
		Bundle args = new Bundle();
		// Saved under "hasillustration", the key that onCreateDialog reads.
		args.putBoolean("hasillustration", hasAlbum);
		f.setArguments(args);
		return f;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		boolean hasIllustration = this.getArguments().getBoolean("hasillustration", true);
		String getArtistArt = r.getString(R.string.get_genre_art);
		String internet = r.getString(R.string.pick_art_src_internet);
		String sdcard = r.getString(R.string.pick_art_src_sdcard);
		// With this flag true, edit is row 3 and clear is row 4. With it false, clear is row 3,
		// which the listener maps to the clear action through the same flag.
		boolean attached = android.os.Build.VERSION.SDK_INT >= 7;
		String[] list;
		
		if(hasIllustration) {
			String editGenreArt = r.getString(R.string.edit_genre_art);
			String clearGenreArt = r.getString(R.string.clear_genre_art);
			if(attached) {
				list = new String[] {getArtistArt, internet, sdcard, editGenreArt, clearGenreArt};
			} else {
				list = new String[] { getArtistArt, internet, sdcard, clearGenreArt };
			}
		} else {
			list = new String[] {getArtistArt, internet, sdcard};
		}
		// Throws ClassCastException if the host activity does not implement ArtActionListener.
		ArtActionListener listener = (ArtActionListener)activity;
		
		builder.setTitle(R.string.manage_genre_art)
			.setItems(list, new GenreArtClickListener(this, listener, attached));
		return builder.create();
	}
}
