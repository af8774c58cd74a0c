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

/**
 * Routes playback to the bound sound pack service or to a local MediaPlayer; useLocalPlayer
 * chooses between them per track.
 */
final class SoundPackConnection implements ServiceConnection
{
  private float leftVolume;
  final MediaPlaybackService service;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnPreparedListener preparedListener;
  MediaPlayer.OnErrorListener errorListener;
  private float rightVolume;
  private ServiceReadyCallback pendingCallback;
  private SoundPackService soundPackService;
  private boolean soundPackEnabled;
  private boolean bound;
  private float volume;
  volatile boolean prepared;
  private boolean useLocalPlayer;
  volatile boolean completed;
  MediaPlayer mediaPlayer;

  public SoundPackConnection(MediaPlaybackService paramMediaPlaybackService, boolean paramBoolean)
  {
    this.service = paramMediaPlaybackService;
    this.completionListener = new CompletionListener(this);
    this.preparedListener = new ServicePreparedListener(this);
    // The error listener is an AlbumInfoClient given this connection.
    this.errorListener = new AlbumInfoClient(this);
    this.soundPackEnabled = paramBoolean;
    if (this.soundPackEnabled)
    {
      Intent localIntent = new Intent();
      localIntent.setComponent(new ComponentName("com.lorvirel.playerpro.soundpack", "com.lorvirel.playerpro.soundpack.SoundPackService"));
      // bound records only whether bindService succeeded; soundPackService stays null until
      // onServiceConnected runs.
      this.bound = paramMediaPlaybackService.bindService(localIntent, this, 1);
    }
    this.mediaPlayer = new MediaPlayer();
    // Wake mode 1 keeps the CPU awake while the local player is playing.
    this.mediaPlayer.setWakeMode(paramMediaPlaybackService, 1);
    this.volume = 1.0F;
  }

/**
 * Sets completed and always returns true.
 */
static boolean markCompleted(SoundPackConnection paramSoundPackConnection)
{
  paramSoundPackConnection.completed = true;
  return true;
}

/**
 * Clears prepared and always returns false.
 */
static boolean clearPrepared(SoundPackConnection paramSoundPackConnection)
{
  paramSoundPackConnection.prepared = false;
  return false;
}

  // Returns -1 when the sound pack service is unavailable or fails
  public final long seek2(long paramLong)
  {
          // On the sound pack path, -1 also results when the service is null; the local path
          // returns the requested position.
          long l = -1L;
      if ((this.soundPackEnabled) && (!this.useLocalPlayer))
      {
          if (this.soundPackService != null)
          {
              try
              {
                  l = this.soundPackService.seekTo(paramLong);
              }
              catch (Exception localException4)
              {
                  l = -1L;
              }
              return l;
          }
          Log.e("MediaPlaybackService", "seek(long whereto): Sound pack service is null");
      }
      else
      {
          // Position is cast to int milliseconds, so values above Integer.MAX_VALUE wrap. Clearing
          // completed lets start() resume instead of advancing.
          this.mediaPlayer.seekTo((int)paramLong);
          this.completed = false;
          l = paramLong;
      }
      return l;
  }

public final void setVolume(float paramFloat)
{
  this.volume = paramFloat;
  // Effective local gain is the channel balance times volume, for example left 0.5 with volume 0.8
  // gives 0.4.
  this.mediaPlayer.setVolume(this.leftVolume * paramFloat, paramFloat * this.rightVolume);
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setVolume(paramFloat);
      }
      catch (Exception localException3)
      {
      }
    else
      Log.e("MediaPlaybackService", "setVolume(float vol): Sound pack service is null");
  }
}

public final void setStereoBalance(float paramFloat1, float paramFloat2)
{
  this.leftVolume = paramFloat1;
  this.rightVolume = paramFloat2;
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setBalance(paramFloat1, paramFloat2);
      }
      catch (Exception localException2)
      {
      }
    else
      Log.e("MediaPlaybackService", "setStereoBalance(): Sound pack service is null");
  }
  // Reapplies the stored volume so the new balance reaches the local player.
  setVolume(this.volume);
}

public final void setAudioBuffer(int paramInt)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setAudioBuffer(paramInt);
      }
      catch (Exception localException3)
      {
      }
    else
      Log.e("MediaPlaybackService", "setAudioBuffer(): Sound pack service is null");
  }
}

