package com.lorvirel.playerprolegacy;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the playback service. Every call can throw RemoteException when the remote
 * side fails, so callers must handle it.
 */
public interface IMediaPlaybackService extends IInterface {
	void next() throws RemoteException;
	void previous() throws RemoteException;
	void pause () throws RemoteException;

	boolean isPlaying () throws RemoteException;

	/**
	 * True when the shuffle mode is not off.
	 */
	boolean isShuffling () throws RemoteException;

	/**
	 * True when the repeat mode is not off.
	 */
	boolean isRepeating () throws RemoteException;

	int getQueuePosition () throws RemoteException;

	int getQueueSize () throws RemoteException;

	long seek (long pos) throws RemoteException;

	/**
	 * Replay-gain default gain (rg_dg).
	 */
	void setVolume (float vol) throws RemoteException;

	/**
	 * Replay-gain preamp (rg_preamp).
	 */
	void setVolumeLevel (float vol) throws RemoteException;

	/**
	 * Levels of the left and right channel, 0..1 each (audio_balance_left, audio_balance_right).
	 */
	void setPan (float vol1, float vol2) throws RemoteException;

	/**
	 * StreamServiceConnection passes a URI string here, then waits for the asyncopencomplete or
	 * playbackcomplete broadcast before calling play.
	 */
	void openFile (String path) throws RemoteException;

	/**
	 * Opens one file as the whole queue; async prepares it in the background as openFile(String).
	 */
	void openFile (String path, boolean async) throws RemoteException;

	/**
	 * Replaces the queue by the list and moves to position; -1 keeps the position if the list is the
	 * current queue, else starts at the first track (or a random one when shuffling).
	 */
	void open (long[] list, int position) throws RemoteException;

	/**
	 * Adds the list to the queue: action 1 (NOW) plays it at once, 2 (NEXT) after the current track,
	 * 3 (LAST) at the end.
	 */
	void enqueue (long[] ids, int action) throws RemoteException;

	/**
	 * Removes every occurrence of the track from the queue; returns how many were removed.
	 */
	int removeTrack (long id) throws RemoteException;

	void clearQueue () throws RemoteException;

	long[] getQueue () throws RemoteException;

	boolean registerCallback (IServiceReadyCallback cb) throws RemoteException;

	/**
	 * 0 off, 1 normal, 2 party shuffle.
	 */
	int getShuffleMode () throws RemoteException;

	void setShuffleMode (int mode) throws RemoteException;

	/**
	 * 0 off, 1 current track, 2 all.
	 */
	int getRepeatMode () throws RemoteException;

	void setRepeatMode (int mode) throws RemoteException;

	void stop () throws RemoteException;

	void play () throws RemoteException;

	long getDuration () throws RemoteException;

	/**
	 * Position in milliseconds, matching the value seek returns.
	 */
	long getPositionMs () throws RemoteException;

	String getTrackName () throws RemoteException;

	/**
	 * Title to show when the track has none: the file name, or the stream's address.
	 */
	String getDisplayTitle () throws RemoteException;

	String getArtistName () throws RemoteException;

	String getAlbumName () throws RemoteException;

	String getAlbumArtistName () throws RemoteException;

	long getAlbumId () throws RemoteException;

	long getArtistId () throws RemoteException;

	long getAudioId () throws RemoteException;

	String getPath () throws RemoteException;

	/**
	 * Rating of the current track, 0..5.
	 */
	int getRating () throws RemoteException;

	void setRating (int rating) throws RemoteException;

	void setSleepTimerEnabled (boolean enabled) throws RemoteException;

	/**
	 * Auto crossfade time in ms, -1 for off.
	 */
	void setAutoCrossfadeTime (int ms) throws RemoteException;

	/**
	 * Manual crossfade time in ms, -1 for off.
	 */
	void setManualCrossfadeTime (int ms) throws RemoteException;

	void setAudioBufferSize (int size) throws RemoteException;

	void setAudioPriority (int priority) throws RemoteException;

	void setReplayGainSource (int source) throws RemoteException;

	/**
	 * Limiter on or off (use_limiter).
	 */
	void setEnabled (boolean enabled) throws RemoteException;

	/**
	 * Replay gain on or off (rg).
	 */
	void setFlag (boolean enabled) throws RemoteException;

	/**
	 * Gapless playback on or off (use_gapless).
	 */
	void setOption (boolean enabled) throws RemoteException;

	/**
	 * Replay-gain clipping prevention on or off (rg_clipping).
	 */
	void setToggle (boolean enabled) throws RemoteException;

	/**
	 * Shake gestures on or off (use_shake).
	 */
	void setPlayerOption (boolean enabled) throws RemoteException;

	/**
	 * Pause when the phone lies face down (shake_pause_upsidedown).
	 */
	void setPlayerSwitch (boolean enabled) throws RemoteException;

	void setShakeSensitivity (int sensitivity) throws RemoteException;

	boolean hasEqualizer () throws RemoteException;

	boolean hasEffectsPanel () throws RemoteException;

	void enableLockscreen () throws RemoteException;

	void disableLockscreen () throws RemoteException;

	void updateLockscreen () throws RemoteException;

	void enableHeadset () throws RemoteException;

	void disableHeadset () throws RemoteException;

	void updateHeadset () throws RemoteException;

	/**
	 * Android lock-screen controls (lockscreen_android) on.
	 */
	void enableService () throws RemoteException;

	void disableService () throws RemoteException;
}
