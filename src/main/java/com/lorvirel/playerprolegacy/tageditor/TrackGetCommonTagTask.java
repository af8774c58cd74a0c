/*
 * Finds the tag values a group of tracks share, reading only the MediaStore, on a background
 * thread. Album, artist and year come from the tracks' audio rows and are kept only when every row
 * matches the first. Genre comes from the genres table and is kept only when a single genre is
 * linked. The callback receives a map from FieldKey to value, where a missing key means the tracks
 * differ. It receives null if a query threw.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;
import org.jaudiotagger.tag.FieldKey;

import java.util.HashMap;
import java.util.Map;

public final class TrackGetCommonTagTask extends AsyncTask 
{		
	private Context context;
	private long[] mediaIds;
	private ResultCallback callback;
	
	public TrackGetCommonTagTask(Context context, long[] mediaIds, ResultCallback callback)
	{
		this.context = context;
		this.mediaIds = mediaIds;
		this.callback = callback;
	}
	
	private Map readCommonTags()
	{
		String album = null;
		String artist = null;
		String year = null;
		
		// The flags start true so that a single row keeps all its values. Each flag turns false
		// for good at the first mismatch.
		boolean isAlbSamePrev = true;
		boolean isArtSamePrev = true;
		boolean isYearSamePrev = true;
		
		Map tagToValues = null;
		Cursor cursor = null;
		String value = null;
		
		try
		{	
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media._ID + " IN (");
			
			for (int i = 0; i < this.mediaIds.length; i += 1)
			{
				where.append(this.mediaIds[i]);
				
				if (i < this.mediaIds.length - 1)
				{
					where.append(",");
				}
			}
			
			where.append(")");
			
			cursor = MusicUtils.query(this.context, 
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					new String[]{MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.YEAR},
					where.toString(),
					null, null);
			
			if (cursor != null)
			{		
				if (cursor.moveToFirst())
				{
					album = cursor.getString(0);
					artist = cursor.getString(1);
					year = cursor.getString(2);
					
					// Stops reading rows once all three flags are false, since no later row can
					// turn them back to true.
					while (cursor.moveToNext() && (isAlbSamePrev || isArtSamePrev || isYearSamePrev))
					{
						if (isAlbSamePrev)
						{
							value = cursor.getString(0);
							// A null in a later row counts as a mismatch, even when the first row
							// was also null.
							isAlbSamePrev = value != null && value.equals(album);
						}
						
						if (isArtSamePrev)
						{
							value = cursor.getString(1);
							isArtSamePrev = value != null && value.equals(artist);
						}
						
						if (isYearSamePrev)
						{
							value = cursor.getString(2);
							isYearSamePrev = value != null && value.equals(year);
						}
					}
				}
				
				cursor.close();
			}
			
			tagToValues = new HashMap();
			
			if (isAlbSamePrev)
			{
				tagToValues.put(FieldKey.ALBUM, album);
			}
			
			if (isArtSamePrev)
			{
				// The "<unknown>" artist placeholder is passed on as an empty string.
				if (!"<unknown>".equals(artist))
				{
					tagToValues.put(FieldKey.ARTIST, artist);
				}
				else
				{
					tagToValues.put(FieldKey.ARTIST, "");
				}
			}
			
			if (isYearSamePrev)
			{
				tagToValues.put(FieldKey.YEAR, year);
			}
			
			where.delete(0, where.length());
			where.append(MediaStore.Audio.Genres._ID + " IN (SELECT DISTINCT " + 
					MediaStore.Audio.Genres.Members.GENRE_ID + 
					" FROM audio_genres_map WHERE " + 
					MediaStore.Audio.Genres.Members.AUDIO_ID + " IN (");
			
			for (int i = 0; i < this.mediaIds.length; i += 1)
			{
				where.append(mediaIds[i]);
				
				if (i < this.mediaIds.length - 1)
				{
					where.append(",");
				}
			}
			
			where.append("))");

			// Each genre linked to at least one of the tracks yields one row.
			cursor = MusicUtils.query(this.context,
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Audio.Genres.NAME},
					where.toString(),
					null, null);
			
			// A genre is only reported when all tracks share exactly one
			if (cursor != null)
			{
				// One row can also come back when only some tracks have that genre and the rest
				// have none.
				if (cursor.getCount() == 1)
				{
					cursor.moveToFirst();
					tagToValues.put(FieldKey.GENRE, cursor.getString(0));
				}
				
				cursor.close();
			}
		}
		catch (Exception ex)
		{
			Log.e("TagEditor", "TrackGetCommonTagTask: failed to read media tags", ex);
			// Any failure discards partial results, so the callback sees null rather than a
			// half-filled map.
			tagToValues = null;
		}
		
		return tagToValues;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) 
	{
		return this.readCommonTags();
	}
	
	@Override
	protected final void onPostExecute(Object values) 
	{
		callback.onResult((Map)values);
		super.onPostExecute(values);
	}
}
