/*
 * Shows a lock screen above the keyguard with the current track, transport controls, a clock, a
 * rating bar, and an exit slider or button, all driven by a bound playback service. onCreate reads
 * the settings, picks and sizes the layout, wires up the listeners, and registers the screen-on
 * and call receivers. onStart binds the service and listens for play-state, metadata and
 * completion broadcasts, and onResume refreshes track info, the clock and the play/pause image.
 * The methods and the helper classes built with this activity share the playback service
 * reference, the hold-seek positions and the volume-key timers. The flags firstStart, paused,
 * finishing, suppressRelock and focusLost are passed between onPause, onStop and
 * onWindowFocusChanged to decide whether the screen stays or finishes, and that decision is
 * reported to LockScreenService.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ButtonHoldListener;
import com.lorvirel.playerprolegacy.ButtonRepeatHelper;
import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtRequest;
import com.lorvirel.playerprolegacy.artwork.ArtRequestWorker;
import com.lorvirel.playerprolegacy.artwork.ArtworkLoader;
import com.lorvirel.playerprolegacy.artwork.ArtworkSource;
import com.lorvirel.playerprolegacy.drawable.GrayscaleScaleDrawable;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.skin.WidgetResourceIds;
import com.lorvirel.playerprolegacy.widgets.SlideUnlockWidget;
import com.lorvirel.playerprolegacy.widgets.ToolbarCallback;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Many fields and helpers are package-private, and each listener, receiver and handler below is
 * built with this activity, so those classes can change state as well as the methods here.
 */
public class LockScreenActivity extends Activity {

  TextView titleView;

  TextView artistView;

  TextView albumView;

  private TextView trackCountView;

  private ImageButton prevButton;

  private ImageButton playPauseButton;

  private ImageButton nextButton;

  private ImageButton shuffleButton;

  private ImageButton repeatButton;

  ImageView albumArtView;

  private TextView timeView;

  private TextView ampmView;

  private TextView dateView;

  private SlideUnlockWidget slideUnlockView;

  RatingBar ratingBar;

  private PlayerProSettings settings;

  private WidgetResourceIds resIds;

  /**
   * Square edge in pixels that onCreate computes from the display size minus padding, then passes
   * to every ArtworkSource that updateTrackInfo enqueues.
   */
  private int artSize;

  /**
   * When true, dispatchKeyEvent takes over the volume keys for track skipping instead of passing
   * them on unchanged.
   */
  private boolean volumeKeysEnabled;

  /**
   * Picks the mapping: false means a tap skips tracks and a hold over 400 ms steps the volume;
   * true means a tap steps the volume and a hold over 600 ms skips tracks.
   */
  private boolean volumeKeysRepeat;

  /**
   * -1 means no volume key is down in the tap-to-skip mode; otherwise it is the time of the first
   * down event or of the last volume step made while held.
   */
  private long volumeKeyDownTime;

  /**
   * Set once a hold has stepped the volume, so the matching key up does not also skip a track;
   * every key up resets it.
   */
  private boolean volumeKeyRepeated;

  /**
   * Same roles as volumeKeyRepeated and volumeKeyDownTime, but for the reversed mapping, where a
   * hold skips tracks.
   */
  private boolean volumeKeyLongRepeated;

  private long volumeKeyLongDownTime;

  /**
   * Remote playback interface; onStop sets it to null, so each method here checks for null first
   * and silently drops a RemoteException.
   */
  IMediaPlaybackService playbackService;

  private boolean artworkEnabled;

  private ArtworkLoader albumArtWorker;

  ArtRequestWorker artistArtWorker;

  private SkinHelper artCache;

  /**
   * Background bitmap passed across a configuration change through
   * onRetainNonConfigurationInstance and picked up again in onCreate; it is only recycled when the
   * activity is destroyed for another reason.
   */
  Bitmap retainedBitmap;

  Bitmap cachedBitmap;

  Bitmap artBitmap;

  Bitmap blankBitmap;

  Bitmap scratchBitmap;

  /**
   * True until the first focus gain; onPause and onConfigurationChanged treat events before that
   * point as part of starting up.
   */
  private boolean firstStart = true;

  /**
   * Marks that the lock screen is leaving; onStop then reports state 1 and calls finishLockScreen,
   * and onStart clears it again.
   */
  boolean finishing = false;

  boolean keepScreenOn;

  private boolean paused = false;

  /**
   * While true, dispatchTouchEvent keeps gestures away from the swipe detector.
   */
  boolean touchLocked;

  /**
   * Set when focus is lost while paused with the screen still on, or when stopped while focused;
   * it stops finishLockScreen from starting the dismiss activity, and the next focus gain turns it
   * into unlockPending.
   */
  boolean suppressRelock = false;

  /**
   * Set when focus is lost while not paused, and cleared on the next focus gain.
   */
  private boolean focusLost = false;

  /**
   * Set when a hardware keyboard appears after the first focus gain; onPause clears it.
   */
  boolean keyboardOpened = false;

  /**
   * Down time of a gesture that began while touch was locked; its later events, which share that
   * down time, are kept from the swipe detector even after touch is unlocked.
   */
  private long lastTouchDownTime;

  private boolean showClock;

  ScheduledExecutorService scheduler;

  /**
   * The pending rating poll; updateTrackInfo cancels it before scheduling a new one, so only the
   * latest track's poll is queued.
   */
  private Future ratingFuture;

  private ContextHolder serviceHolder;

  /**
   * True when the music stream volume is zero in stream-volume mode; onDestroy then unmutes the
   * music stream.
   */
  boolean muted;

  private int streamVolume;

  /**
   * True only when the exit mode is neither slider nor button; in that case Back moves the task to
   * the back.
   */
  private boolean sliderDisabled;

