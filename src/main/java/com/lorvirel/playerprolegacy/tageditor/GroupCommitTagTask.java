/*
 * Writes one set of tag values into many tracks on a background thread. Each media id is turned
 * into a file path by a MediaStore query. The file is read with jaudiotagger, each non-null field
 * is written, and the file is committed. Each id produces one progress update with the path, or
 * null on failure. The listener then receives the number of tracks committed. When a genre was
 * given, the committed rows are also removed from the MediaStore.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;
import com.lorvirel.playerprolegacy.MusicUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GroupCommitTagTask extends AsyncTask
{
	private Context context;
	private long[] ids;
	/**
	 * A null value leaves that field untouched in every file. A non-null value is written to each
	 * file.
	 */
	private String album;
	private String artist;
	private String albumArtist;
	private String genre;
	private String year;
	private String track;
	private String comment;
	private ArtworkUpdateListener listener;
	
	public GroupCommitTagTask(Context context, long[] ids, 
			String album, String artist, String albumArtist, String genre, 
			String year, String track, String comment, ArtworkUpdateListener callback)
	{
		this.context = context;
		this.ids = ids;
		this.album = album;
		this.artist = artist;
		this.albumArtist = albumArtist;
		this.genre = genre;
		this.year = year;
		this.track = track;
		this.comment = comment;
		this.listener = callback;
	}
	
	/**
	 * Returns how many tracks were committed. A failure on one track is logged and reported as a
	 * null progress item, and the loop then moves on, so one bad file does not stop the rest.
	 */
	private Integer commitTags()
	{
		String filename = null;
		AudioFile file = null;
		Tag tag = null;
		List mediastoreIds = new ArrayList();
		Cursor cur = null;
		
		for (int i = 0; i < ids.length; i += 1)
		{		
			try
			{
				cur = MusicUtils.query(this.context, 
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						new String[] {MediaStore.Audio.Media.DATA},
						"_id=" + ids[i], null, null);
				
				// Reset on each pass so that an id with no row does not reuse the path found for
				// the previous track.
				filename = null;
				
				if (cur != null)
				{
					if (cur.moveToFirst())
					{
						filename = cur.getString(0);
					}
					
					cur.close();
				}
				
				// An id with no MediaStore row counts as a failure. Null is published so that
				// progress still advances by one per id.
				if (filename == null)
				{
					this.publishProgress(new String[] {null});
					continue;
				}
				
				file = AudioFileIO.read(new File(filename));  
				// A file with no tag gets a default one, so the setField calls below always have a
				// tag to write to.
				tag = file.getTagOrCreateAndSetDefault();
				
				if (this.album != null) 
				{
					// Each field has its own try, so a value the format rejects is logged and the
					// remaining fields are still written.
					try 
					{ 
						tag.setField(FieldKey.ALBUM, this.album); 
					} 
					catch (Exception ex) 
					{
						Log.e("TagEditor.TrackCommitTagTask", "Failed to save album tag: ", ex);
					} 
				}
				
				if (this.artist != null) 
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
				
				if (this.albumArtist != null) 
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
				
				if (this.genre != null)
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
				
				if (this.year != null)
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
				
				if (this.track != null)
				{
					try
					{ 
						// An empty track number removes the field instead of writing an empty
						// value.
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
				
				if (this.comment != null)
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
								
				// The id is added to the list only after commit succeeds. A throw here skips both
				// the add and the path progress update.
				file.commit();
				mediastoreIds.add(this.ids[i]);
				
				this.publishProgress(new String[] {filename});
			}
			catch (Exception ex)
			{
				Log.e("TagEditor.GroupCommitTagTask", "Failed to save tags: " + filename, ex);
				this.publishProgress(new String[] {null});
			}
			catch (OutOfMemoryError oome)
			{
				// Running out of memory on one file is treated like any other per-track failure.
				Log.e("TagEditor.GroupCommitTagTask", "Failed to save tags: " + filename, oome);
				this.publishProgress(new String[] {null});
			}
		}
		
		// Delete the committed tracks from the media store when the genre was changed
		if (this.genre != null)
		{
			// Builds a selection such as _id IN (4,9,12) from the committed ids.
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media._ID + " IN (");
			
			for (int i = 0; i < mediastoreIds.size(); i += 1)
			{
				where.append(mediastoreIds.get(i));
				
				if (i < mediastoreIds.size() - 1)
				{
					where.append(",");
				}
			}
			
			where.append(")");
							
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					where.toString(),
					null);
		}
					
		return mediastoreIds.size();
	}
	
	@Override
	protected final Object doInBackground(Object[] args) 
	{
		return this.commitTags();		
	}
	
	@Override
	protected final void onPostExecute(Object mediastoreIds) 
	{
		// Runs on the UI thread and receives the Integer count returned by commitTags.
		this.listener.onComplete((Integer)mediastoreIds);
		super.onPostExecute(mediastoreIds);
	}
	
	@Override
	protected final void onProgressUpdate(Object[] filenames) 
	{
		// filenames is the one-element array passed to publishProgress, holding either a path or
		// null for a failed track.
		this.listener.onProgress((String[])filenames);
		super.onProgressUpdate((String[])filenames);
	}
}
