/*
 * Reads and writes track star ratings (0 to 5) through a backend that refreshSource picks from the
 * settings' ratings system at the start of every getRating and setRating. "isyncr" binds to an
 * external rating service found by package name, or rewrites the setting to "mpp" when none is
 * installed; "mpp" uses the local stats content provider; any other value also writes the stats
 * provider but reads and writes the rating in the file's tag through AudioFileIO. While a bind is
 * pending, setRating queues updates that onServiceConnected replays. A one-entry cache of the last
 * track and rating answers repeated lookups and is cleared whenever the source changes.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.ratings.remote.RatingsHandler;
import com.ratings.remote.RatingsHandlerStub;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class RatingsServiceConnection implements ServiceConnection {
	private Context context;
	private RatingsHandler ratingsService;
	private boolean bound;
	private PlayerProSettings settings;
	private List<RatingUpdate> pendingRatings = new LinkedList<RatingUpdate>();
	private ContentResolver contentResolver;
	private boolean writeTags;
	private String ratingSource;
	private TrackKey lastTrack;
	private int lastRating;

	public RatingsServiceConnection(Context context, PlayerProSettings settings) {
		this.context = context;
		this.settings = settings;
	}
	
	/**
	 * Checks four packages in a fixed order and returns the rating service component of the first
	 * one installed, or null when none is.
	 */
	public static ComponentName findRatingService(Context context) {
		if (isPackageInstalled(context, "com.jrtstudio.iSyncrLite"))
			return new ComponentName("com.jrtstudio.iSyncrLite",
					"com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
		if (isPackageInstalled(context, "com.jrtstudio.iSyncr"))
			return new ComponentName("com.jrtstudio.iSyncr",
					"com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
		if (isPackageInstalled(context, "com.jrtstudio.iSyncr4MacLite"))
			return new ComponentName("com.jrtstudio.iSyncr4MacLite",
					"com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
		if (isPackageInstalled(context, "com.jrtstudio.iSyncr4Mac"))
			return new ComponentName("com.jrtstudio.iSyncr4Mac",
					"com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
		return null;
	}
	
	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			// A package counts only if it declares at least one activity; any exception, including
			// a null activities array, returns false.
			return info.activities.length > 0;
		} catch (Exception e) {
			return false;
		}
	}
	

	/**
	 * Returns the star count, or -1 when no backend is ready, the path is null or the read fails;
	 * failures leave the cache untouched.
	 */
	public final synchronized int getRating(TrackKey track) {
		refreshSource();
		int rating;
		// The cache check comes after refreshSource so a source change, which nulls lastTrack, can
		// never return a rating from the old backend.
		if (track.equals(lastTrack))
			return lastRating;
		if (ratingsService != null) {
			try {
				rating = ratingsService.getRating(track.title, track.artist, track.album);
				lastTrack = track;
				lastRating = rating;
				return rating;
			} catch (Exception e) {
				Log.e("RatingsService", "Failed to retrieve rating for: title=" + track.title + ", artist=" + track.artist
						+ ", album=" + track.album, e);
				return -1;
			}
		}
		// The resolver is null only while the "isyncr" source is chosen and the service has not
		// connected yet.
		if (contentResolver == null)
			return -1;
		if (track.path == null) {
			Log.e("RatingsService", "Data in getRating() is null");
			return -1;
		}
		if (!writeTags) {
			// Use the local stats database
			Cursor cursor = contentResolver.query(MusicStatsUris.EXTERNAL_URI,
					new String[] { "rating" }, "data=?",
					new String[] { track.path }, null);
			int sqlrating = 0;
			// A track with no stats row reads as 0 stars.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				sqlrating = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			// Scales 0..255 back to stars with rounding: 200 gives 1000/255 = 3.92, so 4.
			rating = Math.round((5f * (float) sqlrating) / 255f);
			lastTrack = track;
			lastRating = rating;
			return rating;
		}
		// Read the rating from the file's tag using jaudiotagger
		try {
			AudioFile af = AudioFileIO.read(new File(track.path));
			rating = 0;
			if (af != null) {
				rating = MusicStatsHelper.getStarRating(af.getTag(), ratingSource);
			}
			lastTrack = track;
			lastRating = rating;
			return rating;
		} catch (Exception e) {
			Log.e("RatingsService", "Failed to read file: " + track.path, e);
			return -1;
		}
	}

	/**
	 * Does nothing unless a bind succeeded; afterwards ratingsService is null, so calls stop going
	 * to the remote service.
	 */
	public final void unbind() {
		if (bound) {
			context.unbindService(this);
			bound = false;
			ratingsService = null;
		}
	}
	
	/**
	 * The cache is updated even when the write fails or the update is dropped, so the next
	 * getRating for this track returns the requested value.
	 */
	public final synchronized void setRating(RatingUpdate update) {
		refreshSource();
		if (ratingsService != null) {
			try {
				ratingsService.setRating(update.title, update.artist, update.album, update.rating);
			} catch (Exception e) {
				Log.e("RatingsService", "Failed to set rating for: title=" + update.title + ", artist="
						+ update.artist + ", album=" + update.album, e);
			}
		} else if (contentResolver != null) {
			// Use the local stats database
			
			if (update.path == null) {
				Log.e("RatingsService", "Data in setRating() is null");
			} else {
				// Integer scale to 0 to 255: 3 stars becomes 765/5 = 153. This does not round trip
				// exactly through getRating's rounding, but it lands on the same star count.
				int sqlrating = update.rating * 255 / 5;
				ContentValues values = new ContentValues();
				values.put("rating", sqlrating);
				values.put("last_update", System.currentTimeMillis());
				// Updates the row for this path first; only when no row matched is a new one
				// inserted with zeroed counters.
				if (contentResolver.update(MusicStatsUris.EXTERNAL_URI, values, "data=?", 
						new String[] { update.path }) == 0) {
					values.put("data", update.path);
					values.put("play_count", 0);
					values.put("skip_count", 0);
					values.put("last_played", 0);
					contentResolver.insert(MusicStatsUris.EXTERNAL_URI, values);
				}
				
				if (writeTags) {
					// Write music meta data using jaudiotagger
					try {
						AudioFile af = AudioFileIO.read(new File(update.path));
						if (af != null) {
							MusicStatsHelper.setStarRating(af.getTagOrCreateAndSetDefault(), update.rating, ratingSource);
							af.commit();
						}
					} catch (Exception e) {
						Log.e("RatingsService", "Failed to write tag: " + update.path, e);
					}
				}
			}
		} else {
			// Queues only while a bind is in progress, capped at 100 entries; if binding failed
			// the update is dropped and only the cache changes.
			if (bound) {
				if (pendingRatings.size() < 100) {
					pendingRatings.add(update);
				} else {
					Log.e("RatingsService", "Too many rating requests queued");
				}
			}
		}
		lastTrack = new TrackKey(update.title, update.artist, update.album, update.path);
		lastRating = update.rating;
	}
	
	public final void refreshSource() {
		String source = settings.getRatingsSystem();
		// The backend is resolved again only when the setting differs from the last one applied;
		// onServiceDisconnected nulls ratingSource to force this.
		if (!source.equals(ratingSource)) {
			ComponentName ratingComponent = null;
			lastTrack = null;
			boolean isiSyncr = false;
			if ("isyncr".equals(source)) {
				ratingComponent = findRatingService(context);
				if (ratingComponent != null) {
					isiSyncr = true;
				} else {
					// The setting is rewritten for later calls; the next refreshSource sees "mpp"
					// as a change and resolves again.
					settings.setRatingsSystem("mpp");
					settings.applyChanges();
				}
			}
			if (isiSyncr) {
				Intent intent = new Intent();
				intent.setComponent(ratingComponent);
				try {
					// Binding with flags 0 does not create the service, so it is started first to
					// make sure it is running.
					context.startService(intent);
					bound = context.bindService(intent, this, 0);
				} catch (Exception e) {
					Log.e("RatingsService", "Failed to bind to iSyncr service: ", e);
					bound = false;
				}
				// With a null resolver, getRating and setRating fall through to queueing until
				// the service connects.
				contentResolver = null;
				writeTags = false;
			} else {
				unbind();
				contentResolver = context.getContentResolver();
				// Every source except "mpp" reaching this branch turns on tag reads and writes.
				writeTags = !("mpp".equals(source));
			}
			ratingSource = source;
		}
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Drains the queue in order; each entry is removed even when the remote call throws, so a
		// failed update is not retried.
		ratingsService = RatingsHandlerStub.asInterface(binder);
		if (pendingRatings.size() > 0) {
			Iterator<RatingUpdate> iter = pendingRatings.listIterator();
			while (iter.hasNext()) {
				RatingUpdate update = iter.next();
				try {
					ratingsService.setRating(update.title, update.artist, update.album, update.rating);
				} catch (Exception e2) {
				}
				iter.remove();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		unbind();
		// A null source makes the next refreshSource treat the setting as changed and bind again.
		ratingSource = null;
	}
}