public final void prepareAsync(String paramString)
{
  // Asynchronous preparation always uses the local player.
  this.useLocalPlayer = true;
  try
  {
    this.mediaPlayer.reset();
    this.mediaPlayer.setDataSource(paramString);
    this.mediaPlayer.setAudioStreamType(3);
    this.mediaPlayer.setOnPreparedListener(this.preparedListener);
    this.mediaPlayer.prepareAsync();
  }
  catch (Exception localException)
  {
    this.prepared = false;
    return;
  }
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    // prepared is set true once prepareAsync is issued, before preparation actually finishes.
    this.prepared = true;
}

            public final void setDataSourceAt(String pathStr, long paramLong)
            {
                    // Starts from the local player; the sound pack takes over only if it reports
                    // it contains the track.
                    this.useLocalPlayer = true;
                    if (this.soundPackEnabled) {
                        if (this.soundPackService != null) {
                            try {
                                this.prepared = this.soundPackService.setDataSource(pathStr, paramLong);
                                this.useLocalPlayer = (!this.prepared);
                            } catch (Exception localException4) {
                                this.prepared = false;
                            }
                        } else {
                            this.prepared = false;
                            Log.e("MediaPlaybackService", "setDataSource(): Sound pack service is null");
                        }
                    }
                    if (this.useLocalPlayer) {
                        try {
                            this.mediaPlayer.reset();
                            // The prepared listener is removed because this path prepares
                            // synchronously.
                            this.mediaPlayer.setOnPreparedListener(null);

                            if (pathStr.startsWith("content://")) {
                                this.mediaPlayer.setDataSource(service, Uri.parse(pathStr));
                            } else {
                                this.mediaPlayer.setDataSource(pathStr);
                            }

                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // When a reverb controller exists it is attached before prepare.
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
            	      // Listeners are set only after a successful prepare.
            	      this.completed = false;
                    }
            }

public final void stop(boolean paramBoolean)
{
  this.prepared = false;
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.stop(paramBoolean);
      }
      catch (Exception localException2)
      {
      }
    else
      Log.e("MediaPlaybackService", "stop(): Sound pack service is null");
  }
  else
  {
    this.mediaPlayer.reset();
  }

  // The playback monitor is stopped on either path.
  this.service.playbackMonitor.stop();
}


/**
 * Always true when the sound pack is disabled; otherwise true only when bound and connected.
 */
public final boolean isSoundPackReady()
{
  boolean bool = true;
  if (this.soundPackEnabled)
  {
    synchronized (this)
    {
      if ((!this.bound) || (this.soundPackService == null))
        bool = false;
    }
  }
  return bool;
}

// Stores the callback to run once the service connects; returns false if not waiting for a connection
public final boolean deferUntilConnected(ServiceReadyCallback paramServiceReadyCallback)
{
      boolean deferred = false;
      if (this.soundPackEnabled)
      {
        synchronized (this)
        {
          // Defers only while bound but not yet connected; a later call replaces an earlier
          // pending callback.
          if ((this.bound) && (this.soundPackService == null))
          {
            this.pendingCallback = paramServiceReadyCallback;
            deferred = true;
          }
        }
      }
      return deferred;
}

public final SoundPackService getSoundPackService()
{
  SoundPackService localSoundPackService;
  synchronized (this)
  {
    localSoundPackService = this.soundPackService;
  }

  return localSoundPackService;
}

public final void setReplayGainDefault(float paramFloat)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainDefault(paramFloat);
      }
      catch (Exception localException2)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainDefault(): Sound pack service is null");
  }
}

public final void setReplayGainMode(int paramInt)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainMode(paramInt);
      }
      catch (Exception localException3)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainMode(): Sound pack service is null");
  }
}

public final void setLimiter(boolean paramBoolean)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setLimiter(paramBoolean);
      }
      catch (Exception localException3)
      {
      }
    else
      Log.e("MediaPlaybackService", "setLimiter(): Sound pack service is null");
  }
}

public final void setReplayGainPreamp(float paramFloat)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainPreamp(paramFloat);
      }
      catch (Exception localException2)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainPreamp(): Sound pack service is null");
  }
}

public final void setAutoCrossfadeTime(int paramInt)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setAutoCrossfadeTime(paramInt);
      }
      catch (Exception localException2)
      {
        Log.e("MediaPlaybackService", "Failed to setAutoCrossfadeTime: ", localException2);
      }
    else
      Log.e("MediaPlaybackService", "setAutoCrossfadeTime(): Sound pack service is null");
  }
}

public final void setReplayGainActive(boolean paramBoolean)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainActive(paramBoolean);
      }
      catch (Exception localException3)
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
  if ((this.soundPackEnabled) && (!this.useLocalPlayer))
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.start();
      }
      catch (Exception localException2)
      {
      }
    else
      Log.e("MediaPlaybackService", "start(): Sound pack service is null");
  }
  else if (this.completed)
  {
    // After completion, start asks the handler to advance (message 1 with TRUE) instead of
    // restarting the finished track.
    Message localMessage = this.service.playerHandler.obtainMessage(1);
    localMessage.obj = Boolean.TRUE;
    this.service.playerHandler.sendMessage(localMessage);
  }
  else
  {
    this.mediaPlayer.start();
  }
  // The monitor runs only when the setting is enabled.
  if (this.service.settings.isAvrcpSupported())
    this.service.playbackMonitor.start();
}

public final void setManualCrossfadeTime(int paramInt)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setManualCrossfadeTime(paramInt);
      }
      catch (Exception localException2)
      {
        Log.e("MediaPlaybackService", "Failed to setManualCrossfadeTime: ", localException2);
      }
    else
      Log.e("MediaPlaybackService", "setManualCrossfadeTime(): Sound pack service is null");
  }
}

