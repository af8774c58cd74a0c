/*
 * After a save, asks the platform media scanner to rescan the edited file and tells the activity
 * when to move on. onResult starts the scan on success and finishes the activity otherwise. A
 * completed scan of the same path brings handler message 1 forward. The cancelled flag makes a
 * completion count only once and ignores completions after cancel.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

final class TagMediaScanner
implements MediaScannerConnection.MediaScannerConnectionClient, ResultCallback, ScanController
{
	private EditActivity activity;
	private boolean cancelled;
	private String filePath;
	private MediaScannerConnection scanner;
	private String scannedPath;
	private int state;
	private int result;
	
	public TagMediaScanner(EditActivity activity, String filePath)
	{
		this.activity = activity;
		this.filePath = filePath;
		// State is 0 until the save result arrives and 1 once scanning begins. The result stays -1
		// until a save succeeds.
		this.state = 0;
		this.result = -1;
		this.cancelled = false;
	}
	
	@Override
	public final int getState()
	{
		return this.state;
	}
	
	@Override
	public final void setActivity(EditActivity activity)
	{
		this.activity = activity;
	}
	
	/*
	 * On a successful result, starts scanning the file; otherwise closes the activity.
	 */
	@Override
	public final void onResult(Object obj)
	{
		if (this.activity != null)
		{
			if ((obj != null) && ((Boolean)obj).booleanValue())
			{
				this.result = 1;
				this.state = 1;
				this.activity.showProgress(this.state, -1);
				
				// Message 1 is queued 4000 ms out, so the handler receives it even if no scan
				// completion ever arrives.
				Message msg = this.activity.messageHandler.obtainMessage(1);
				this.activity.messageHandler.sendMessageDelayed(msg, 4000);
				
				this.scanner = new MediaScannerConnection(this.activity, this);
				this.scanner.connect();
			}
			else
			{
				this.cancelled = true;
				this.activity.finish(false);
			}
		}
	}
	
	@Override
	public final int getLimit()
	{
		return -1;
	}
	
	@Override
	public final int getResult()
	{
		return this.result;
	}
	
	@Override
	public final String getScannedPath()
	{
		return this.scannedPath;
	}
	
	@Override
	public final void cancel()
	{
		this.cancelled = true;
		
		if (this.scanner != null)
		{
			this.scanner.disconnect();
		}
	}
	
	/*
	 * Called when the MediaScannerConnection is connected
	 */
	@Override
	public final void onMediaScannerConnected()
	{
		this.scanner.scanFile(this.filePath, null);
	}
	
	/*
	 * Called when a scan is completed
	 */
	@Override
	public final void onScanCompleted(String path, Uri uri)
	{
		// Only the first completion for the edited path counts. Setting cancelled stops any later
		// one from posting again.
		if (!this.cancelled && path.equals(this.filePath))
		{
			this.cancelled = true;
			this.scannedPath = path;
			
			if (this.activity != null)
			{
				Message msg = this.activity.messageHandler.obtainMessage(1);
				// The pending 4000 ms message is replaced by one due in 500 ms, so the handler
				// gets message 1 once, and sooner.
				this.activity.messageHandler.removeMessages(1);
				this.activity.messageHandler.sendMessageDelayed(msg, 500);
			}
		}
	}
}
