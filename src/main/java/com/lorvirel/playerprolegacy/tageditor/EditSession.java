/*
 * Bundles what one tag edit needs: the owning activity, the parsed audio file, two callbacks and
 * the save-progress controller, so they can be passed around as a single object.
 */
package com.lorvirel.playerprolegacy.tageditor;

import org.jaudiotagger.audio.AudioFile;

final class EditSession 
{
	final EditActivity activity;
	
	public AudioFile audioFile;
	public TagLoadCallback tagLoadCallback;
	public MetadataCallback metadataCallback;
	public ScanController saveProgress;
	
	public EditSession(EditActivity activity, AudioFile audioFile, 
			TagLoadCallback tagLoadCallback, MetadataCallback metadataCallback,
			ScanController saveProgress)
	{
		this.activity = activity;
		this.audioFile = audioFile;
		this.tagLoadCallback = tagLoadCallback;
		this.metadataCallback = metadataCallback;
		this.saveProgress = saveProgress;
	}
}