public final void setReplayGainClipping(boolean paramBoolean)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setReplayGainClipping(paramBoolean);
      }
      catch (Exception localException3)
      {
      }
    else
      Log.e("MediaPlaybackService", "setReplayGainClipping(): Sound pack service is null");
  }
}

/**
 * Stops, stops the remote service, unbinds once, then releases the local player; the player cannot
 * be reused afterward.
 */
public final void release()
{
  stop(true);
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.release();
      }
      catch (Exception localException1)
      {
      }
    else
      Log.e("MediaPlaybackService", "release(): Sound pack service is null");
    if (this.bound)
    {
      this.bound = false;
      this.service.unbindService(this);
    }
  }
  this.mediaPlayer.release();
}

public final void setGapless(boolean paramBoolean)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setGapless(paramBoolean);
      }
      catch (Exception localException2)
      {
        Log.e("MediaPlaybackService", "Failed to setGapless(): ", localException2);
      }
    else
      Log.e("MediaPlaybackService", "setGapless(): Sound pack service is null");
  }
}

public final void setPriority(int paramInt)
{
  if (this.soundPackEnabled)
  {
    if (this.soundPackService != null)
      try
      {
        this.soundPackService.setPriority(paramInt);
      }
      catch (Exception localException2)
      {
        Log.e("MediaPlaybackService", "Failed to setPriority(): ", localException2);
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
      catch (Exception localException2)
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
    long l = -1L;
    if ((this.soundPackEnabled) && (!this.useLocalPlayer))
    {
        if (this.soundPackService != null)
            try
            {
                l = this.soundPackService.getDuration();
            }
            catch (Exception localException1)
            {
            }
        else
            Log.e("MediaPlaybackService", "duration(): Sound pack service is null");
    }
    else
        l = this.mediaPlayer.getDuration();
    return l;
}

public final long getPosition()
{
    long l = -1L;
    if ((this.soundPackEnabled) && (!this.useLocalPlayer))
    {
        if (this.soundPackService != null)
            try
            {
                l = this.soundPackService.getPosition();
            }
            catch (Exception localException)
            {
            }
        else
            Log.e("MediaPlaybackService", "position(): Sound pack service is null");
    }
    else
        l = this.mediaPlayer.getCurrentPosition();
    return l;
}

public final int getAudioSessionId()
{
  // The method is called by reflection only when it was resolved; otherwise, or on access failure,
  // 0 is returned.
  if (MediaPlaybackService.getAudioSessionIdMethod != null)
  {
        try
        {
            int i2 = ((Integer)MediaPlaybackService.getAudioSessionIdMethod.invoke(this.mediaPlayer, null)).intValue();
            return i2;
        }
        catch (InvocationTargetException localInvocationTargetException)
        {
            // Unchecked causes are rethrown unwrapped; checked causes are wrapped in
            // RuntimeException.
            Throwable localThrowable = localInvocationTargetException.getCause();
            if ((localThrowable instanceof RuntimeException))
                throw ((RuntimeException)localThrowable);
            if ((localThrowable instanceof Error))
                throw ((Error)localThrowable);
            throw new RuntimeException(localInvocationTargetException);
        }
        catch (IllegalAccessException localIllegalAccessException)
        {
            Log.e("MediaPlaybackService", "Unexpected error while getting session id: ", localIllegalAccessException);
        }
  }
  return 0;
}

@Override
public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
{
  synchronized (this)
  {
    // All stored settings are pushed to the service on every connection.
    this.soundPackService = SoundPackServiceStub.asInterface(paramIBinder);
    try
    {
      this.soundPackService.registerListener(new SoundPackCallback(this));
      this.soundPackService.setPriority(this.service.settings.getDspAudioPriority());
      this.soundPackService.setAudioBuffer(this.service.settings.getDspAudioBufferSize());
      boolean bool = this.service.settings.isAutoCrossfadeShuffle();
      // Auto crossfade is disabled (-1) when it is off, or when it is limited to shuffle and
      // shuffle mode is 0.
      if ((!this.service.settings.isAutoCrossfade()) || ((bool) && ((!bool) || (this.service.shuffleMode == 0))))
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
    catch (RemoteException localRemoteException)
    {
      Log.e("MediaPlaybackService", "Failed to init service: ", localRemoteException);
    }

  // The pending callback runs inside the lock and is then cleared, so it fires at most once.
  if (pendingCallback != null)
  {
      pendingCallback.onServiceReady();
      pendingCallback = null;
  }
}
}

@Override
public final void onServiceDisconnected(ComponentName paramComponentName)
{
  Log.e("MediaPlaybackService", "Disconnected from sound pack service !");
  // On disconnect the sound pack is disabled for good and all later calls use the local player.
  synchronized (this)
  {
    this.bound = false;
    this.service.unbindService(this);
    this.soundPackEnabled = false;
    this.soundPackService = null;
    this.prepared = false;
  }
  AudioEffects.release();
 Toast.makeText(this.service, R.string.audio_effects_sp_failed, 1).show();
  // Message 3 tells the player handler that the sound pack was lost.
  this.service.playerHandler.sendMessage(this.service.playerHandler.obtainMessage(3));
   
}

}