  AudioManager audioManager;

  /**
   * True when the audio mode setting is "music"; updateVolumeState then reads the music stream
   * volume instead of the ringer mode.
   */
  boolean useStreamVolume;

  private boolean silentOn;

  boolean vibrateOn;

  /**
   * True when the ringer itself is in vibrate or silent mode, as opposed to normal mode with a
   * vibrate setting; updateSliderState uses it to decide whether the slider shows as active.
   */
  boolean vibrateMode;

  private Toast toast;

  private GestureDetector swipeDetector;

  /**
   * Set by onRetainNonConfigurationInstance so onDestroy keeps the lock screen manager enabled and
   * keeps retainedBitmap for the next instance.
   */
  boolean configChanging;

  /**
   * -1 unless onCreate replaced the system screen-off timeout; onDestroy writes the saved value
   * back.
   */
  private int savedScreenTimeout;

  /**
   * Position captured when a hold-seek starts; each seek target is this value minus or plus the
   * offset built up so far.
   */
  long playbackPosition = 0;

  /**
   * Offset used by the last hold-seek, so that new seeks are only sent once the offset has grown
   * by more than 250 ms.
   */
  long seekOffset;

  long trackDuration;

  boolean showRating = false;

  /**
   * Raised when focus returns after suppressRelock was set; onPause clears it.
   */
  boolean unlockPending = false;

  /**
   * Makes sure finishLockScreen starts the dismiss activity at most once per instance.
   */
  private boolean finishRequested = false;

  View backgroundView;

  Drawable wallpaper;

  /**
   * Greyscale setting, passed as a flag to every GrayscaleScaleDrawable used for the background.
   */
  boolean blurBackground;

  /**
   * Handle changes on the Rating Bar
   */
  private RatingBar.OnRatingBarChangeListener ratingListener = new RatingChangeListener(this);

  /**
   * Each listener and receiver gets this activity at construction; the receivers are registered
   * and unregistered in the lifecycle methods below.
   */
  private ToolbarCallback slideListener = new ToolbarActionHandler(this);

  private View.OnClickListener prevListener = new PreviousTrackClickListener(this);

  private View.OnClickListener nextListener = new NextTrackClickListener(this);

  private ButtonHoldListener prevHoldListener = new PlaybackPositionListener(this);

  private ButtonHoldListener nextHoldListener = new NextHoldListener(this);

  private View.OnClickListener shuffleListener = new ShuffleClickListener(this);

  private View.OnClickListener repeatListener = new RepeatClickListener(this);

