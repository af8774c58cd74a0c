/*
 * Puts two playback back ends behind one set of player calls. One is an external sound pack
 * service bound over a binder; the other is a local MediaPlayer used when the sound pack is
 * disabled or rejects the track. Transport calls choose the back end from soundPackEnabled and
 * useLocalPlayer, and most settings go only to the sound pack. Binding starts in the constructor.
 * onServiceConnected pushes current settings and runs any callback stored by deferUntilConnected,
 * and onServiceDisconnected falls back to the local player.
 */
package com.lorvirel.playerprolegacy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.equalizer.AudioEffects;
import com.lorvirel.playerprolegacy.equalizer.SoundEffectController;
import com.lorvirel.soundpack.SoundPackService;
import com.lorvirel.soundpack.SoundPackServiceStub;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

final class SoundPackConnection implements ServiceConnection
{
  /**
   * Channel factors stored by setStereoBalance and multiplied by volume when applied to the local
   * player.
   */
  private float leftVolume;
  final MediaPlaybackService service;
  /**
   * The listeners are created once in the constructor and attached to the local MediaPlayer after
   * each successful data-source setup.
   */
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnErrorListener errorListener;
  private float rightVolume;
  /**
   * Stored by deferUntilConnected; it is run once when the service connects and then cleared.
   */
  private ServiceReadyCallback pendingCallback;
  /**
   * Null until onServiceConnected and again after a disconnect. Reads in getSoundPackService and
   * isSoundPackReady, and both connection callbacks, hold the lock on this object.
   */
  private SoundPackService soundPackService;
  /**
   * Can only go from true to false, which happens when the service disconnects.
   */
  private boolean soundPackEnabled;
  /**
   * True once bindService has accepted the request, until release or a disconnect unbinds.
   */
  private boolean bound;
  private float volume;
  /**
   * Volatile, so a write from a listener or binder callback is seen by the threads that read it
   * through isPrepared.
   */
  volatile boolean prepared;
  /**
   * True when the current track plays on the local MediaPlayer. It is set for each track by
   * setDataSourceAt and prepareAsync.
   */
  private boolean useLocalPlayer;
  /**
   * Set when the local player finishes or markCompleted is called. seek and a new local data
   * source clear it, and start reads it.
   */
  volatile boolean completed;
  MediaPlayer mediaPlayer;

  public SoundPackConnection(MediaPlaybackService service, boolean soundPackEnabled)
  {
    this.service = service;
    this.completionListener = new CompletionListener(this);
    this.preparedListener = new ServicePreparedListener(this);
    this.errorListener = new AlbumInfoClient(this);
    this.soundPackEnabled = soundPackEnabled;
    // Flag 1 is Context.BIND_AUTO_CREATE. bound only records whether bindService accepted the
    // request; the binder itself arrives later in onServiceConnected.
    if (this.soundPackEnabled)
    {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName("com.lorvirel.playerpro.soundpack", "com.lorvirel.playerpro.soundpack.SoundPackService"));
      this.bound = service.bindService(intent, this, 1);
    }
    this.mediaPlayer = new MediaPlayer();
    // Wake mode 1 is PowerManager.PARTIAL_WAKE_LOCK, so the local player holds a CPU wake lock
    // while it plays.
    this.mediaPlayer.setWakeMode(service, 1);
    this.volume = 1.0F;
  }

/**
 * Both static helpers store a flag and return the value they stored: true here and false in
 * clearPrepared.
 */
static boolean markCompleted(SoundPackConnection connection)
{
  connection.completed = true;
  return true;
}

static boolean clearPrepared(SoundPackConnection connection)
{
  connection.prepared = false;
  return false;
}

  // Returns -1 when the sound pack service is unavailable or fails
  public final long seek(long position)
  {
          long result = -1L;
      // On the remote path the sound pack's own return value is passed back. The local path
      // returns the requested position and clears completed, so a later start plays instead of
      // re-reporting the end of the track.
      if ((this.soundPackEnabled) && (!this.useLocalPlayer))
      {
          if (this.soundPackService != null)
          {
              try
              {
                  result = this.soundPackService.seekTo(position);
              }
              catch (Exception e)
              {
                  result = -1L;
              }
              return result;
          }
          Log.e("MediaPlaybackService", "seek(long whereto): Sound pack service is null");
      }
      else
      {
          // MediaPlayer.seekTo takes an int, and the cast keeps only the low 32 bits of the
          // position.
          this.mediaPlayer.seekTo((int)position);
          this.completed = false;
          result = position;
      }
      return result;
  }

