/*
 * Saves edits to one audio file that was already read, on a background thread. Each of nine fields
 * is compared with the value it had when loaded, and only changed fields are written. The file is
 * then committed once. If the genre changed from a non-empty original, the track's MediaStore row
 * is deleted afterwards. The callback gets true only when the commit and the steps around it
 * finished without a throw.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public final class TrackCommitTagTask extends AsyncTask
{
	private Context context;
	private AudioFile audioFile;
	private long mediaId;
	/**
	 * Each field arrives as an original/edited pair, and equal pairs are left alone. A null edited
	 * value makes its equals call throw, which ends the save with false.
	 */
	private String originalTitle;
	private String title;
	private String originalAlbum;
	private String album;
	private String originalArtist;
	private String artist;
	private String originalAlbumArtist;
	private String albumArtist;
	private String originalGenre;
	private String genre;
	private String originalYear;
	private String year;
	private String originalTrack;
	private String track;
	private String originalComment;
	private String comment;
	private String originalLyrics;
	private String lyrics;
	private ResultCallback callback;
	
	public TrackCommitTagTask(Context context, AudioFile audioFile, long mediaId,
			String originalTitle, String title, 
			String originalAlbum, String album,
			String originalArtist, String artist,
			String originalAlbumArtist, String albumArtist,
			String originalGenre, String genre,
			String originalYear, String year,
			String originalTrack, String track,
			String originalComment, String comment,
			String originalLyrics, String lyrics,
			ResultCallback callback)
	{
		this.context = context;
		this.audioFile = audioFile;
		this.mediaId = mediaId;
		this.originalTitle = originalTitle;
		this.title = title;
		this.originalAlbum = originalAlbum;
		this.album = album;
		this.originalArtist = originalArtist;
		this.artist = artist;
		this.originalAlbumArtist = originalAlbumArtist;
		this.albumArtist = albumArtist;
		this.originalGenre = originalGenre;
		this.genre = genre;
		this.originalYear = originalYear;
		this.year = year;
		this.originalTrack = originalTrack;
		this.track = track;
		this.originalComment = originalComment;
		this.comment = comment;
		this.originalLyrics = originalLyrics;
		this.lyrics = lyrics;
		this.callback = callback;
	}
	
	/**
	 * Returns false when anything outside the per-field tries throws, including commit or a null
	 * edited value. Failures inside a per-field try are only logged and do not change the result.
	 */
	private Boolean saveTags()
	{
		Boolean saved = false;
		
		try
		{
			// Uses the tag the file already carries; no tag is created here.
			Tag tag = this.audioFile.getTag();
			
			if (!this.title.equals(this.originalTitle))
			{
				try
				{
					// The per-field try blocks let one rejected value be logged while the
					// remaining fields are still written.
					tag.setField(FieldKey.TITLE, this.title);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save title tag: ", ex);
				}
			}
			
			if (!this.album.equals(this.originalAlbum))
			{
				try
				{
					tag.setField(FieldKey.ALBUM, this.album);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save album tag: ", ex);
				}
			}
			
			if (!this.artist.equals(this.originalArtist))
			{
				try
				{
					tag.setField(FieldKey.ARTIST, this.artist);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save artist tag: ", ex);
				}
			}
			
			if (!this.albumArtist.equals(this.originalAlbumArtist))
			{
				try
				{
					tag.setField(FieldKey.ALBUM_ARTIST, this.albumArtist);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save album artist tag: ", ex);
				}
			}
			
			if (!this.genre.equals(this.originalGenre))
			{
				try
				{
					tag.setField(FieldKey.GENRE, this.genre);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save genre tag: ", ex);
				}
			}
			
			if (!this.year.equals(this.originalYear))
			{				
				try
				{				
					tag.setField(FieldKey.YEAR, this.year);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save year tag: ", ex);
				}
			}
			
			if (!this.track.equals(this.originalTrack))
			{
				try
				{	
					// An edited track number of "" deletes the field. For example, original "3"
					// edited to "" removes TRACK rather than writing an empty string.
					if ("".equals(this.track))
					{
						tag.deleteField(FieldKey.TRACK);
					}
					else
					{
						tag.setField(FieldKey.TRACK, this.track);
					}
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save num tag: ", ex);
				}
			}
			
			if (!this.comment.equals(this.originalComment))
			{
				try
				{
					tag.setField(FieldKey.COMMENT, this.comment);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save comment tag: ", ex);
				}
			}
			
			if (!this.lyrics.equals(this.originalLyrics))
			{
				try
				{
					tag.setField(FieldKey.LYRICS, this.lyrics);
				}
				catch (Exception ex)
				{
					Log.e("TagEditor.TrackCommitTagTask", "Failed to save lyrics tag: ", ex);
				}
			}
			
			// A single commit writes all changed fields. It runs even when nothing changed.
			this.audioFile.commit();
			
			if (!this.genre.equals(this.originalGenre))
			{
				// A change from an empty original genre skips the delete. For example, "" to
				// "Jazz" keeps the row, while "Rock" to "Jazz" deletes the row whose _id is
				// mediaId.
				if (!"".equals(this.originalGenre))
				{
					ContentResolver resolver = this.context.getContentResolver();
					int deleted = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
							MediaStore.Audio.Media._ID + "=" + this.mediaId, null);
					// A single id should delete exactly one row. Any other count is logged, but
					// saved still becomes true.
					if (deleted != 1)
					{
						Log.e("TagEditor.TrackCommitTagTask", 
								"Failed to delete file from mediastore: " + this.audioFile.getFile().getAbsolutePath());
					}
				}
			}
			
			saved = true;
		}
		catch (Exception e)
		{
			Log.e("TagEditor.TrackCommitTagTask", "Failed to save tags: ", e);
		}
		catch (OutOfMemoryError ome)
		{
			// Running out of memory while saving also yields false instead of ending the task.
			Log.e("TagEditor.TrackCommitTagTask", "Failed to save tags: ", ome);
		}
		
		return saved;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) 
	{
		return this.saveTags();
	}
	
	@Override
	protected final void onPostExecute(Object saved) 
	{
		// Runs on the UI thread and receives the Boolean from saveTags.
		callback.onResult((Boolean)saved);
		super.onPostExecute(saved);
	}
}