  private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);

  private View.OnTouchListener textTouchListener = new TextTouchListener(this);

  private BroadcastReceiver playbackReceiver = new PlaybackStateReceiver(this);

  private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

  /**
   * Main-thread handler: updateClock posts message 3 to it once a minute, onStart sends message 1
   * when binding fails, and onStop clears everything pending on it.
   */
  final Handler uiHandler = new LockScreenController(this);

  private BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);

  BroadcastReceiver callStartReceiver = new CallStartReceiver(this);

  private BroadcastReceiver callPendingReceiver = new CallPendingReceiver(this);

  /**
   * Reuses a single Toast, created lazily with empty text and centred, so a quick run of mode
   * changes replaces the text instead of stacking toasts.
   */
  final void showToast(int resId) {
    if (toast == null) {
      toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
    }
    toast.setText(resId);
    toast.show();
  }

  // Seeks backwards while the previous button is held, moving to the previous track when
  // passing the start of the current one.
  static void scanBackward(LockScreenActivity activity, int repeatCount, long delta) {
    IMediaPlaybackService service = activity.playbackService;
    try {
      if (service != null) {
        // A repeatCount of 0 starts a hold: it takes a snapshot of the current position and resets
        // the applied offset. Later calls get delta as the hold time in ms.
        if (repeatCount == 0) {
          activity.playbackPosition = activity.playbackService.getPositionMs();
          activity.seekOffset = 0;
        } else {
          // Worked example: a delta of 3000 gives an offset of 30000 ms; a delta of 8000 gives
          // 50000 + 3000 * 40 = 170000 ms.
          long offset;
          if (delta < 5000) {
            // seek at 10x speed for the first 5 seconds
            offset = delta * 10;
          } else {
            // seek at 40x after that
            offset = 50000 + (delta - 5000) * 40;
          }
          long newPosition = activity.playbackPosition - offset;
          // If the target falls before 0, the new track's duration is added to both the base and
          // the target. With a position of 20000, an offset of 30000 and a previous track of
          // 180000, the seek goes to 170000 and the base becomes 200000. Only one track is crossed
          // per call.
          if (newPosition < 0) {
            // move to previous track
            activity.playbackService.previous();
            activity.trackDuration = activity.playbackService.getDuration();
            activity.playbackPosition += activity.trackDuration;
            newPosition += activity.trackDuration;
          }
          // Seeks are throttled to steps where the offset has grown by more than 250 ms since the
          // last seek; a negative repeatCount forces the seek.
          if (offset - activity.seekOffset > 250 || repeatCount < 0) {
            activity.playbackService.seek(newPosition);
            activity.seekOffset = offset;
          }
        }
      }
    } catch (RemoteException e) {
    }
  }

  /**
   * Only reports state 1 to LockScreenService, which is the same call made when the screen
   * finishes in onPause and onStop.
   */
  public static void stopPlaybackService() {
    LockScreenService.setState(1);
  }

  // Seeks forwards while the next button is held, moving to the next track when
  // passing the end of the current one.
  static void scanForward(LockScreenActivity activity, int repeatCount, long delta) {
    IMediaPlaybackService service = activity.playbackService;
    try {
      if (service != null) {
        if (repeatCount == 0) {
          activity.playbackPosition = activity.playbackService.getPositionMs();
          activity.seekOffset = 0;
        } else {
          long offset;
          if (delta < 5000) {
            // seek at 10x speed for the first 5 seconds
            offset = delta * 10;
          } else {
            // seek at 40x after that
            offset = 50000 + (delta - 5000) * 40;
          }
          long newPosition = activity.playbackPosition + offset;
          // The duration is read again on every step, so it always belongs to the track currently
          // playing.
          activity.trackDuration = activity.playbackService.getDuration();
          // Passing the end moves to the next track and shifts both values down. With a duration
          // of 200000, a base of 190000 and an offset of 30000, the target 220000 becomes a seek
          // to 20000 into the next track, and the base becomes -10000.
          if (newPosition >= activity.trackDuration) {
            // move to next track
            activity.playbackService.next();
            activity.playbackPosition -= activity.trackDuration;
            newPosition -= activity.trackDuration;
          }
          if (offset - activity.seekOffset > 250 || repeatCount < 0) {
            activity.playbackService.seek(newPosition);
            activity.seekOffset = offset;
          }
        }
      }
    } catch (RemoteException e) {
    }
  }

  /**
   * Needs audioManager and slideUnlockView to be set; onCreate calls this only in slider mode,
   * after making sure both exist. In stream mode the label follows whether the music volume is
   * zero; otherwise it follows the ringer mode and, in normal mode, the ringer vibrate setting.
   */
  final void updateVolumeState() {
    if (useStreamVolume) {
      streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (streamVolume > 0) {
        muted = false;
      } else {
        muted = true;
      }
      slideUnlockView.setLabel(muted ? getString(R.string.lockscreen_sound_off_label) :
                                       getString(R.string.lockscreen_sound_on_label));
    } else {
      int mode = audioManager.getRingerMode();
      switch (mode) {
        case AudioManager.RINGER_MODE_VIBRATE:
          vibrateOn = true;
          vibrateMode = true;
          slideUnlockView.setLabel(getString(R.string.lockscreen_vibrate_on_label));
          break;
        case AudioManager.RINGER_MODE_SILENT:
          silentOn = true;
          vibrateMode = true;
          slideUnlockView.setLabel(getString(R.string.lockscreen_silent_on_label));
          break;
        default:
          if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
              == AudioManager.VIBRATE_SETTING_ON) {
            vibrateOn = true;
            vibrateMode = false;
            slideUnlockView.setLabel(getString(R.string.lockscreen_vibrate_off_label));
          } else {
            silentOn = true;
            vibrateMode = false;
            slideUnlockView.setLabel(getString(R.string.lockscreen_silent_off_label));
          }
      }
    }
  }

  final void updateSliderState() {
    // Read as ((silentOn or vibrateOn) and vibrateMode) or muted. A normal ringer with vibrate on
    // sets vibrateOn but leaves vibrateMode false, so the slider stays inactive unless the music
    // is muted.
    boolean active = (silentOn || vibrateOn) && vibrateMode || muted;
    slideUnlockView.setActive(active);
  }

  final void finishLockScreen() {
    // The dismiss activity is started only when the keyguard and auto-unlock settings are on,
    // relock is not suppressed, and no dismiss was requested before. The application context needs
    // FLAG_ACTIVITY_NEW_TASK to start an activity, and NO_HISTORY keeps it out of the back stack.
    if (!suppressRelock && settings.isLockscreenKeyguardEnabled() && settings.isLockscreenAutoUnlock()
        && !finishRequested) {
      // Start the dismiss activity to get rid of the keyguard
      final Context appContext = getApplicationContext();
      WakeLockHelper.acquireDimScreenLock(appContext);
      Intent dismissintent = new Intent(appContext, DismissActivity.class);
      dismissintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
      appContext.startActivity(dismissintent);
      finishRequested = true;
    }
    // Setting finishing before finish() makes onStop, focus loss and the Back key handling treat
    // the screen as already leaving.
    finishing = true;
    finish();
  }

  final void updateRepeatButton() {
    if (playbackService != null) {
      try {
        // Repeat modes as cycleRepeat steps through them: 0 is off, 2 is repeat all, 1 is repeat
        // the current track.
        int mode = playbackService.getRepeatMode();
        if (mode == 2) {
          repeatButton.setImageResource(resIds.repeatPressedDrawableId);
        } else if (mode == 1) {
          repeatButton.setImageResource(resIds.repeatCurrentLayerDrawableId);
        } else {
          repeatButton.setImageResource(resIds.repeatDrawableId);
        }
      } catch (RemoteException e) {
      }
    }
  }

  final void updateShuffleButton() {
    if (playbackService != null) {
      try {
        int mode = playbackService.getShuffleMode();
        // Shuffle mode 0 shows the normal image, and any other value shows the pressed one.
        if (mode == 0) {
          shuffleButton.setImageResource(resIds.shuffleDrawableId);
        } else {
          shuffleButton.setImageResource(resIds.shufflePressedDrawableId);
        }
      } catch (RemoteException e) {
      }
    }
  }

  static void togglePlayback(LockScreenActivity activity) {
    try {
      if (activity.playbackService != null) {
        if (activity.playbackService.isPlaying()) {
          activity.playbackService.pause();
        } else {
          activity.playbackService.play();
        }
        // The image is refreshed at once, without waiting for a play-state broadcast.
        activity.updatePlayPauseButton();
      }
    } catch (RemoteException e) {
    }
  }

  final void updatePlayPauseButton() {
    try {
      // A null service shows the play image.
      boolean isPlaying = (playbackService != null && playbackService.isPlaying());
      if (isPlaying) {
        playPauseButton.setImageResource(resIds.pauseLargeSelectorId);
      } else {
        playPauseButton.setImageResource(resIds.playLargeSelectorId);
      }
    } catch (RemoteException e) {
    }
  }

  final void updateTrackInfo() {
    if (playbackService == null) {
      return;
    }
    try {
      String path = playbackService.getPath();
      // A null path closes the activity with finish() alone, so no dismiss activity is started.
      if (path == null) {
        Log.e("MediaPlaybackActivity", "Track is null");
        finish();
        return;
      }
      // A stream is taken to be an entry with a negative audio id and an http URL; the URL becomes
      // the title, the count is fixed at 1/1, and art is requested with ids of -1 and no path.
      if (playbackService.getAudioId() < 0 && path.toLowerCase().startsWith("http://")) {
        // streaming
        if (trackCountView != null) {
          trackCountView.setText("1/1");
        }
        titleView.setText(path);
        // no album artwork available
        albumArtWorker.enqueue(new ArtworkSource(-1, -1, null, null, artworkEnabled, artSize));
      } else {
        String artistName = playbackService.getArtistName();
        String displayName = MusicUtils.getArtistDisplayName(this, artistName);
        artistView.setText(displayName);
        String albumName = playbackService.getAlbumName();
        long albumid = playbackService.getAlbumId();
        // The unknown-album marker is replaced by a localized name, and the album id is forced to
        // -1, the same id used for streams.
        if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
          albumName = getString(R.string.unknown_album_name);
          albumid = -1;
        }
        albumView.setText(albumName);
        String trackName = playbackService.getTrackName();
        if (trackName == null) {
          // use the filename
          int slash = path.lastIndexOf(File.separator);
          if (slash != -1) {
            trackName = path.substring(slash + 1);
          } else {
            trackName = path;
          }
        }
        titleView.setText(trackName);
        // Set these so the text in the fields will scroll.
        titleView.setSelected(true);
        // Only a selected TextView can marquee, so only the title scrolls here.
        albumView.setSelected(false);
        artistView.setSelected(false);
        if (trackCountView != null) {
          int trackNum = playbackService.getQueuePosition();
          // Track counting is 1-based rather than 0-based.
          if (trackNum >= 0) {
            trackNum += 1;
          } else {
            trackNum = 1;
          }
          int trackCount = playbackService.getQueueSize();
          trackCountView.setText(trackNum + "/" + trackCount);
        }

        String albumArtist = playbackService.getAlbumArtistName();
        long artistId = playbackService.getArtistId();
        // The loader reads the track's file from the fourth argument (its embedded art, its folder).
        albumArtWorker.enqueue(new ArtworkSource(albumid, artistId, artistName, path,
            artworkEnabled, artSize));
        if (artistArtWorker != null) {
          artistArtWorker.enqueue(new ArtRequest(artistId, artistName));
        }
        // A rating poll is only scheduled when an album artist is present. It runs 100 ms later on
        // the single scheduler thread, and cancel(true) may interrupt an earlier poll that is
        // still running.
        if (albumArtist != null) {
          IMediaPlaybackService service = playbackService;
          if (service != null) {
            try {
              if (ratingFuture != null) {
                ratingFuture.cancel(true);
              }
              ratingFuture = scheduler.schedule(new RatingPollRunnable(this, service), 100,
                  TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
              Log.e("LockScreenActivity", "Failed to submit GET rating request: ", e);
            }
          }
        }

      }
    } catch (RemoteException e) {
      // A failed remote call closes the lock screen through the normal path, including the
      // keyguard dismiss when it is enabled.
      finishLockScreen();
    }
  }

  static void toggleShuffle(LockScreenActivity activity) {
    IMediaPlaybackService service = activity.playbackService;
    try {
      if (service != null) {
        int shuffle = activity.playbackService.getShuffleMode();
        // Turning shuffle on while repeat-current (1) is active switches repeat to all (2);
        // cycleRepeat does the reverse and turns shuffle off when it enters repeat-current.
        // Shuffle values 1 and 2 both count as on.
        if (shuffle == 0) {
          activity.playbackService.setShuffleMode(1);
          if (activity.playbackService.getRepeatMode() == 1) {
            activity.playbackService.setRepeatMode(2);
            activity.updateRepeatButton();
          }
          activity.showToast(R.string.shuffle_on_notif);
        } else if (shuffle == 1 || shuffle == 2) {
          activity.playbackService.setShuffleMode(0);
          activity.showToast(R.string.shuffle_off_notif);
        } else {
          Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffle);
        }
        activity.updateShuffleButton();
      }
    } catch (RemoteException e) {
    }
  }

  static void cycleRepeat(LockScreenActivity activity) {
    IMediaPlaybackService service = activity.playbackService;
    try {
      if (service != null) {
        int mode = activity.playbackService.getRepeatMode();
        // The cycle runs 0 to 2 to 1 and back to 0; any other value also goes to 0.
        if (mode == 0) {
          activity.playbackService.setRepeatMode(2);
          activity.showToast(R.string.repeat_all_notif);
        } else if (mode == 2) {
          activity.playbackService.setRepeatMode(1);
          if (activity.playbackService.getShuffleMode() != 0) {
            activity.playbackService.setShuffleMode(0);
            activity.updateShuffleButton();
          }
          activity.showToast(R.string.repeat_current_notif);
        } else {
          activity.playbackService.setRepeatMode(0);
          activity.showToast(R.string.repeat_off_notif);
        }
        activity.updateRepeatButton();
      }
    } catch (RemoteException e) {
    }
  }

  public final void updateClock() {
    // When the clock is hidden this returns before posting anything, so no minute tick is ever
    // scheduled.
    if (!showClock || timeView == null || dateView == null) {
      return;
    }
    GregorianCalendar now = new GregorianCalendar();
    Date nowTime = now.getTime();
    String timeText = DateFormat.getTimeFormat(getApplicationContext()).format(nowTime);
    String ampmText = "";
    // The time is split at its first space, so "9:05 PM" shows "9:05" and " PM" with its leading
    // space kept; a 24-hour time has no space and leaves the AM/PM view empty.
    int space = timeText.indexOf(" ");
    if (space != -1) {
      ampmText = timeText.substring(space);
      timeText = timeText.substring(0, space);
    }
    timeView.setText(timeText);
    ampmView.setText(ampmText);
    dateView.setText(DateFormat.format("EEE, MMM d", nowTime));
    // This calculates how many ms we need to wait until the next minute.
    int secondsOffset = 60 - now.get(Calendar.SECOND);
    Message myMessage = uiHandler.obtainMessage(3);
    uiHandler.sendMessageDelayed(myMessage, secondsOffset * 1000);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean handled = true;
    int action = event.getAction();
    boolean up = (action == KeyEvent.ACTION_UP) ? true : false;
    int keyCode = event.getKeyCode();
    // The first down event only records its time. Later repeats while the key is held step the
    // volume once more than 400 ms have passed since the last step, and then restart the timer. A
    // key up with no step skips a track. So a 300 ms tap calls next(), while a one-second hold
    // raises the volume and does not skip.
    if (volumeKeysEnabled) {
      if (!volumeKeysRepeat) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
          // Returning false with no service leaves the key unconsumed, so the system handles it
          // normally.
          if (playbackService == null) {
            return false;
          }
          if (up) {
            if (!volumeKeyRepeated) {
              try {
                playbackService.next();
              } catch (RemoteException e) {
              }
            }
            volumeKeyRepeated = false;
            volumeKeyDownTime = -1;
            return true;
          } else {
            long curTime = System.currentTimeMillis();
            if (volumeKeyDownTime == -1) {
              volumeKeyDownTime = curTime;
              return true;
            }
            if ((curTime - volumeKeyDownTime) > 400) {
              // Set a flag so we don't process the key up event
              volumeKeyRepeated = true;
              volumeKeyDownTime = curTime;
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            return true;
          }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
          if (playbackService == null) {
            return false;
          }
          if (up) {
            if (!volumeKeyRepeated) {
              try {
                playbackService.previous();
              } catch (RemoteException e) {
              }
            }
            volumeKeyRepeated = false;
            volumeKeyDownTime = -1;
            return true;
          } else {
            long curTime = System.currentTimeMillis();
            if (volumeKeyDownTime == -1) {
              volumeKeyDownTime = curTime;
              return true;
            }
            if ((curTime - volumeKeyDownTime) > 400) {
              // Set a flag so we don't process the key up event
              volumeKeyRepeated = true;
              volumeKeyDownTime = curTime;
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            return true;
          }
        }
      } else {
        // Reversed mapping: a tap steps the volume on key up, and a hold skips one track every 600
        // ms and leaves the volume alone on release.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
          if (playbackService == null) {
            return false;
          }
          if (up) {
            if (!volumeKeyLongRepeated) {
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            volumeKeyLongRepeated = false;
            volumeKeyLongDownTime = -1;
            return true;
          } else {
            long curTime = System.currentTimeMillis();
            if (volumeKeyLongDownTime == -1) {
              volumeKeyLongDownTime = curTime;
              return true;
            }
            if ((curTime - volumeKeyLongDownTime) > 600) {
              // Set a flag so we don't process the key up event
              volumeKeyLongRepeated = true;
              volumeKeyLongDownTime = curTime;
              try {
                playbackService.next();
              } catch (RemoteException e) {
              }
            }
            return true;
          }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
          if (playbackService == null) {
            return false;
          }
          if (up) {
            if (!volumeKeyLongRepeated) {
              audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                  AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            volumeKeyLongRepeated = false;
            volumeKeyLongDownTime = -1;
            return true;
          } else {
            long curTime = System.currentTimeMillis();
            if (volumeKeyLongDownTime == -1) {
              volumeKeyLongDownTime = curTime;
              return true;
            }
            if ((curTime - volumeKeyLongDownTime) > 600) {
              // Set a flag so we don't process the key up event
              volumeKeyLongRepeated = true;
              volumeKeyLongDownTime = curTime;
              try {
                playbackService.previous();
              } catch (RemoteException e) {
              }
            }
            return true;
          }
        }
      }
    }
    // Volume keys reach this switch only when the override is off, since the override branch
    // returns for them. The listed keys get default dispatch, and every other key is reported as
    // handled.
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_UNKNOWN:
      case KeyEvent.KEYCODE_MEDIA_STOP:
      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_UP:
        handled = super.dispatchKeyEvent(event);
        break;
      default:
        // All other keys are consumed; without an exit slider or button, back leaves the lock screen.
        if (sliderDisabled && keyCode == KeyEvent.KEYCODE_BACK && !finishing) {
          finishing = true;
          moveTaskToBack(true);
        }
    }
    return handled;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (swipeDetector != null) {
      // Once a gesture is locked out, its down time is remembered so the rest of that gesture
      // stays locked out even if touchLocked clears partway through.
      if (!touchLocked && (event.getDownTime() != lastTouchDownTime)) {
        swipeDetector.onTouchEvent(event);
      } else {
        lastTouchDownTime = event.getDownTime();
      }
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int keyboardOpen = newConfig.hardKeyboardHidden;
    // Keyboard changes while the activity is starting up are ignored; only a keyboard opened after
    // the first focus gain is recorded.
    if (keyboardOpen == Configuration.HARDKEYBOARDHIDDEN_NO) {
      if (!firstStart) {
        keyboardOpened = true;
      }
    }
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    final Context appContext = getApplicationContext();
    settings = PlayerProSettings.createDeferred(appContext);

    // The settings are read before any window flags are set, because the keyguard, timeout,
    // full-screen and layout choices all depend on them.
    if (settings.isLockscreenKeyguardEnabled()) {
      // Show above the keyguard
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    } else {
      // Show above the keyguard and dismiss it
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
          WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    // Shorten the screen timeout while the lock screen is shown; restored in onDestroy().
    boolean minimalTimeout = settings.isLockscreenMinimalTimeout();
    // The saved value is only stored once both the read and the write succeed, so any failure,
    // such as missing permission to write system settings, leaves -1 and onDestroy restores
    // nothing.
    savedScreenTimeout = -1;
    if (minimalTimeout) {
      try {
        int screenTimeout = Settings.System.getInt(getContentResolver(),
            Settings.System.SCREEN_OFF_TIMEOUT);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5000);
        savedScreenTimeout = screenTimeout;
      } catch (Exception e) {
            Log.i("LockScreenActivity", "Error: ", e);
      }
    }

    // requestWindowFeature has to run before any content is added to the window, so it comes ahead
    // of the layout setup and all findViewById calls.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFormat(PixelFormat.RGBA_8888);

    if (settings.isLockscreenFullScreen()) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    artCache = new SkinHelper(appContext, settings);
    int orientation = getResources().getConfiguration().orientation;
    String lockOrientation = settings.getLockOrientation();
    boolean widgetplus = settings.isLockscreenWidgetPlus();
    int layoutOrientation;
    // A locked orientation forces both the requested orientation and the layout variant, but the
    // local orientation used later for art sizing stays the current configuration's value.
    if ("lock_portrait".equals(lockOrientation)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      layoutOrientation = Configuration.ORIENTATION_PORTRAIT;
    } else if ("lock_landscape".equals(lockOrientation)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      layoutOrientation = Configuration.ORIENTATION_LANDSCAPE;
    } else {
      layoutOrientation = orientation;
    }
    resIds = artCache.setupLockscreenWidget(this, layoutOrientation);

    useStreamVolume = "music".equals(settings.getLockscreenAudioMode());

    volumeKeysEnabled = settings.isLockscreenOverrideVolumeControls();
    if (volumeKeysEnabled) {
      volumeKeysRepeat = settings.isLockscreenOverrideVolumeControlsReverse();
      volumeKeyRepeated = false;
      volumeKeyLongRepeated = false;
      // -1 marks that no volume key is currently held in either mapping.
      volumeKeyDownTime = -1;
      volumeKeyLongDownTime = -1;
      audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }
    backgroundView = findViewById(resIds.lockscreenId);
    blurBackground = settings.isLockscreenBgGreyscale();

    try {
      WallpaperManager wm = WallpaperManager.getInstance(appContext);
      if (backgroundView != null && wm != null) {
        wallpaper = wm.getDrawable();
      }
    } catch (Exception e) {
      Log.e("LockScreenActivity", "Failed to set background: ", e);
    }
    // A bitmap carried over from before a configuration change takes priority over the system
    // wallpaper as the background.
    retainedBitmap = (Bitmap) getLastNonConfigurationInstance();
    if (retainedBitmap != null) {
      backgroundView.setBackgroundDrawable(new GrayscaleScaleDrawable(
          new BitmapDrawable(getResources(), retainedBitmap), blurBackground));
    } else if (wallpaper != null) {
      backgroundView.setBackgroundDrawable(new GrayscaleScaleDrawable(wallpaper, blurBackground));
    }

    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    // In a portrait, non-plus layout the art is the smaller of width minus X padding and height
    // minus Y padding; for example, a 480x800 display with paddings of 40 and 300 gives min(440,
    // 500) = 440.
    artSize = -1;
    if (!widgetplus && orientation != Configuration.ORIENTATION_LANDSCAPE) {
      Display d = wm.getDefaultDisplay();
      int dwidth = d.getWidth();
      int dheight = d.getHeight();
      Resources res = getResources();
      artSize = Math.min(
          dwidth - res.getDimensionPixelSize(R.dimen.appwidget_album_art_large_lockscreen_padding_X),
          dheight - res.getDimensionPixelSize(R.dimen.appwidget_album_art_large_lockscreen_padding_Y));
    } else {
      final int widgetPad =
          getResources()
              .getDimensionPixelSize(R.dimen.appwidget_album_art_plus_lockscreen_padding);
      int width = -1;
      // The plus layout uses the display width in portrait and the display height in landscape,
      // minus padding, and resizes the wrapper to a square of that size. Any other orientation
      // leaves width at -1.
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        width = wm.getDefaultDisplay().getWidth();
      } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        width = wm.getDefaultDisplay().getHeight();
      }
      artSize = width - widgetPad;
      LinearLayout albumArtWrapper = (LinearLayout) findViewById(resIds.albumArtWrapperId);
      if (albumArtWrapper != null) {
        LinearLayout.LayoutParams arrParams =
            new LinearLayout.LayoutParams(artSize, artSize);
        albumArtWrapper.setLayoutParams(arrParams);
      }
    }

    // The album art worker is started here and stopped in onDestroy. The artist art worker and its
    // layout post task exist only when the background setting is "artist".
    albumArtWorker = new ArtworkLoader(appContext, artCache, "album art worker", uiHandler);
    albumArtWorker.start();
    artworkEnabled = settings.isPreferEmbedded();
    if ("artist".equals(settings.getLockscreenBackground())) {
      artistArtWorker = new ArtRequestWorker(appContext, "artist art worker", uiHandler);
      backgroundView.post(new LayoutPostTask(this));
    }

    albumArtView = (ImageView) findViewById(resIds.albumArtAppWidgetId);
    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    albumArtView.setOnLongClickListener(new VibrateOnLongClickListener(this, vibrator));

    artistView = (TextView) findViewById(resIds.artistId);
    artistView.setOnTouchListener(textTouchListener);

    titleView = (TextView) findViewById(resIds.titleId);
    titleView.setOnTouchListener(textTouchListener);

    albumView = (TextView) findViewById(resIds.albumId);
    albumView.setOnTouchListener(textTouchListener);

    playPauseButton = (ImageButton) findViewById(resIds.controlPauseId);
    playPauseButton.setOnClickListener(playPauseListener);

    shuffleButton = (ImageButton) findViewById(resIds.controlShuffleId);
    shuffleButton.setOnClickListener(shuffleListener);

    repeatButton = (ImageButton) findViewById(resIds.controlRepeatId);
    repeatButton.setOnClickListener(repeatListener);

    trackCountView = (TextView) findViewById(resIds.trackNumId);

    prevButton = (ImageButton) findViewById(resIds.controlPrevId);
    prevButton.setOnClickListener(prevListener);
    prevButton.setFocusable(true);
    prevButton.setLongClickable(true);
    // Prev button repeat helper
    ButtonRepeatHelper prevButtonHelper = new ButtonRepeatHelper(prevButton);
    prevButtonHelper.setRepeatListener(prevHoldListener);
    prevButton.setOnLongClickListener(prevButtonHelper);
    prevButton.setOnTouchListener(prevButtonHelper);
    prevButton.setOnKeyListener(prevButtonHelper);

    nextButton = (ImageButton) findViewById(resIds.controlNextId);
    nextButton.setOnClickListener(nextListener);
    nextButton.setFocusable(true);
    nextButton.setLongClickable(true);
    // Next button repeat helper
    ButtonRepeatHelper nextButtonHelper = new ButtonRepeatHelper(nextButton);
    nextButtonHelper.setRepeatListener(nextHoldListener);
    nextButton.setOnLongClickListener(nextButtonHelper);
    nextButton.setOnTouchListener(nextButtonHelper);
    nextButton.setOnKeyListener(nextButtonHelper);

    ratingBar = (RatingBar) findViewById(resIds.ratingId);
    ratingBar.setOnRatingBarChangeListener(ratingListener);

    // A single thread runs rating polls one at a time off the main thread; onDestroy shuts it
    // down.
    scheduler = Executors.newSingleThreadScheduledExecutor();

    View artworkContainer = findViewById(resIds.albumArtContainerId);
    if (artworkContainer != null) {
      Drawable d = artworkContainer.getBackground();
      if (d != null) {
        // The transparency setting is passed straight to Drawable.setAlpha, which expects a value
        // from 0 to 255.
        d.setAlpha(settings.getLockscreenWidgetBgTransparency());
      }
    }

    if (settings.isLockscreenHidePlayerControls()) {
      prevButton.setVisibility(View.GONE);
      playPauseButton.setVisibility(View.GONE);
      nextButton.setVisibility(View.GONE);
      if (artworkContainer != null) {
        // Without controls, the art container's bottom padding is removed.
        artworkContainer.setPadding(artworkContainer.getPaddingLeft(),
            artworkContainer.getPaddingTop(), artworkContainer.getPaddingRight(), 0);
      }
    }

    if (settings.isLockscreenHideRatings()) {
      ratingBar.setVisibility(View.GONE);
    }

    if (settings.isLockscreenHideShuffleRepeat()) {
      shuffleButton.setVisibility(View.GONE);
      repeatButton.setVisibility(View.GONE);
    }

    timeView  = (TextView)findViewById(resIds.dateTimeId);
    ampmView = (TextView) findViewById(resIds.ampmTextId);
    dateView = (TextView) findViewById(resIds.dateTextId);

    showClock = settings.isLockscreenShowClock();
    if (!showClock) {
      if (timeView != null) {
        timeView.setVisibility(View.GONE);
      }
      if (ampmView != null) {
        ampmView.setVisibility(View.GONE);
      }
      if (dateView != null) {
        dateView.setVisibility(View.GONE);
      }
    }
    // Called even when the clock is hidden; updateClock then returns at once.
    updateClock();

    slideUnlockView = SlideUnlockWidget.attach(findViewById(resIds.lockscreenExitTabId));

    String exitMode = settings.getLockscreenExitMode();
    // Slider mode is the only one that reads volume state, so it creates audioManager here when
    // the volume-key setup did not. The other two modes disable the slider, and only the last one
    // sets sliderDisabled, which lets Back leave.
    if ("slider".equalsIgnoreCase(exitMode)) {
      if (audioManager == null) {
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
      }
      slideUnlockView.setUnlockText(getString(R.string.lockscreen_unlock_label));
      updateVolumeState();
      updateSliderState();
      slideUnlockView.setCallback(slideListener);
    } else if ("button".equalsIgnoreCase(exitMode)) {
      Button button = (Button) findViewById(resIds.lockscreenExitButtonId);
      button.setVisibility(View.VISIBLE);
      button.setOnClickListener(new LockScreenClickListener(this));
      button.setText(getString(R.string.lockscreen_exit_label));
      slideUnlockView.disableSlider();
    } else {
      slideUnlockView.disableSlider();
      sliderDisabled = true;
    }

    // Enable swipe controls
    if (settings.isLockscreenSwipeEnabled()) {
      Resources res = getResources();
      final int minX = res.getDimensionPixelSize(R.dimen.swipe_music_x_min);
      final int maxY = res.getDimensionPixelSize(R.dimen.swipe_music_y_max);
      swipeDetector = new GestureDetector(this, new SwipeGestureListener(this, maxY, minX));
    }

    LockScreenManager lockScreenManager = LockScreenManager.getInstance(this);
    lockScreenManager.setEnabled(true);

    // Register intent filter to capture ACTION_SCREEN_ON
    IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    // These three receivers live from onCreate to onDestroy, while playbackReceiver is paired with
    // onStart and onStop.
    registerReceiver(screenOnReceiver, screenOnFilter);
    // Register internal call listener intent
    IntentFilter callStartFilter =
        new IntentFilter("com.lorvirel.playerprolegacy.lockscreen.lifecycle.CALL_START");
    registerReceiver(callStartReceiver, callStartFilter);
    IntentFilter callPendingFilter =
        new IntentFilter("com.lorvirel.playerprolegacy.lockscreen.lifecycle.CALL_PENDING");
    registerReceiver(callPendingReceiver, callPendingFilter);

    // Read from the slide-guard setting at the end of onCreate.
    showRating = settings.isSlideGuard();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering the receivers registered in onCreate; unregistering a receiver that was never
    // registered throws, so these calls stay matched with onCreate.
    unregisterReceiver(screenOnReceiver);
    unregisterReceiver(callStartReceiver);
    unregisterReceiver(callPendingReceiver);

    albumArtWorker.stop();

    if (artistArtWorker != null) {
      artistArtWorker.stop();
    }

    // shutdownNow drops queued rating polls and interrupts one that is running.
    scheduler.shutdownNow();

    // A configuration change keeps the manager enabled and keeps the retained bitmap, because a
    // new instance is about to replace this one.
    if (!configChanging) {
      LockScreenManager lockScreenManager = LockScreenManager.getInstance(this);
      lockScreenManager.setEnabled(false);
    }

    if (retainedBitmap != null && !configChanging) {
      retainedBitmap.recycle();
      retainedBitmap = null;
    }

    // The other bitmaps belong only to this instance and are always recycled.
    if (cachedBitmap != null) {
      cachedBitmap.recycle();
      cachedBitmap = null;
    }

    if (artBitmap != null) {
      artBitmap.recycle();
      artBitmap = null;
    }

    if (blankBitmap != null) {
      blankBitmap.recycle();
      blankBitmap = null;
    }

    if (scratchBitmap != null) {
      scratchBitmap.recycle();
      scratchBitmap = null;
    }

    // muted is only set in stream-volume mode, which implies audioManager was created.
    if (muted) {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    // Puts back the system timeout that onCreate saved before shortening it.
    if (savedScreenTimeout != -1) {
      Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
          savedScreenTimeout);
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;

    // A pause while focused, or before the first focus gain, keeps the screen and clears the
    // keyboard and pending-unlock flags. A pause after losing focus reports state 1 and closes
    // with finish().
    if (firstStart || hasWindowFocus()) {
      if (keyboardOpened) {
        keyboardOpened = false;
      }
      if (unlockPending) {
        unlockPending = false;
      }
    } else {
      LockScreenService.setState(1);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clearing paused first means focus changes from here on count as happening while active.
    paused = false;
    updateTrackInfo();
    updateClock();
    updatePlayPauseButton();
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // The returned bitmap is what the next instance's getLastNonConfigurationInstance returns in
    // onCreate.
    configChanging = true;
    return retainedBitmap;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // If binding returns null, message 1 is sent to uiHandler.
    serviceHolder = MusicUtils.bindToService(this, serviceConnection);
    if (serviceHolder == null) {
        uiHandler.sendEmptyMessage(1);
    }

    final IntentFilter filter = new IntentFilter();
    filter.addAction("com.lorvirel.playerprolegacy.playstatechanged");
    filter.addAction("com.lorvirel.playerprolegacy.metachanged");
    filter.addAction("com.lorvirel.playerprolegacy.playbackcomplete");
    // The receiver is registered with a copy of the filter, and onStop unregisters it.
    registerReceiver(playbackReceiver, new IntentFilter(filter));
        
    // On first start and after onStop the service is still null here, so this returns at once
    // unless a connection has already set it.
    updateTrackInfo();
    // Clearing finishing means a restart after a stop is not treated as leaving.
    if (finishing) {
      finishing = false;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver(playbackReceiver);
    MusicUtils.unbindFromService(serviceHolder);
    // Clearing the reference makes every later UI update and key override treat the service as
    // absent until it is bound again.
    playbackService = null;

    // Removes every pending message and runnable, including the clock tick.
    uiHandler.removeCallbacksAndMessages(null);
    uiHandler.removeMessages(2);
    uiHandler.removeMessages(521452);
    uiHandler.removeMessages(456788);

    // Stopped after a pause: keep the focused lock screen, otherwise finish it.
    if (!finishing && paused) {
      if (hasWindowFocus()) {
        suppressRelock = true;
      } else {
        finishing = true;
      }
    }

    // Reports state 1 and runs finishLockScreen, which may start the dismiss activity unless
    // relock is suppressed.
    if (finishing) {
      LockScreenService.setState(1);
      finishLockScreen();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      // The first focus gain ends the start-up phase and reports state 0. A later gain after
      // suppressRelock turns it into unlockPending.
      if (firstStart) {
        firstStart = false;
        LockScreenService.setState(0);
      } else if (suppressRelock) {
        suppressRelock = false;
        unlockPending = true;
      } else if (focusLost) {
        focusLost = false;
      }
    } else {
      // Focus lost while paused and not leaving: if the screen is still on, relock is suppressed,
      // so a following onStop keeps the dismiss activity from starting.
      if (!finishing && paused) {
        if (!suppressRelock) {
          boolean screenon;
          // Check whether the screen is still on.
          if (Integer.parseInt(Build.VERSION.SDK) < 7) {
            screenon = settings.isScreenOn();
          } else {
            PowerManager pm =
                (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            screenon = pm.isScreenOn();
          }
          if (screenon) {
            suppressRelock = true;
          }
        }
      } else if (!paused) {
        focusLost = true;
      }
    }

  }

}