public final void setVolume(float volume)
{
  this.volume = volume;
  // The local player gets the balance-weighted volume: volume 0.5 with left 1.0 and right 0.8
  // gives 0.5 and 0.4. The sound pack gets the raw volume and receives balance separately through
  // setBalance.
  this.mediaPlayer.setVolume(this.leftVolume * volume, volume * this.rightVolume);
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        // Remote failures are swallowed silently here and in most methods below, so a failing
        // binder call leaves the setting unapplied without a log.
        this.soundPackService.setVolume(volume);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setVolume(float vol): Sound pack service is null");
  }
}

public final void setStereoBalance(float left, float right)
{
  this.leftVolume = left;
  this.rightVolume = right;
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setBalance(left, right);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setStereoBalance(): Sound pack service is null");
  }
  // Re-applying the stored volume pushes the new balance to the local player, even while the sound
  // pack is in use.
  setVolume(this.volume);
}

public final void setAudioBuffer(int size)
{
  // Unlike the transport calls, setters like this check only soundPackEnabled, so they reach the
  // sound pack even while the current track plays locally.
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setAudioBuffer(size);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setAudioBuffer(): Sound pack service is null");
  }
}

public final void prepareAsync(String path)
{
  // Always uses the local player with the prepared listener attached. Unlike setDataSourceAt, it
  // returns before preparation finishes.
  this.useLocalPlayer = true;
  try
  {
    this.mediaPlayer.reset();
    this.mediaPlayer.setDataSource(path);
    // Stream type 3 is AudioManager.STREAM_MUSIC.
    this.mediaPlayer.setAudioStreamType(3);
    this.mediaPlayer.setOnPreparedListener(this.preparedListener);
    this.mediaPlayer.prepareAsync();
  }
  catch (Exception e)
  {
    this.prepared = false;
    return;
  }
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    // prepared is set once the asynchronous prepare has been queued, and the prepared listener is
    // called when it completes. A failure to reset, set the source or start preparing skips the
    // listeners and leaves prepared false.
    this.prepared = true;
}

            public final void setDataSourceAt(String path, long position)
            {
                    // Starts out assuming local playback and switches to the sound pack only if it
                    // accepts the path at the given position. A false return, an exception or a
                    // missing binder leaves the local player in charge.
                    this.useLocalPlayer = true;
                    if (this.soundPackEnabled) {
                        if (this.soundPackService != null) {
                            try {
                                this.prepared = this.soundPackService.setDataSource(path, position);
                                this.useLocalPlayer = (!this.prepared);
                            } catch (Exception e) {
                                this.prepared = false;
                            }
                        } else {
                            this.prepared = false;
                            Log.e("MediaPlaybackService", "setDataSource(): Sound pack service is null");
                        }
                    }
                    // The local path does not use position; the player is prepared from the start
                    // of the file.
                    if (this.useLocalPlayer) {
                        try {
                            this.mediaPlayer.reset();
                            // prepareAsync installs a prepared listener on the same player, so it
                            // is cleared here because this path prepares synchronously with
                            // prepare().
                            this.mediaPlayer.setOnPreparedListener(null);

                            if (path.startsWith("content://")) {
                                this.mediaPlayer.setDataSource(service, Uri.parse(path));
                            } else {
                                this.mediaPlayer.setDataSource(path);
                            }

                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // The shared reverb effect, when one exists, is attached to each newly
                            // set-up local player before prepare.
                            SoundEffectController audioEffects = AudioEffects.getReverb();
                            if (audioEffects != null) {
                                audioEffects.attachToPlayer(mediaPlayer);
                            }

                            mediaPlayer.prepare();
                        } catch (IOException | IllegalArgumentException ex) {
                            this.prepared = false;
                            return;
                        }

            	      this.mediaPlayer.setOnCompletionListener(completionListener);
                      mediaPlayer.setOnErrorListener(errorListener);
            	      this.prepared = true;
            	      // A newly prepared track clears completed, so start plays it instead of
            	      // posting the completion message.
            	      this.completed = false;
                    }
            }

public final void stop(boolean enable)
{
  // prepared is cleared whichever back end is stopped, and the playback monitor is stopped in both
  // cases.
  this.prepared = false;
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.stop(enable);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "stop(): Sound pack service is null");
  }
  else
  {
    // reset returns the local player to its idle state, so a data source must be set again before
    // it can play.
    this.mediaPlayer.reset();
  }

  this.service.playbackMonitor.stop();
}


public final boolean isSoundPackReady()
{
  boolean ready = true;
  // With the sound pack disabled there is nothing to wait for, so the result is true. Otherwise it
  // is true only once the service is both bound and connected.
  if (this.soundPackEnabled)
  {
    synchronized (this)
    {
      if ((!this.bound) || (this.soundPackService == null))
        ready = false;
    }
  }
  return ready;
}

