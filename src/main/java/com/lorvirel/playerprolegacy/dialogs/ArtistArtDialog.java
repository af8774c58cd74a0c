/*
 * Shows the artist art menu as an AlertDialog list and passes the chosen row to the hosting
 * activity through ArtActionListener. The haspicture argument set in newInstance decides whether
 * the edit and clear rows are added. ArtistArtClickListener turns row positions into action codes,
 * so this string order, with tags at row 3 and cached at row 4, must match its switch.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorvirel.playerprolegacy.R;

public final class ArtistArtDialog extends DialogFragment {

	/**
	 * The parameter is stored under "haspicture", the key that onCreateDialog reads back.
	 */
	public static ArtistArtDialog newInstance(boolean hasAlbum) {
		ArtistArtDialog f = new ArtistArtDialog();
		Bundle args = new Bundle();
		args.putBoolean("haspicture", hasAlbum);
		f.setArguments(args);
		return f;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Activity activity = this.getActivity();
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Defaults to true when the argument is missing, so the edit and clear rows appear.
		boolean hasPicture = this.getArguments().getBoolean("haspicture", true);
		String getArtistArt = r.getString(R.string.get_artist_art);
		String internet = r.getString(R.string.pick_art_src_internet);
		String sdcard = r.getString(R.string.pick_art_src_sdcard);
		String tags = r.getString(R.string.pick_art_src_tags);
		String cached = r.getString(R.string.pick_art_src_cached);
		// On API 7 and above, edit is row 5 and clear is row 6. Otherwise clear is row 5, and the
		// listener sends the clear action for row 5 when this flag is false.
		boolean attached = android.os.Build.VERSION.SDK_INT >= 7;
		String[] list;
		
		if (hasPicture) {
			String editArtistArt = r.getString(R.string.edit_artist_art);
			String clearArtistArt = r.getString(R.string.clear_artist_art);
			if(attached) {
				list = new String[] {getArtistArt, internet, sdcard, tags, cached, editArtistArt, clearArtistArt};
			} else {
				list = new String[] { getArtistArt, internet, sdcard, tags, cached, clearArtistArt };
			}
		} else {
			list = new String[] {getArtistArt, internet, sdcard, tags, cached};
		}
		// Throws ClassCastException if the host activity does not implement ArtActionListener.
		ArtActionListener listener = (ArtActionListener)activity;
		
		builder.setTitle(R.string.manage_artist_art)
			.setItems(list, new ArtistArtClickListener(this, listener, attached));
		return builder.create();
	}
}
