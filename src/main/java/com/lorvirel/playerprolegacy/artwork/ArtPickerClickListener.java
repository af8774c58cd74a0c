package com.lorvirel.playerprolegacy.artwork;

import android.view.View;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.io.File;

/**
 * Event handler for any click on the art picker grid.
 */
final class ArtPickerClickListener implements View.OnClickListener {
	/**
	 * Shared with the adapter so the click sees the current item list and activity.
	 */
	final ArtPickerAdapter adapter;
	
	ArtPickerClickListener(final ArtPickerAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(final View v) {
		// Get the index and the location of the original source
		final int position = (Integer)v.getTag();
		final String localPath = ((ArtworkImage)this.adapter.items.get(position)).getLocalPath();
		final File localFile = new File(localPath);
		
		// If the file exists, hand it over to the screen	
		if (localFile.exists())
		{
			ArtPickerActivity.saveArtwork(this.adapter.activity, localFile, localPath);
		}
	}
}
