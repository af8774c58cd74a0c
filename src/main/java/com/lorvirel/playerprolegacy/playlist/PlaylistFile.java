package com.lorvirel.playerprolegacy.playlist;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A representation of a basic .m3u playlist file saved in /sdcard/PlayerPro/Playlists.
 */
public final class PlaylistFile
{
    /**
     * Holds PlaylistEntry objects in file order; findTrackIds relies on this order to keep the
     * result in playlist order.
     */
    private ArrayList mEntries = new ArrayList();

	/**
	 * Looks up the named playlist.
	 */
    public static PlaylistFile loadByName(String name)
    {
        // The path is fixed under external storage and the name gets ".m3u.ppo" appended, so
        // listNames output can be passed back here directly.
        File file = new File(new File(Environment.getExternalStorageDirectory(),
        	"/PlayerPro/Playlists"), name + ".m3u.ppo");
        return loadFile(file);
    }

	/**
	 * Loads a playlist from the m3u file.
	 */
    private static PlaylistFile loadFile(File file)
    {
        // A missing or unreadable file, or a bad duration, is logged and yields whatever entries
        // were read before the failure, possibly none; this never returns null.
        PlaylistFile playlist = new PlaylistFile();

        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(file));
            String line = null;
            String title = null;
            String durationStr = null;
            while ((line = br.readLine()) != null)
            {
				// Blank lines are skipped so they neither become entries nor clear a pending
				// title.
				if (line.trim().length() == 0)
				{
					continue;
				}

				// Comment lines only set title and duration for the next path line; a later EXTINF
				// before a path replaces the earlier one.
				if (line.startsWith("#"))
				{
					// This is a comment or an EXTINF line.
					if (line.toUpperCase().startsWith("#EXTINF"))
					{
						// For "#EXTINF:215,Artist - Song" the divider is 11, giving the title
						// "Artist - Song".
						int divider = line.indexOf(",", 0);
	        			if (divider != -1)
	        			{
	        				// The track title is everything following the length and ","
	        				title = line.substring(divider + 1);
	        			}
	        			int colon = line.indexOf(":", 0);
	        			// The colon must come before the comma, so a ':' inside the title is never
	        			// read as the duration start.
	        			if (colon != -1 && colon < divider)
	        			{
	        				// The track length is everything between the ":" and the title
	        				durationStr = line.substring(colon + 1, divider).trim();
	        			}
	        		}
				}
				else
				{
					// Separators are turned into the platform's own, so paths written on either
					// kind of system can be split and matched here.
					if ("/".equals(File.separator))
					{
						line = line.replaceAll("\\\\", "/");
					}
					else if ("\\".equals(File.separator))
					{
						line = line.replaceAll("/", "\\");
					}
					String filename = line;
					// The bare file name is kept so findTrackIds can match on name plus duration
					// when the full path differs.
					int delimeter = filename.lastIndexOf(File.separator);
					if (delimeter != -1)
					{
						filename = filename.substring(delimeter + 1);
					}
					// A path with no preceding EXTINF title uses the path itself as its title.
					if (title == null)
					{
						title = line;
					}
					// -1 marks an unknown length; it never equals a database length, so such
					// entries can only match by path.
					if (durationStr == null)
					{
						durationStr = "-1";
					}
				    // A non-numeric duration throws here and stops loading; the entries already
				    // added are kept.
				    playlist.addEntry(new PlaylistEntry(title, line, filename, Long.parseLong(durationStr)));
					
					// Reset so the metadata of one EXTINF line applies to exactly one path.
					title = null;
					durationStr = null;
				}
            }
        }
        catch (Exception e)
        {
            Log.e("Playlist", "Failed to load playlist: ", e);
        }
        finally
        {
        	try
        	{
        		if (br != null)
        		{
        			br.close();
        		}
        	}
        	catch (Exception e) { }
        }
        return playlist;
    }

	/**
	 * Exports all the given playlists to .m3u files in /sdcard/PlayerPro/Playlists, or
	 * all the playlists if none are provided.
	 */
    public static Integer exportPlaylists(Context context, String[] names, long[] ids,
    		boolean overwrite, ProgressListener listener)
    {
        // Write out a playlist file to
        // /sdcard/PlayerPro/Playlists/<playlist>.m3u.ppo
    	int modified = 0;
        // Without mounted storage nothing is written and 0 is returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.
        		getExternalStorageState()))
        {
            return Integer.valueOf(modified);
        }
        // A null names or ids array means export every playlist in the media store.
        if (names == null || ids == null)
        {
        	Cursor cursor = context.getContentResolver().query(
        			MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
        			new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME },
        			null, null, null);
            if (cursor != null)
            {
            	// Arrays are sized from the cursor count, so x can never run past them while
            	// iterating.
            	names = new String[cursor.getCount()];
            	ids = new long[names.length];
            	int x = 0;
            	while (cursor.moveToNext())
            	{
            		ids[x] = cursor.getLong(0);
            		names[x] = cursor.getString(1);
            		x++;
            	}
            	cursor.close();
            }
        }
        // Mismatched arrays are rejected, since names[x] and ids[x] must describe the same
        // playlist.
        if (names == null || ids == null || names.length != ids.length)
        {
            return Integer.valueOf(modified);
        }

        int len = names.length;
    	for (int x = 0; x < len; x++)
		{
    		// Null names are skipped, and progress is not reported for them.
    		if (names[x] == null)
    		{
    			continue;
    		}
    		long id = ids[x];

    		PlaylistFile playlist = new PlaylistFile();
    		String[] proj = new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
    				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION };
    		// Members are read in PLAY_ORDER so the file keeps the playlist's order.
    		Cursor cursor = context.getContentResolver().query(
    				MediaStore.Audio.Playlists.Members.getContentUri("external",
    						Long.valueOf(id).longValue()),
    						proj, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    		if (cursor != null)
    		{
    			String basepath = MusicUtils.getMusicRoot(context).getAbsolutePath();
    			while (cursor.moveToNext())
    			{
    				String path = cursor.getString(0);
    				if (path == null)
    				{
    					continue;
    				}
    				// Paths under the music root are written relative to it: root "/sdcard/Music"
    				// turns "/sdcard/Music/a/b.mp3" into "a/b.mp3". The +1 drops the separator.
    				if (path.startsWith(basepath))
    				{
    					// Change the path to a relative path.
    					path = path.substring(basepath.length() + 1);
    				}
    				String artist = cursor.getString(1);
    				String title = cursor.getString(2);
    				// Playlists display the length to the nearest second.
    				long length = cursor.getLong(3) / 1000;
    				String filename = path;

    				playlist.addEntry(new PlaylistEntry(artist + " - " + title, path, filename, length));
    			}
    			cursor.close();
    		}

    		// Write out the file
    		File playlistFile = new File(new File(Environment.getExternalStorageDirectory(),
    				"/PlayerPro/Playlists"), names[x] + ".m3u.ppo");
    		// Existing files are kept unless overwrite is set; only successful writes are counted.
    		if (overwrite || !playlistFile.exists())
    		{
    			if (playlist.saveToFile(playlistFile))
    			{
    				++modified;
    			}
    		}
    		// Progress is a percent of the names handled: the 3rd of 4 reports 75.
    		listener.onProgress(((x + 1) * 100) / len);
    	}
    	return Integer.valueOf(modified);
    }

	/**
	 * Appends an entry to the end of the playlist
	 */
	private void addEntry(PlaylistEntry entry)
	{
	    mEntries.add(entry);
	}

	/**
	 * Returns all names of available playlists.
	 */
    public static String[] listNames()
    {
    	// Returns null if the folder is missing or cannot be listed.
    	File folder = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
    	String list[] = folder.list(new PlaylistFileFilter());
    	if (list != null)
    	{
    		for (int x = 0; x < list.length; x++)
    		{
    			// The suffix is removed so each name can go straight back to loadByName.
    			int end = list[x].indexOf(".m3u.ppo");
    			if (end != -1)
    			{
    				list[x] = list[x].substring(0, end);
    			}
    		}
    	}
    	return list;
    }

	/**
	 * Writes the playlist to the given file in .m3u format.
	 */
	private boolean saveToFile(File file)
	{
	    // Writes the header, then for each entry an EXTINF line with duration in seconds and
	    // title, followed by the path line.
	    BufferedWriter bw = null;
	    try
	    {
			bw = new BufferedWriter(new FileWriter(file));
			bw.write("#EXTM3U");
			bw.newLine();

	    	for (int x = 0; x < mEntries.size(); x++)
	    	{
	    	    PlaylistEntry entry =
	    	    		(PlaylistEntry)mEntries.get(x);
				bw.write("#EXTINF:");
				bw.write(String.valueOf(entry.duration));
				bw.write(",");
				bw.write(entry.title);
				bw.newLine();
				bw.write(entry.path);
				bw.newLine();
	    	}
	    	// True only when every line was written; the finally block still flushes and closes.
	    	return true;
	    }
	    catch (IOException ioe)
	    {
	        Log.e("Playlist", "Failed to save playlist", ioe);
	    }
	    finally
	    {
	        if (bw != null)
	        {
	            try
	            {
	                bw.flush();
	                bw.close();
	            }
	            catch (IOException e)
	            {
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Returns an array that contains the media store IDs of the tracks
	 * whose path or name matches those in this playlist.
	 */
    public final long[] findTrackIds(Context context)
    {
        // With an empty playlist nothing is queried and an empty array comes back, as opposed to
        // null when the query fails.
        if (mEntries.size() == 0)
        {
            // return an empty array if the original
            // song list is empty
            return new long[0];
        }

        // Match the file paths from the database
        // against the playlist entries.
        Cursor cursor = MusicUtils.query(context,
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		new String[] { MediaStore.Audio.Media._ID,
        		MediaStore.Audio.Media.DATA,
        		MediaStore.Audio.Media.DURATION },
        		"is_music=1 OR is_podcast=1", null,
        		null);
        if (cursor == null)
        {
            return null;
        }

        // Each slot holds the media ID matched to that playlist position, or -1 while still
        // unmatched.
        long[] trackIds;
    	int numEntries = mEntries.size();
    	trackIds = new long[numEntries];
    	int matches = 0;

    	// For each track in the cursor, see if the path or name
    	// matches one of the remaining files in the list.
    	Arrays.fill(trackIds, -1);
    	while (cursor.moveToNext())
    	{
    		String filename = cursor.getString(1);
    		if (filename != null)
    		{
    			for (int x = 0; x < numEntries; x++)
    			{
    				// Filled slots are skipped, so each entry takes the first row that matches it,
    				// and each row fills at most one entry.
    				if (trackIds[x] != -1)
    				{
    					continue;
    				}
    				PlaylistEntry entry =
    					(PlaylistEntry)mEntries.get(x);
    				// Substring matching lets relative paths from exportPlaylists match absolute
    				// DATA paths.
    				if (filename.indexOf(entry.path) != -1)
    				{
    					// matches are indicated by setting the
    					// value at the appropriate index to the
    					// track's ID.
    					trackIds[x] = cursor.getLong(0);
    					matches++;
    					break;
    				}
    				else if (filename.endsWith(entry.fileName))
    				{
    					// Only allow a match on the filename if the
    					// length of the file matches this in the
    					// database.
    					long length = cursor.getLong(2) / 1000;
    					// Database durations are in milliseconds; dividing by 1000 gives the
    					// seconds used in the file, so 215400 ms matches 215.
    					if (entry.duration == length)
    					{
    						// matches are indicated by setting the
        					// value at the appropriate index to the
        					// track's ID.
        					trackIds[x] = cursor.getLong(0);
        					matches++;
        					break;
    					}
    				}
    			}
    		}
    		// Stops scanning once every entry has a track.
    		if (matches == numEntries)
    		{
    			break;
    		}
    	}
    	cursor.close();

		// Unmatched entries are dropped and the rest keep their order: {5,-1,9} becomes {5,9}.
		if (matches != numEntries)
		{
    	    // We need to cut out the unmatched pieces.
    	    long[] trackIdTemp = new long[matches];
    	    for (int x = 0, y = 0; x < numEntries; x++)
    	    {
    	        if (trackIds[x] != -1)
    	        {
        	        trackIdTemp[y++] = trackIds[x];
    	        }
    	    }
    	    trackIds = trackIdTemp;
	    }
	    return trackIds;
	}

	/**
	 * Returns the number of files in this playlist.
	 */
	public final int size()
	{
		return mEntries.size();
	}
}
