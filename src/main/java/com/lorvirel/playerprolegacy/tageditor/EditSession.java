package com.lorvirel.playerprolegacy.tageditor;

import org.jaudiotagger.audio.AudioFile;

/**
 * Holds the edit activity's loaded file, callbacks and running scan together; only the activity
 * reference is fixed after construction.
 */
final class EditSession 
{
	final EditActivity activity;
	
	public AudioFile audioFile;
	public TagLoadCallback settings;
	public MetadataCallback callbacks;
	public ScanController scanner;
	
	public EditSession(EditActivity activity, AudioFile audioFile, 
			TagLoadCallback settings, MetadataCallback callbacks, ScanController scanner)
	{
		this.activity = activity;
		this.audioFile = audioFile;
		this.settings = settings;
		this.callbacks = callbacks;
		this.scanner = scanner;
	}
}