// Stores the callback to run once the service connects; returns false if not waiting for a connection
public final boolean deferUntilConnected(ServiceReadyCallback callback)
{
      boolean deferred = false;
      if (this.soundPackEnabled)
      {
        synchronized (this)
        {
          // The callback is stored only between a successful bind and onServiceConnected. A failed
          // bind or an existing connection returns false without storing it, and a second call in
          // that window replaces the first callback.
          if ((this.bound) && (this.soundPackService == null))
          {
            this.pendingCallback = callback;
            deferred = true;
          }
        }
      }
      return deferred;
}

public final SoundPackService getSoundPackService()
{
  SoundPackService current;
  // The read holds the same lock as the connect and disconnect callbacks, so callers never see the
  // binder while onServiceConnected is still pushing settings.
  synchronized (this)
  {
    current = this.soundPackService;
  }

  return current;
}

public final void setReplayGainDefault(float gain)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainDefault(gain);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainDefault(): Sound pack service is null");
  }
}

public final void setReplayGainMode(int mode)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainMode(mode);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainMode(): Sound pack service is null");
  }
}

public final void setLimiter(boolean enabled)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setLimiter(enabled);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setLimiter(): Sound pack service is null");
  }
}

public final void setReplayGainPreamp(float preamp)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainPreamp(preamp);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainPreamp(): Sound pack service is null");
  }
}

public final void setAutoCrossfadeTime(int ms)
{
  // onServiceConnected passes -1 here when auto crossfade is off.
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setAutoCrossfadeTime(ms);
      }
      catch (Exception e)
      {
        Log.e("MediaPlaybackService", "Failed to setAutoCrossfadeTime: ", e);
      }
    else
      Log.e("MediaPlaybackService", "setAutoCrossfadeTime(): Sound pack service is null");
  }
}

public final void setReplayGainActive(boolean enabled)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainActive(enabled);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainActive(): Sound pack service is null");
  }
}

public final boolean isPrepared()
{
  return this.prepared;
}

public final void start()
{
  // There are three cases. Remote tracks are started on the sound pack. A locally completed track
  // is not restarted; message 1 with TRUE is posted to the player handler instead. Otherwise the
  // local MediaPlayer starts.
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.start();
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "start(): Sound pack service is null");
  }
  else if (this.completed)
  {
    Message message = this.service.playerHandler.obtainMessage(1);
    message.obj = Boolean.TRUE;
    this.service.playerHandler.sendMessage(message);
  }
  else
  {
    this.mediaPlayer.start();
  }
  // The playback monitor starts only when AVRCP support is enabled in settings, while stop and
  // pause always stop it.
  if (this.service.settings.isAvrcpSupported())
    this.service.playbackMonitor.start();
}

public final void setManualCrossfadeTime(int ms)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setManualCrossfadeTime(ms);
      }
      catch (Exception e)
      {
        Log.e("MediaPlaybackService", "Failed to setManualCrossfadeTime: ", e);
      }
    else
      Log.e("MediaPlaybackService", "setManualCrossfadeTime(): Sound pack service is null");
  }
}

public final void setReplayGainClipping(boolean enabled)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainClipping(enabled);
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainClipping(): Sound pack service is null");
  }
}

public final void release()
{
  // stop runs first, which halts the back end and the monitor. Then the remote player is released
  // and the service unbound, and finally the local MediaPlayer is released.
  stop(true);
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.release();
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "release(): Sound pack service is null");
    // bound is cleared before unbindService, so a second release does not unbind again.
    if (this.bound)
    {
      this.bound = false;
      this.service.unbindService(this);
    }
  }
  this.mediaPlayer.release();
}

public final void setGapless(boolean enabled)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setGapless(enabled);
      }
      catch (Exception e)
      {
        Log.e("MediaPlaybackService", "Failed to setGapless(): ", e);
      }
    else
      Log.e("MediaPlaybackService", "setGapless(): Sound pack service is null");
  }
}

public final void setPriority(int priority)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setPriority(priority);
      }
      catch (Exception e)
      {
        Log.e("MediaPlaybackService", "Failed to setPriority(): ", e);
      }
    else
      Log.e("MediaPlaybackService", "setPriority(): Sound pack service is null");
  }
}

public final void pause()
{
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.pause();
      }
      catch (Exception e)
      {
      }
    else
      Log.e("MediaPlaybackService", "pause(): Sound pack service is null");
  }
  else
  {
    this.mediaPlayer.pause();
  }
 this.service.playbackMonitor.stop();
}

public final long getDuration()
{
    long result = -1L;
    // -1 means the sound pack was unreachable or threw. The local path returns
    // MediaPlayer.getDuration widened from int.
    if ((this.soundPackEnabled) && (!this.useLocalPlayer))
    {
        if (this.soundPackService != null)
            try
            {
                result = this.soundPackService.getDuration();
            }
            catch (Exception e)
            {
            }
        else
            Log.e("MediaPlaybackService", "duration(): Sound pack service is null");
    }
    else
        result = this.mediaPlayer.getDuration();
    return result;
}

