/*
 * Parses one audio file with jaudiotagger on a background thread and hands the AudioFile to the
 * callback on the UI thread. A read failure is logged, and the callback receives null instead.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;

public final class ReadTagFileTask extends AsyncTask 
{
	private Context context;
	private String path;
	private ResultCallback callback;
	
	public ReadTagFileTask(Context context, String path, ResultCallback callback)
	{
		this.context = context;
		this.path = path;
		this.callback = callback;
	}
	
	private AudioFile readTagFile()
	{
		AudioFile returnFile = null;
		
		try 
		{
			returnFile = AudioFileIO.read(new File(path));  
		} 	
		catch (Exception e) 
		{
		    Log.e("TagEditor", "Failed to read file: ", e);
		}
		
		// Stays null when reading throws, so the callback must handle a null result.
		return returnFile;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) 
	{
		return this.readTagFile();
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		this.callback.onResult((AudioFile)result);
		super.onPostExecute(result);
	}
}
