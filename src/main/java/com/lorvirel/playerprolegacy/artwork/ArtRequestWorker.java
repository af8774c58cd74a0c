package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The worker thread takes incoming requests for artist art and reports back with the results when available.
 * This should never be run on the UI Thread or it will block until the request is complete.
 */
public final class ArtRequestWorker implements Runnable {
	/**
	 * Always -1 here, so run always takes the unsized lookup branch.
	 */
	private final int artSize;
	private final List pending;
	private final Handler handler;
	private final Context context;
	private final LinkedBlockingQueue queue;
	private final String threadName;
	private ArtRequest current;
	private Thread thread;
    /**
     * Volatile so stop on another thread is seen by the loop without locking.
     */
    private volatile boolean stopped = false;

    public ArtRequestWorker(Context context, String threadName, Handler handler)
    {
    	super();
    	this.artSize = -1;
    	this.stopped = false;
    	this.handler = handler;
    	this.context = context;
    	this.threadName = threadName;
		this.queue = new LinkedBlockingQueue();
		this.pending = new ArrayList();
    }
    
    /**
     * Synchronized and guarded so repeated calls start at most one thread.
     */
    public final synchronized void start()
    {
    	if (this.thread == null)
    	{
			this.thread = new Thread(this, this.threadName);
			this.thread.setPriority(Thread.MIN_PRIORITY);
			this.thread.start();
    	}
    }
    
    public final void enqueue(final ArtRequest request)
    {
    	// Add this piece of work to the queue
    	this.queue.add(request);
    }
    
    /**
     * The interrupt wakes the blocking take so the loop can see the stop flag.
     */
    public final synchronized void stop()
    {
    	if (this.thread != null)
    	{
		    this.stopped = true;
	    	this.thread.interrupt();
    	}
    }
    
    @Override
    public final void run()
    {
    	ArtRequest request = null;
    	while (!this.stopped)
    	{
    		// Grab as many pending requests as we can and throw away every request except the last one.
    		// Basically, this thread will only process the last request, all prior requests will be skipped.
    		if (request != null)
    		{
    			// The request taken at the end of the previous pass is put back so it competes
    			// with newer ones; only the newest survives.
    			this.pending.add(request);
    		}
    		this.queue.drainTo(this.pending);

    		// This is the image we will actually be working on. If we have more than one just pick the last one
    		final int size = this.pending.size();
    		if (size > 0)
    		{
    			request = (ArtRequest)this.pending.get(size - 1);
    			this.pending.clear();
    		}
    		final ArtRequest prev = this.current;
    		boolean process = false;
    		if (request != null)
    		{
    			// The same artist is skipped unless needsReload is set, so repeated requests for
    			// one artist do no work.
    			if (prev == null) process = true;
    			else if (request.needsReload || prev.artistId != request.artistId) process = true;
    		}
    		
    		// If all checks indicate we actually need to process this request, fire off another request to resolve the art request			
			if (process)
			{
				// Remove any prior messages
                this.handler.removeMessages(456788);

                // Fire off the request
				Bitmap artistArt = null;

                // Only look up art for a known artist
                if (request.artistId != -1L)
                {
                    // Load the asset and send it off to the handler
					if (this.artSize > 0) artistArt = ArtworkHelper.getArtistBitmap(request.artistId, request.artistName, ImageSize.LARGE, this.artSize, this.artSize);
					else artistArt = ArtworkHelper.getArtistBitmapUnsized(request.artistId, request.artistName, ImageSize.LARGE);
			    }	
				
                // Update the current request to reflect what we just processed
                this.current = request;
                final Message message = this.handler.obtainMessage(456788, artistArt); 
                this.handler.sendMessage(message);
			}

			// Dequeue using a blocking call, this will block until either an interrupt happens or something new shows up
			try {
				// If interrupted, request keeps its old value and is re-added on the next pass.
				request = (ArtRequest)this.queue.take();
			}
			catch (InterruptedException e) {
				// Just absorb this error, the while loop checks the stop flag
			}    		
    	}
	}
}