public final long getPosition()
{
    long result = -1L;
    // Same rules as getDuration: -1 on a remote failure, and MediaPlayer.getCurrentPosition for
    // local playback.
    if ((this.soundPackEnabled) && (!this.useLocalPlayer))
    {
        if (this.soundPackService != null)
            try
            {
                result = this.soundPackService.getPosition();
            }
            catch (Exception e)
            {
            }
        else
            Log.e("MediaPlaybackService", "position(): Sound pack service is null");
    }
    else
        result = this.mediaPlayer.getCurrentPosition();
    return result;
}

public final int getAudioSessionId()
{
  // The session id getter is looked up reflectively by the service. When it is null, 0 is
  // returned, as it is after an IllegalAccessException.
  if (MediaPlaybackService.getAudioSessionIdMethod != null)
  {
        try
        {
            int id = ((Integer)MediaPlaybackService.getAudioSessionIdMethod.invoke(this.mediaPlayer, null)).intValue();
            return id;
        }
        catch (InvocationTargetException e)
        {
            // An unchecked exception or Error thrown by the getter itself is rethrown unwrapped;
            // anything else is wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if ((cause instanceof RuntimeException))
                throw ((RuntimeException)cause);
            if ((cause instanceof Error))
                throw ((Error)cause);
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            Log.e("MediaPlaybackService", "Unexpected error while getting session id: ", e);
        }
  }
  return 0;
}

@Override
public final void onServiceConnected(ComponentName name, IBinder binder)
{
  synchronized (this)
  {
    // The whole setup, including the pending callback, runs while holding the lock, so readers of
    // the binder wait until the settings below have been sent.
    this.soundPackService = SoundPackServiceStub.asInterface(binder);
    try
    {
      // After registration, the sound pack's state changes reach the player handler through
      // SoundPackCallback.
      this.soundPackService.registerListener(new SoundPackCallback(this));
      this.soundPackService.setPriority(this.service.settings.getDspAudioPriority());
      this.soundPackService.setAudioBuffer(this.service.settings.getDspAudioBufferSize());
      boolean shuffleOnly = this.service.settings.isAutoCrossfadeShuffle();
      // Sends -1 when auto crossfade is off, or when it is limited to shuffle and shuffle mode is
      // 0. With auto crossfade on and limited to shuffle, mode 0 gives -1 and mode 2 gives the
      // configured time.
      if ((!this.service.settings.isAutoCrossfade()) || ((shuffleOnly) && ((!shuffleOnly) || (this.service.shuffleMode == 0))))
        this.soundPackService.setAutoCrossfadeTime(-1);
      else
        this.soundPackService.setAutoCrossfadeTime(this.service.settings.getAutoCrossfadeTime());
      if (this.service.settings.isManualCrossfade())
        this.soundPackService.setManualCrossfadeTime(this.service.settings.getManualCrossfadeTime());
      else
        this.soundPackService.setManualCrossfadeTime(-1);
      this.soundPackService.setGapless(this.service.settings.isGaplessUsed());
      this.soundPackService.setReplayGain(this.service.settings.isReplayGainEnabled(), this.service.settings.getReplayGainSourceIndex(), this.service.settings.isReplayGainClipping(), this.service.settings.getReplayGainPreamp(), this.service.settings.getReplayGainDg());
      this.soundPackService.setLimiter(this.service.settings.isLimiterUsed());
    }
    catch (RemoteException e)
    {
      // A RemoteException part way through leaves the remaining settings unsent. The binder stays
      // set and the pending callback still runs.
      Log.e("MediaPlaybackService", "Failed to init service: ", e);
    }

  if (pendingCallback != null)
  {
      pendingCallback.onServiceReady();
      pendingCallback = null;
  }
}
}

@Override
public final void onServiceDisconnected(ComponentName name)
{
  Log.e("MediaPlaybackService", "Disconnected from sound pack service !");
  synchronized (this)
  {
    // soundPackEnabled is cleared, so every later transport call takes the MediaPlayer path and
    // every setter does nothing. prepared is cleared so the current track counts as not ready.
    this.bound = false;
    this.service.unbindService(this);
    this.soundPackEnabled = false;
    this.soundPackService = null;
    this.prepared = false;
  }
  // Audio effects are released, a long toast (duration 1 is Toast.LENGTH_LONG) reports the
  // failure, and message 3 is posted to the player handler.
  AudioEffects.release();
 Toast.makeText(this.service, R.string.audio_effects_sp_failed, 1).show();
  this.service.playerHandler.sendMessage(this.service.playerHandler.obtainMessage(3));
   
}

}
