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

	boolean isShuffling () throws RemoteException;

	int getState () throws RemoteException;

	int getIndex () throws RemoteException;

	long seek (long pos) throws RemoteException;

	void setVolume (float vol) throws RemoteException;

	void setPan (float vol1, float vol2) throws RemoteException;

	void setRepeat (int repeat) throws RemoteException;

	void setRange (int start, int end) throws RemoteException;

	/**
	 * StreamServiceConnection passes a URI string here, then waits for the asyncopencomplete or
	 * playbackcomplete broadcast before calling play.
	 */
	void openFile (String path) throws RemoteException;

	void load (String path, boolean queue) throws RemoteException;

	void setShuffle (boolean shuffle) throws RemoteException;

	void enqueue (long[] ids, int action) throws RemoteException;

	boolean registerCallback (ServiceReadyCallback2 cb) throws RemoteException;

	int getRepeatMode () throws RemoteException;

	int swapItems (int from, int to) throws RemoteException;

	void setSpeed (float speed) throws RemoteException;

	void removeItem (int pos) throws RemoteException;

	void setMute (boolean mute) throws RemoteException;

	void insert (long[] ids, int pos) throws RemoteException;

	int indexOf (long id) throws RemoteException;

	boolean isBuffering () throws RemoteException;

	void setCrossfade (boolean crossfade) throws RemoteException;

	/**
	 * The duration is given in seconds.
	 */
	void setSleepTimer (int secs) throws RemoteException;

	void stop () throws RemoteException;

	void setReplayGain (boolean replaygain) throws RemoteException;

	void setBass (int bass) throws RemoteException;

	void rewind () throws RemoteException;

	void setGapless (boolean gapless) throws RemoteException;

	void setTreble (int treble) throws RemoteException;

	void play () throws RemoteException;

	void setLooping (boolean looping) throws RemoteException;

	void setPreamp (int preamp) throws RemoteException;

	void stopPlayback () throws RemoteException;

	void setScrobbling (boolean on) throws RemoteException;

	void setBalance (int balance) throws RemoteException;

	void skipToStart () throws RemoteException;

	void setPitch (int pitch) throws RemoteException;

	void resume () throws RemoteException;

	void setTempo (int tempo) throws RemoteException;

	int getAudioSession () throws RemoteException;

	void setAudioSession (int audioSession) throws RemoteException;

	long getDuration () throws RemoteException;

	/**
	 * Position in milliseconds, matching the value seek returns.
	 */
	long getPositionMs () throws RemoteException;

	String getTitle () throws RemoteException;

	String getArtist () throws RemoteException;

	long getAlbumId () throws RemoteException;

	String getAlbum () throws RemoteException;

	long getTrackId () throws RemoteException;

	long[] getQueue () throws RemoteException;

	String getPath () throws RemoteException;

	String getFileName () throws RemoteException;

	long getBookmark () throws RemoteException;

	void shuffleAll () throws RemoteException;

	int getSampleRate () throws RemoteException;

	int getBitrate () throws RemoteException;

	int getChannels () throws RemoteException;

	void reset () throws RemoteException;
}
