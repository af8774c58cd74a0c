/*
 * Drives the now-playing screen: it shows the current track's title, artist, album, queue
 * position, elapsed and total time, progress and album art, and turns buttons, hardware keys,
 * label drags and menu picks into calls on the playback service. onCreate builds the views,
 * listeners, art worker and executors; onStart binds the service and registers the play-state
 * receiver; onResume redraws the track info; onStop unbinds and clears playbackService; onDestroy
 * stops the workers. playbackService is the state every control goes through, and the methods here
 * that call it check it for null first. Hold-seek state (seekBaseMs, seekStep, lastSeekTime,
 * seekTargetMs, isSeeking) is shared by the key handlers, the seek methods and refreshProgress.
 */
package com.lorvirel.playerprolegacy;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lyrics.client.LyricsClient;
import com.lorvirel.playerprolegacy.album.AlbumArtPickerActivity;
import com.lorvirel.playerprolegacy.album.AlbumGetInfoActivity;
import com.lorvirel.playerprolegacy.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtworkLoader;
import com.lorvirel.playerprolegacy.artwork.ArtworkLoadResult;
import com.lorvirel.playerprolegacy.artwork.ArtworkSource;
import com.lorvirel.playerprolegacy.artwork.BatchAlbumArtTask;
import com.lorvirel.playerprolegacy.dialogs.AlbumArtDialog;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.drawable.ReflectionDrawable;
import com.lorvirel.playerprolegacy.equalizer.AudioEffects;
import com.lorvirel.playerprolegacy.equalizer.EqualizerActivity;
import com.lorvirel.playerprolegacy.playlist.SmartPlaylist;
import com.lorvirel.playerprolegacy.playlist.SmartPlaylistStore;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprolegacy.skin.MediaPlayerViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;
import com.lorvirel.playerprolegacy.track.TrackActionHandler;
import com.lorvirel.playerprolegacy.widgets.SlidingPanel;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlaybackActivity extends FragmentActivity
        implements View.OnTouchListener, PlaylistActionListener, ArtActionListener, TrackActionHandler {

    /**
     * Views are looked up in onCreate from ids the skin helper returns. trackNumberView,
     * ratingBar, moreButton and the volume views may be missing from a skin, so they are
     * null-checked where they are used.
     */
    private TextView trackView;
    private TextView artistView;
    private TextView albumView;
    TextView elapsedTimeView;
    private TextView totalTimeView;
    private TextView trackNumberView;
    private ImageView albumArtView;
    RatingBar ratingBar;
    SeekBar volumeSeekBar;
    /**
     * Its range is set to 0–1000 in onCreate, so every position is drawn as position × 1000 /
     * duration. For example, 60,000 ms of a 240,000 ms track draws 250.
     */
    private ProgressBar progressBar;
    private ImageButton prevButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton shuffleButton;
    private ImageButton shuffleToggleButton;
    private ImageButton repeatButton;
    private ImageButton moreButton;
    /**
     * Clicks run albumArtToggleListener. onCreate marks it selected when sAlbumArtVisible is set,
     * and it is wired only when the volume panel and the volume bar also exist.
     */
    ImageButton albumArtToggle;
    /**
     * Wraps the skin's volume and ratings panel view. onCreate slides it forward when
     * sAlbumArtVisible is set.
     */
    SlidingPanel volumeController;
    /**
     * Becomes true on the first key repeat of a held seek. onKeyUp uses it to tell a hold, which
     * ends with one forced seek, from a short press, which changes track or restarts it.
     */
    private boolean isSeeking = false;
    /**
     * Position shown while a hold-seek runs, or −1 when none is running. While it is 0 or more,
     * refreshProgress uses it instead of the service position and leaves the elapsed text and bar
     * as the seek methods drew them.
     */
    long seekTargetMs = -1;
    boolean isTouchingProgress = false;
    /**
     * Touch positions for dragging a now-playing label sideways. The start is compared with
     * touchSlop to decide when a drag begins, and the last position gives the distance moved on
     * each move event.
     */
    private int touchStartX = -1, touchLastX = -1;
    /**
     * Width of the label's first text line and of the label itself, captured when a drag begins.
     * onTouch uses both to wrap the scroll offset.
     */
    private int textWidth = 0, viewWidth = 0;
    private boolean isScrollingText = false;
    /**
     * Rating fetch most recently scheduled by refreshNowPlayingInfo. It is cancelled before a new
     * one is scheduled, so quick track changes leave only the newest fetch pending.
     */
    private Future pendingRatingTask;
    ArtworkLoader albumArtWorker;
    AudioManager audioManager;
    /**
     * Maximum music stream volume, used to map the stream volume onto the volume bar's 0–10,000
     * range.
     */
    int maxVolume;
    long lastVolumeChangeTime;
    /**
     * Read from the embedded-art preference in onCreate and passed as the last argument of each
     * ArtworkSource built here.
     */
    boolean showAlbumArtDefault;
    /**
     * Flag from the last art result shown. The art-management dialog receives its negation.
     */
    private boolean albumArtIsDefault;

    /**
     * seekBaseMs is the position recorded when a seek key went down, moved by a track duration
     * when a seek crosses a track boundary. seekStep counts the seeks sent since then and sets how
     * far from the base the next target lies.
     */
    private long seekBaseMs, seekStep;
    /**
     * Key-held time at which the last seek was actually sent. The seek methods use it to keep
     * seeks at least 250 ms of key-held time apart.
     */
    long lastSeekTime, unusedTime;
    /**
     * The album, artist, track and path fields describe the track the context menu was opened on.
     * onCreateContextMenu fills them, onSaveInstanceState keeps them across recreation, and the
     * menu, art and dialog actions read them instead of asking the service again.
     */
    String albumName;
    long albumId;
    private String artistName;
    long artistId;
    private String trackName;
    private long audioId;
    /**
     * Duration of the current track in ms. refreshNowPlayingInfo and the seek methods reread it
     * from the service. A value of 0 or less makes the progress display fall back to 0, --:-- and
     * a full bar.
     */
    long trackDurationMs;
    String filePath;

    /**
     * Scaled touch slop from ViewConfiguration. A label drag must move further than this before it
     * starts scrolling.
     */
    private int touchSlop;

    /**
     * True only when the skin provides the volume panel, its toggle and the volume bar. onResume
     * resyncs the bar only then.
     */
    private boolean hasVolumeControls;
    /**
     * Set from settings in onCreate and forwarded as an extra to the screens started from here, so
     * they match this screen's fullscreen mode.
     */
    boolean fullscreen;
    private boolean keepScreenOn;
    /**
     * True from onStop until the next onStart. scheduleRefresh posts nothing while it is set, so
     * the refresh chain cannot restart while the screen is stopped.
     */
    private boolean isStopped;
    /**
     * Last grid key position found by handleDpadNavigation. Both start at 0 and are reset to −1
     * when a key outside the grid arrives.
     */
    private int selectedCol, selectedRow;
    /**
     * Chooses the key handler in onKeyDown: 0 uses handleDpadNavigation and any other value uses
     * handleNumberKey. onCreate sets it to 1, and the slash key flips it between 0 and 1.
     */
    private int navigationMode;
    private boolean hasDpadNavigation;
    /**
     * Dialog helpers carried across configuration changes by
     * onRetainCustomNonConfigurationInstance. onCreate resumes them with the new instance and
     * onDestroy detaches them.
     */
    private ShareProgressDialog shareHelper;
    private DeleteDialogController deleteTask;

    /**
     * Shown while a picked image is saved as album art. onDestroy dismisses it if it is still up,
     * so it cannot outlive the window.
     */
    ProgressDialog progressDialog;
    /**
     * Connected in onResume when not yet connected and released in onDestroy. It is passed to the
     * sharing and lyrics helpers.
     */
    private LyricsClient artworkLoader;
    /**
     * Single-thread scheduler for the delayed rating fetch. onDestroy shuts it down with
     * shutdownNow, after which schedule throws RejectedExecutionException, which
     * refreshNowPlayingInfo catches and logs.
     */
    ScheduledExecutorService scheduledExecutor;
    /**
     * Fixed pool of three threads created in onCreate and shut down in onDestroy.
     */
    ExecutorService threadPool;
    /**
     * One toast reused by showMessage, so a new status message replaces the text on screen instead
     * of queuing another toast behind it.
     */
    private Toast statusToast;

    /**
     * Drawing options for the ReflectionDrawable around the album art, read from the skin helper
     * in onCreate.
     */
    private int albumArtRadius;
    private boolean albumArtShadow;
    private boolean albumArtBorder;

    GestureDetector gestureDetector;

    /**
     * openEqualizer checks these in order: an available equalizer opens its screen, a missing pack
     * shows dialog 48, and anything else shows a pack-status toast.
     */
    boolean isDspPackMissing;
    boolean isEqualizerAvailable;

    /**
     * Static, so its value carries over to the next instance of this screen. When set, onCreate
     * selects the toggle button and slides the volume panel forward.
     */
    static boolean sAlbumArtVisible = false;

    PlayerProSettings settings;

    /**
     * Token from bindToService in onStart, handed back to unbindFromService in onStop. A null
     * token means binding failed, and onStart then sends message 2 to refreshHandler.
     */
    private ContextHolder serviceToken;
    IMediaPlaybackService playbackService;

    /**
     * Ids returned by the skin setup. onTouch compares a view's id with the three now-playing
     * label ids to decide whether it handles the touch.
     */
    private MediaPlayerViewIds viewIds;
    private SkinHelper viewFactory;

    /**
     * Hands the delete and share helpers to the next instance on a configuration change. onCreate
     * reads the pair back with getLastCustomNonConfigurationInstance and resumes each non-null
     * helper.
     */
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        return new ServicePair(deleteTask, shareHelper);
    }

    /**
     * Takes message 0, which onTouch posts with a label as its object one second after a label
     * drag ends. A new drag on that label removes the pending message, and onStop removes all of
     * them.
     */
    final Handler uiHandler = new UiHandler(this);

    /**
     * Each listener is built once per instance with a reference back to this activity. onCreate
     * wires them to controls by their field type, for example the rating-change listener goes on
     * the rating bar and the seek listeners go on the progress and volume bars.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new AlbumArtCache(this);
    private View.OnTouchListener ratingTouchListener = new RatingTouchListener(this);
    private SeekBar.OnSeekBarChangeListener progressSeekListener = new ProgressSeekListener(this);
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekBarListener(this);
    private View.OnClickListener albumArtToggleListener = new VolumePanelToggleListener(this);
    private View.OnClickListener moreClickListener = new ActivityClickListener(this);
    private View.OnClickListener shuffleClickListener = new NowPlayingClickListener(this);
    private View.OnClickListener shuffleToggleClickListener = new PreviousClickListener(this);
    private View.OnClickListener repeatClickListener = new ControlClickListener(this);
    private View.OnClickListener playPauseClickListener = new NextClickListener(this);
    private View.OnClickListener prevClickListener = new RestartOrPreviousClickListener(this);
    private View.OnClickListener nextClickListener = new NextTrackClickListener(this);
    /**
     * Hold listeners for previous and next. onCreate gives them to the ButtonRepeatHelper of each
     * button rather than setting them on the buttons directly.
     */
    private ButtonHoldListener prevHoldListener = new PreviousHoldListener(this);
    private ButtonHoldListener nextHoldListener = new NextHoldListener(this);

    // Keyboard rows used for seeking with a hardware keyboard
    private final int[][] numberPadKeys = {
            {
                    KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_T,
                    KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P
            },
            {
                    KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_G,
                    KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_DEL
            },
            {
                    KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_B,
                    KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_ENTER
            }
    };

    /**
     * Passed to bindToService in onStart.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    /**
     * Reattached to the art view each time showAlbumArt runs.
     */
    private View.OnTouchListener artTouchListener = new AlbumArtTouchListener(this);

    /**
     * Gets message 1 from scheduleRefresh, message 3 after a successful art change, message 5 from
     * art action 14 and message 2 when binding fails. It is also given to the art worker. onStop
     * removes all of its callbacks and messages.
     */
    final Handler refreshHandler = new RefreshHandler(this);

    /**
     * Registered in onStart for play-state, metadata and playback-complete broadcasts, and
     * unregistered in onStop.
     */
    private BroadcastReceiver playStateReceiver = new PlaybackStateReceiver(this);
    /**
     * Registered in onCreate. The quit menu item unregisters it itself and sets it to null, so
     * onDestroy does not unregister it a second time.
     */
    private BroadcastReceiver quitReceiver = new QuitReceiver(this);

    final void showArtFailedToast() {
        Toast.makeText(this, getResources().getString(R.string.albumart_failure), Toast.LENGTH_SHORT).show();
    }

    // Starts playback of the file or playlist passed in the launching intent
    final void handleLaunchIntent() {
        // Stays null unless the intent carries a playlist extra that resolves to a song list.
        long[] list = null;
        // Without a bound service nothing happens, and the intent is kept for a later call.
        if (this.playbackService != null) {
            Intent intent = getIntent();
            Uri data = intent.getData();
            // A data Uri is turned into something to open. file: paths are matched against the
            // media store, content: Uris from providers other than media are queried for their
            // _data column, and any other Uri is opened as given.
            if (data != null && data.toString().length() > 0) {
                String scheme = data.getScheme();
                String path;
                if ("file".equals(scheme)) {
                    path = data.getPath();
                    Uri mediaUri = findMediaUriForPath(path);
                    if (mediaUri != null) {
                        // The media-store Uri is preferred when one is found; otherwise the raw
                        // file path is opened.
                        path = mediaUri.toString();
                    }
                } else if ("content".equals(scheme) && !"media".equals(data.getAuthority())) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver()
                                .query(data, new String[]{"_id", "_data"}, null, null, null);
                    } catch (Exception ignored) {
                    }
                    // A failed query, a null cursor or an empty result leaves path null, which
                    // falls back to the Uri string below.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        } else {
                            path = null;
                        }
                        cursor.close();
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }
                // For example, a content Uri whose authority is media keeps path null, so the Uri
                // string itself is opened.
                String target = path == null ? data.toString() : path;
                try {
                    // Playback is stopped first so the new file replaces the current one. Only
                    // after success is the intent replaced with an empty one, so a later call does
                    // not reopen the same data; on failure the intent stays.
                    this.playbackService.stop();
                    this.playbackService.openFile(target, false);
                    this.playbackService.play();
                    setIntent(new Intent());
                } catch (Exception e) {
                    Log.d("MediaPlaybackActivity", "Couldn't start playback: " + e);
                }
            }
            // The playlist id picks the source: −6 uses MusicUtils.getSpecialPlaylistSongs, other
            // negative ids are smart playlists looked up by the playlistname extra and the id, and
            // ids of 0 or more are stored playlists.
            if (intent.hasExtra("playlist")) {
                long playlistId = intent.getLongExtra("playlist", 0L);
                if (playlistId == -6L) {
                    list = MusicUtils.getSpecialPlaylistSongs((Context) this);
                } else if (playlistId < 0L) {
                    String playlistName = intent.getExtras().getString("playlistname");
                    SmartPlaylist playlist = new SmartPlaylistStore(this, this.settings)
                            .getRuleOrDefault(playlistName, (int) playlistId);
                    if (playlist != null) {
                        // The smart playlist is limited to the music folder only when that setting
                        // is active; otherwise null is passed as the folder. The cursor is closed
                        // after its ids are copied out.
                        Cursor cursor = playlist.query(this, this.settings,
                                this.settings.isMusicFolderActivated() ? this.settings.getMusicFolder() : null, null);
                        list = MusicUtils.getSongListForCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    list = MusicUtils.getSongListForPlaylist(this, playlistId);
                }
                // The list opens at position −1 and then plays. Failures are ignored, and the
                // extra is still removed.
                if (list != null) {
                    try {
                        this.playbackService.open(list, -1);
                        this.playbackService.play();
                    } catch (Exception ignored) {
                    }
                }
                // The extra is removed so a later call does not queue the same playlist again,
                // even when the list was null.
                intent.removeExtra("playlist");
            }
            // Redraws the labels with art loaded synchronously (true), then restarts the refresh
            // chain with the delay that refreshProgress returns.
            this.refreshNowPlayingInfo(true);
            this.scheduleRefresh(this.refreshProgress());
        }
    }

    final void showArtClearedToast() {
        Toast.makeText(this, getResources().getString(R.string.albumart_cleared), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts message 1 after delayMs, first removing any pending one, so this method leaves at most
     * one queued. A delay of 0 or less, such as the −1 refreshProgress returns when paused, posts
     * nothing, and so does a stopped screen.
     */
    final void scheduleRefresh(long delayMs) {
        if (!isStopped && delayMs > 0) {
            Message msg = refreshHandler.obtainMessage(1);
            refreshHandler.removeMessages(1);
            refreshHandler.sendMessageDelayed(msg, delayMs);
        }
    }

    //showAlbumArt显示封面图
    final void showAlbumArt(ArtworkLoadResult result) {
        // A null result leaves the current art untouched.
        if (result == null) {
            return;
        }
        this.albumArtIsDefault = result.isDefault;
        Bitmap albumImage = result.bitmap;
        // A bitmap is wrapped in a ReflectionDrawable with the skin's radius, shadow and border
        // options. Without a bitmap the view is cleared and made INVISIBLE, so it keeps its space
        // in the layout.
        if (albumImage != null) {
            Resources resources = this.getResources();
            ReflectionDrawable drawable = new ReflectionDrawable(
                    resources, albumImage,
                    this.albumArtRadius,
                    this.albumArtShadow,
                    this.albumArtBorder);
            drawable.setDither(true);
            this.albumArtView.setImageDrawable(drawable);
            this.albumArtView.setVisibility(View.VISIBLE);
        } else {
            this.albumArtView.setImageBitmap(null);
            this.albumArtView.setVisibility(View.INVISIBLE);
        }
        // The touch listener and the context menu are attached again on every call, whichever path
        // delivered the art.
        this.albumArtView.setOnTouchListener(this.artTouchListener);
        this.registerForContextMenu(this.albumArtView);
    }

    /**
     * Chooses the plural form of the success message from count and formats count into it.
     * onActivityResult passes 1.
     */
    final void showArtSavedToast(int count) {
        Resources resources = this.getResources();
        Object[] countArg = { Integer.valueOf(count) };
        int resId = R.plurals.albumart_success;
        String message = resources.getQuantityString(resId, count, countArg);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //seekBackward向后快进music
    final void seekBackward(int repeatCount, long keyDownTime) {
        // Reads the field once and makes every call below on that one reference.
        IMediaPlaybackService localPlaybackService = this.playbackService;
        if (localPlaybackService == null) {
            return;
        }
        try {
            long newPosition;
            // repeatCount 0 is the first key-down. It records the start position and resets the
            // counters without seeking, so a short press seeks nothing here and onKeyUp decides
            // what happens.
            if (repeatCount == 0) {
                this.seekBaseMs = localPlaybackService.getPositionMs();
                this.lastSeekTime = 0;
                this.seekStep = 1;
                this.isSeeking = false;
            } else {
                this.isSeeking = true;
                long step = this.seekStep;
                // Steps 1–20 each move 2,500 ms; after that each step adds 10,000 ms on top of the
                // 50,000 ms reached at step 20. Step 4 targets base − 10,000, and step 25 targets
                // base − 100,000.
                if (step < 21) {
                    newPosition = this.seekBaseMs - (2500 * step);
                } else {
                    newPosition = this.seekBaseMs - 50000 - (10000 * (step - 20));
                }

                // A target before zero goes to the previous track and rereads the duration. Both seekBaseMs
                // and the target then move forward by that duration, so later steps keep counting
                // back from the end of the track the service now reports. With a 180,000 ms
                // duration, a target of −5,000 becomes 175,000.
                if (newPosition < 0) {
                    localPlaybackService.previous();
                    this.trackDurationMs = localPlaybackService.getDuration();
                    this.seekBaseMs += this.trackDurationMs;
                    newPosition += this.trackDurationMs;
                }

                // Seeks are sent only when more than 250 ms of key-held time has passed since the
                // last one. Between sends the target is still drawn, but seekStep does not
                // advance. repeatCount −1, which onKeyUp passes, forces the seek.
                long timeSinceLastSeek = keyDownTime - this.lastSeekTime;
                if (timeSinceLastSeek > 250 || repeatCount < 0) {
                    this.seekStep++;
                    localPlaybackService.seek(newPosition);
                    this.lastSeekTime = keyDownTime;
                }

                // Key repeats draw the target in the elapsed text and the 0–1000 bar; for example,
                // a target of 90,000 of 180,000 ms draws 500. The forced key-up call clears the
                // target instead, so refreshProgress shows the real position again.
                if (repeatCount >= 0) {
                    this.seekTargetMs = newPosition;
                    if (this.trackDurationMs > 0) {
                        long elapsedSeconds = this.seekTargetMs / 1000L;
                        String elapsedText = MusicUtils.makeTimeString(this, elapsedSeconds);
                        this.elapsedTimeView.setText(elapsedText);
                        long progressTimesThousand = this.seekTargetMs * 1000L;
                        int progress = (int) (progressTimesThousand / this.trackDurationMs);
                        this.progressBar.setProgress(progress);
                    } else {
                        String zeroText = MusicUtils.makeTimeString(this, 0L);
                        this.elapsedTimeView.setText(zeroText);
                        this.totalTimeView.setText("--:--");
                        this.progressBar.setProgress(1000);
                    }
                } else {
                    this.seekTargetMs = -1;
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    //findMediaUriForPath按路径显示媒体数据
    private Uri findMediaUriForPath(String path) {
        Uri uri = null;
        // The content Uri chosen for the path's storage is queried for an exact _data match first.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };

        Cursor cursor = null;
        android.content.ContentResolver contentResolver = getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[] {path};

        try {
            cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, null);

            // With no exact match, any external track whose path ends in the same file name is a
            // candidate. For /a/x.mp3 the pattern is %/x.mp3. A path without a separator stops
            // here and returns null.
            if (cursor == null || cursor.getCount() == 0) {
                int slashIndex = path.lastIndexOf(File.separator);
                if (slashIndex != -1) {
                    selection = MediaStore.Audio.Media.DATA + " LIKE ?";
                    selectionArgs[0] = "%/" + path.substring(slashIndex + 1);

                    if (cursor != null) {
                        cursor.close();
                    }

                    cursor = contentResolver.query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);

                    if (cursor != null) {
                        // Pick the first match whose file size equals the given file's
                        while (cursor.moveToNext()) {
                            String foundPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            if (foundPath != null && new File(foundPath).length() == new File(path).length()) {
                                // Column 0 is _ID, the first column of the projection, and it is
                                // appended to the external content Uri.
                                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(cursor.getLong(0))).build();
                                break;
                            }
                        }
                    }
                }
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(cursor.getLong(0))).build();
            }

            // The cursor is null only when a query returned null, so there is nothing to close. On
            // any thrown error the cursor is closed and the error rethrown.
            if (cursor == null) {
                return uri;
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }

        cursor.close();
        return uri;
    }

    //seekForward向前快进music
    final void seekForward(int repeatCount, long keyDownTime) {
        IMediaPlaybackService localPlaybackService = this.playbackService;
        if (localPlaybackService == null) {
            return;
        }
        try {
            long newPosition;
            // Same first-press reset as seekBackward: the start position is recorded and nothing
            // is seeked.
            if (repeatCount == 0) {
                this.seekBaseMs = localPlaybackService.getPositionMs();
                this.lastSeekTime = 0;
                this.seekStep = 1;
                this.isSeeking = false;
            } else {
                this.isSeeking = true;
                // Same step sizes as seekBackward, but added instead of subtracted: step 3 targets
                // base + 7,500, and step 22 targets base + 70,000.
                if (this.seekStep < 21) {
                    newPosition = this.seekBaseMs + (2500 * this.seekStep);
                } else {
                    newPosition = this.seekBaseMs + 50000 + (10000 * (this.seekStep - 20));
                }
                // The duration is reread on every repeat, before the end check below uses it.
                this.trackDurationMs = localPlaybackService.getDuration();
                // A target within 1,250 ms of the end goes to the next track, and both seekBaseMs and the
                // target drop by the duration. With a 200,000 ms duration, base 195,000 and step 3
                // give 202,500. That is at or past 198,750, so the seek goes to 2,500.
                long threshold = this.trackDurationMs - 1250;
                if (newPosition >= threshold) {
                    localPlaybackService.next();
                    this.seekBaseMs -= this.trackDurationMs;
                    newPosition -= this.trackDurationMs;
                }

                // Same 250 ms spacing and forced key-up seek as seekBackward.
                if ((keyDownTime - this.lastSeekTime) > 250 || repeatCount < 0) {
                    this.seekStep++;
                    localPlaybackService.seek(newPosition);
                    this.lastSeekTime = keyDownTime;
                }

                // Same display update as seekBackward; the forced key-up call (−1) clears the
                // target.
                if (repeatCount >= 0) {
                    this.seekTargetMs = newPosition;
                    if (this.trackDurationMs > 0) {
                        long seconds = this.seekTargetMs / 1000L;
                        String timeText = MusicUtils.makeTimeString(this, seconds);
                        this.elapsedTimeView.setText(timeText);
                        long scaled = this.seekTargetMs * 1000L;
                        int progress = (int) (scaled / this.trackDurationMs);
                        this.progressBar.setProgress(progress);
                    } else {
                        String zeroText = MusicUtils.makeTimeString(this, 0L);
                        this.elapsedTimeView.setText(zeroText);
                        this.totalTimeView.setText("--:--");
                        this.progressBar.setProgress(1000);
                    }
                } else {
                    this.seekTargetMs = -1;
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Reads the current track from the service and fills the labels, the queue position, the total
     * time and the art. forFullscreenOnly true loads the art synchronously on this thread through
     * ArtworkLoader.loadArtwork; false queues it on the background worker. A null path or any
     * RemoteException finishes the screen.
     */
    final void refreshNowPlayingInfo(boolean forFullscreenOnly) {
        if (this.playbackService != null) {
            try {
                String path = this.playbackService.getPath();
                if (path == null) {
                    Log.e("MediaPlaybackActivity", "Track is null");
                    this.finish();
                } else {
                    // A negative audio id is treated as a track with no id. The path is
                    // shown as the title, and artist and album show as unknown.
                    if (this.playbackService.getAudioId() < 0) {
                        // Show the path only when the track has no id
                        if (this.trackNumberView != null) {
                            // The track is shown as 1 of 1, formatted by the skin helper.
                            String zeroFormat = viewFactory.formatFraction(1, 1);
                            this.trackNumberView.setText(zeroFormat);
                        }

                        this.trackView.setText(path);
                        CharSequence unknownArtist = this.getString(R.string.unknown_artist_name);
                        this.artistView.setText(unknownArtist);
                        CharSequence unknownAlbum = this.getString(R.string.unknown_album_name);
                        this.albumView.setText(unknownAlbum);

                        // Art is still queued, with −1 for both ids and a null artist and path.
                        long negativeOne = -1;
                        ArtworkSource source = new ArtworkSource(
                                negativeOne, negativeOne, null, null, this.showAlbumArtDefault);
                        this.albumArtWorker.enqueue(source);
                    } else {
                        String artistText = this.playbackService.getArtistName();
                        // The service's <unknown> placeholder is replaced with the localized
                        // unknown name. The album label gets the same treatment on the next lines.
                        if ("<unknown>".equals(artistText)) {
                            artistText = this.getString(R.string.unknown_artist_name);
                        }
                        this.artistView.setText(artistText);

                        String albumText = this.playbackService.getAlbumName();
                        long trackAlbumId = this.playbackService.getAlbumId();
                        String albumLabel = "<unknown>".equals(albumText)
                                ? this.getString(R.string.unknown_album_name) : albumText;
                        this.albumView.setText(albumLabel);

                        String trackText;
                        // Without a title, the file name after the last separator is shown, or the
                        // whole path when it has no separator. /music/a/song.mp3 shows song.mp3.
                        String title = this.playbackService.getTrackName();
                        if (title != null) {
                            trackText = title;
                        } else {
                            int slashIndex = path.lastIndexOf(File.separator);
                            if (slashIndex != -1) {
                                trackText = path.substring(slashIndex + 1);
                            } else {
                                trackText = path;
                            }
                        }
                        this.trackView.setText(trackText);

                        if (this.trackNumberView != null) {
                            // The queue position is shown 1-based, and a negative position shows
                            // as 1. Index 4 of a 12-track queue is formatted as 5 of 12.
                            int index = this.playbackService.getQueuePosition();
                            int position = index >= 0 ? index + 1 : 1;
                            int queueLength = this.playbackService.getQueueSize();
                            String queuePosition = viewFactory.formatFraction(position, queueLength);
                            this.trackNumberView.setText(queuePosition);
                        }

                        // The path is read again here and used both for the art source and to
                        // decide whether to fetch a rating.
                        String trackFilePath = this.playbackService.getPath();
                        long trackArtistId = this.playbackService.getArtistId();

                        if (forFullscreenOnly) {
                            ArtworkLoadResult art = ArtworkLoader.loadArtwork(
                                    this,
                                    this.viewFactory,
                                    new ArtworkSource(trackAlbumId, trackArtistId, artistText, trackFilePath, this.showAlbumArtDefault)
                            );
                            this.showAlbumArt(art);
                        } else {
                            this.albumArtWorker.enqueue(new ArtworkSource(
                                    trackAlbumId, trackArtistId, artistText, trackFilePath, this.showAlbumArtDefault));
                        }

                        // The rating fetch runs 100 ms later on the scheduler. The previous fetch
                        // is cancelled first, interrupting it if it is running, so only the newest
                        // track's fetch remains.
                        if (trackFilePath != null) {
                            IMediaPlaybackService service = this.playbackService;
                            if (service != null) {
                                try {
                                    if (this.pendingRatingTask != null) {
                                        this.pendingRatingTask.cancel(true);
                                    }

                                    this.pendingRatingTask = this.scheduledExecutor.schedule(
                                            new RatingFetchTask(this, service),
                                            100,
                                            TimeUnit.MILLISECONDS);
                                } catch (RejectedExecutionException rejected) {
                                    Log.e("MediaPlaybackActivity", "Failed to submit GET rating request: " + this.scheduledExecutor, rejected);
                                }
                            }
                        }
                    }

                    // Runs for tracks with and without an id. The stored duration feeds the
                    // progress math in refreshProgress and the seek methods.
                    this.trackDurationMs = this.playbackService.getDuration();
                    String durationText = MusicUtils.makeTimeString(this, this.trackDurationMs / 1000L);
                    this.totalTimeView.setText(durationText);
                }
            } catch (RemoteException e) {
                Log.e("MediaPlaybackActivity", "Unexpected error caught: ", e);
                this.finish();
            }
        }
    }

    //handleDpadNavigation处理导航快进倒回
    private boolean handleDpadNavigation(int keyCode) {
        if (this.playbackService == null) {
            return false;
        }

        // newRow receives the key's index within its keyboard row (0–9), and newCol receives which
        // keyboard row it is in (0–2). Both are compared with selectedRow and selectedCol, which
        // hold the same pair.
        int newRow = -1;
        int newCol = -1;
        int seekDirection = 0;   // 0 = no seek, 1 = forward, -1 = backward
        boolean handled = false;

        // The grid is searched column by column, and the search stops at the first match.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 3; row++) {
                if (numberPadKeys[row][col] == keyCode) {
                    newRow = col;
                    newCol = row;
                    handled = true;
                    break;
                }
            }
            if (handled) break;
        }

        if (handled) {
            // The same key twice gives no direction. On the top row, moving right seeks forward
            // and moving left seeks backward; the bottom row is the reverse. Moving up a row seeks
            // forward on the left half (0–4) and backward on the right half (5–9), and moving down
            // does the opposite. Sideways moves within the middle row give no direction. For
            // example, Q then W is forward.
            if (newRow != this.selectedRow || newCol != this.selectedCol) {
                if (newCol == 0 && this.selectedCol == 0 && newRow > this.selectedRow) {
                    seekDirection = 1;
                } else if (newCol == 0 && this.selectedCol == 0 && newRow < this.selectedRow) {
                    seekDirection = -1;
                } else if (newCol == 2 && this.selectedCol == 2 && newRow > this.selectedRow) {
                    seekDirection = -1;
                } else if (newCol == 2 && this.selectedCol == 2 && newRow < this.selectedRow) {
                    seekDirection = 1;
                } else if (newCol < this.selectedCol && newRow <= 4) {
                    seekDirection = 1;
                } else if (newCol < this.selectedCol && newRow >= 5) {
                    seekDirection = -1;
                } else if (newCol > this.selectedCol && newRow <= 4) {
                    seekDirection = -1;
                } else if (newCol > this.selectedCol && newRow >= 5) {
                    seekDirection = 1;
                }
            }

            this.selectedRow = newRow;
            this.selectedCol = newCol;

            try {
                // The seek moves seekDirection × 5 ms from the current position, so a key with no
                // direction seeks to where playback already is.
                this.playbackService.seek(this.playbackService.getPositionMs() + seekDirection * 5);
            } catch (RemoteException ignored) {
            }

            // Called for its display update; the returned delay is discarded.
            this.refreshProgress();
            return true;
        }

        // A key outside the grid resets the last position. seekDirection is always 0 here, so the
        // method returns false and onKeyDown handles the key itself.
        this.selectedRow = -1;
        this.selectedCol = -1;
        return (seekDirection != 0);
    }

    /**
     * Jumps to a fixed share of the track, but only for keys on the top keyboard row: Q is 0 %, W
     * is 10 %, and so on up to P at 90 %. For example, E (index 2) on a 240,000 ms track seeks to
     * 48,000 ms. Any other key returns false so onKeyDown can handle it.
     */
    private boolean handleNumberKey(int keyCode) {
        if (this.playbackService == null) {
            return false;
        }

        int col = -1, row = -1;
        for (int i = 0; i < 10; i++) {
            if (numberPadKeys[0][i] == keyCode) {
                col = i;
                row = 0;
                break;
            }
        }

        if (col == -1) {
            return false;
        }

        int percentage = (row * 10) + col;
        int scaledPercent = (percentage * 100) / 10;

        try {
            this.playbackService.seek(this.playbackService.getDuration() * scaledPercent / 100L);
        } catch (RemoteException ignored) {
        }

        this.refreshProgress();
        return true;
    }

    //finishOrReturnToBrowser处理退出以及返回浏览器
    final void finishOrReturnToBrowser() {
        ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = this.getPackageName();
        // Checks the task behind this one. If neither its base nor its top activity belongs to
        // this package, the browser is started in a new task with everything above it cleared, and
        // then this screen finishes. With fewer than two tasks, or when the previous task is this
        // app's, the screen just finishes.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(2);

        if (tasks != null && tasks.size() == 2) {
            ActivityManager.RunningTaskInfo previousTask = tasks.get(1);
            if ((previousTask.baseActivity == null || !previousTask.baseActivity.getPackageName().equals(packageName))
                    && (previousTask.topActivity == null || !previousTask.topActivity.getPackageName().equals(packageName))) {
                Intent browserIntent = new Intent();
                browserIntent.setClass(this, MusicBrowserActivity.class);
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(browserIntent);
                this.finish();
                return;
            }
        }
        this.finish();
    }

    //showMessage信息提醒提示
    final void showMessage(int resId) {
        // The toast is created once, centred, and reused; setText changes the message of that same
        // toast.
        if (this.statusToast == null) {
            this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            this.statusToast.setGravity(Gravity.CENTER, 0, 0);
        }
        this.statusToast.setText(resId);
        this.statusToast.show();
    }

    //openEqualizer打开均衡器
    final void openEqualizer() {
        if (isEqualizerAvailable)
        {
            Intent intent = new Intent();
            intent.putExtra("fullscreen", this.fullscreen);
            intent.setClass(this, EqualizerActivity.class);
            startActivity(intent);
        }
        else if (isDspPackMissing)
        {
            showDialog(48);
        }
        else
        {
            // Otherwise the sound pack status chooses the toast: 0 shows not installed, 2 shows
            // wrong version, and any other value shows not activated.
            int packStatus = AudioEffects.getSoundPackStatus(this);
            if (packStatus == 0)
            {
                Toast.makeText(this, getResources().getString(R.string.dsp_pack_not_installed), Toast.LENGTH_LONG).show();
            }
            else if (packStatus == 2)
            {
                Toast.makeText(this, getResources().getString(R.string.dsp_pack_wrong_version), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.dsp_pack_not_activated), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True only on D-pad devices while focus is on previous, next or play/pause. The left and
     * right keys seek only in that case.
     */
    private boolean isNavigationFocused() {
        return this.hasDpadNavigation &&
                (this.prevButton.isFocused() ||
                        this.nextButton.isFocused() ||
                        this.playPauseButton.isFocused());
    }

    //togglePlayPause播放/暂停按键
    final void togglePlayPause() {
        try {
            if (this.playbackService != null) {
                // Pauses when playing, else plays. The refresh chain is restarted with the new delay.
                if (this.playbackService.isPlaying()) {
                    this.playbackService.pause();
                } else {
                    this.playbackService.play();
                }
                long delay = this.refreshProgress();
                this.scheduleRefresh(delay);
                this.updatePlayPauseButton();
            }
        } catch (RemoteException ignored) {
        }
    }

    //toggleShuffle随机播放
    final void toggleShuffle() {
        if (this.playbackService == null) return;

        try {
            int mode = this.playbackService.getShuffleMode();

            // Shuffle mode 0 is off, 1 or 2 is on. Turning shuffle on while repeat is 1 (current)
            // also switches repeat to 2 (all), and the repeat button is refreshed to match.
            if (mode == 0) {
                this.playbackService.setShuffleMode(1);
                if (this.playbackService.getRepeatMode() == 1) {
                    this.playbackService.setRepeatMode(2);
                    this.updateRepeatButton();
                }
                this.showMessage(R.string.shuffle_on_notif);
            } else if (mode == 1 || mode == 2) {
                this.playbackService.setShuffleMode(0);
                this.showMessage(R.string.shuffle_off_notif);
            } else {
                Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + mode);
            }

            this.updateShuffleButton();
        } catch (RemoteException ignored) {
        }
    }

    //updateRepeatButton更新 重复模式按钮(NOT SET,REPEAT ALL)
    final void updateRepeatButton() {
        if (this.playbackService != null) {
            try {
                int repeatMode = this.playbackService.getRepeatMode();
                // The skin helper chooses the button's look from the raw repeat mode.
                this.viewFactory.setRepeatButtonState(this.repeatButton, repeatMode);
            } catch (RemoteException ignored) {
            }
        }
    }

    //updateShuffleButton更新 随机播放按钮状态(NOT RANDOM,RANDOM)
    final void updateShuffleButton() {
        if (this.playbackService != null) {
            try {
                int shuffleMode = this.playbackService.getShuffleMode();
                // The skin helper chooses the toggle's look from the raw shuffle mode.
                this.viewFactory.setShuffleButtonState(this.shuffleToggleButton, shuffleMode);
            } catch (RemoteException ignored) {
            }
        }
    }

    //updatePlayPauseButton 更新播放/暂停按键状态(PLAY,PAUSE)
    final void updatePlayPauseButton() {
        try {
            boolean playing;
            // The selected state marks playing on both the button and the progress bar. A null
            // service counts as not playing.
            playing = this.playbackService != null && this.playbackService.isPlaying();
            if (playing) {
                this.playPauseButton.setSelected(true);
                if (this.progressBar != null) {
                    this.progressBar.setSelected(true);
                }
                return;
            } else {
                this.playPauseButton.setSelected(false);
                if (this.progressBar != null) {
                    this.progressBar.setSelected(false);
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    //refreshProgress表示进度条状态的刷新
    final long refreshProgress() {
        if (playbackService == null) {
            return 500L;
        }

        try {
            long elapsedMs;
            // During a hold-seek, the target being shown stands in for the service position.
            if (this.seekTargetMs < 0) {
                elapsedMs = this.playbackService.getPositionMs();
            } else {
                elapsedMs = this.seekTargetMs;
            }
            // The delay runs to the next whole second of playback, but never below 50 ms, so the
            // seconds text turns over close to on time. At 12,300 ms the next refresh comes in 700
            // ms; at 12,980 ms the 20 ms gap is raised to 50.
            long remainingMs = 1000 - elapsedMs % 1000;
            long refreshDelay = (remainingMs < 50) ? 50 : remainingMs;

            // With a known duration, the elapsed text and the bar are drawn unless a hold-seek
            // target is showing. For example, 45,000 of 180,000 ms draws 250.
            if (elapsedMs >= 0 && this.trackDurationMs > 0) {
                if (this.seekTargetMs < 0) {
                    long elapsedSeconds = elapsedMs / 1000;
                    String elapsedText = MusicUtils.makeTimeString(this, elapsedSeconds);
                    this.elapsedTimeView.setText(elapsedText);
                    long scaled = elapsedMs * 1000;
                    int progress = (int)(scaled / this.trackDurationMs);
                    this.progressBar.setProgress(progress);
                }
                // Returns −1 when not playing. scheduleRefresh ignores values that are
                // not positive, so the refresh chain stops until something schedules it again.
                return this.playbackService.isPlaying() ? refreshDelay : -1;
            } else if (!(elapsedMs <= 0 && this.trackDurationMs <= 0)) {
                return refreshDelay;
            } else {
                String zeroText = MusicUtils.makeTimeString(this, 0L);
                this.elapsedTimeView.setText(zeroText);
                this.totalTimeView.setText("--:--");
                this.progressBar.setProgress(1000);
                return refreshDelay;
            }
        } catch (RemoteException ignored) {
        }
        // A missing service or a failed call is retried in 500 ms.
        return 500L;
    }

    // Cycles the repeat mode: off -> all -> current -> off
    final void cycleRepeatMode() {
        IMediaPlaybackService service = this.playbackService;
        try {
            if (service != null) {
                int repeatMode = this.playbackService.getRepeatMode();
                // Repeat mode 0 is off, 2 is all, anything else is current. The cycle goes 0 → 2 → 1 → 0.
                if (repeatMode == 0) {
                    this.playbackService.setRepeatMode(2);
                    this.showMessage(R.string.repeat_all_notif);
                } else if (repeatMode == 2) {
                    this.playbackService.setRepeatMode(1);
                    // Switching to repeat current turns shuffle off. This is the reverse of
                    // toggleShuffle, which moves repeat current to repeat all when shuffle goes
                    // on.
                    if (this.playbackService.getShuffleMode() != 0) {
                        this.playbackService.setShuffleMode(0);
                        this.updateShuffleButton();
                    }
                    this.showMessage(R.string.repeat_current_notif);
                } else {
                    this.playbackService.setRepeatMode(0);
                    this.showMessage(R.string.repeat_off_notif);
                }
                this.updateRepeatButton();
            }
        } catch (RemoteException ignored) {
        }
    }

    //实现接口调用
    @Override
    public final void onArtAction(int actionId) {
        Bundle params;
        Message msg;
        Intent intent;

        // Each action either runs a task or opens a screen. Screens opened for a result use the
        // action id as the request code, and onActivityResult uses that code to reload the art on
        // success.
        switch (actionId) {
            // Starts a batch art task for the menu track, passing the auto-download setting and a
            // listener built on this activity.
            case 13:
                // 请求专辑封面
                new BatchAlbumArtTask(
                        this,
                        this.filePath,
                        this.trackName,
                        this.albumName,
                        this.artistName,
                        this.albumId,
                        this.settings.isAlbumAutoArtDownload(),
                        new ArtworkTaskListener(this))
                        .execute(new Void[0]);
                break;

            // Sends message 5 to refreshHandler right away, with the album id and file path in a
            // Bundle.
            case 14:
                params = new Bundle();
                params.putLong("albumid", this.albumId);
                params.putString("file", this.filePath);
                msg = refreshHandler.obtainMessage(5);
                msg.obj = params;
                refreshHandler.sendMessage(msg);
                break;

            // Opens the album art picker with the menu track's metadata and the fullscreen flag.
            case 32:
                params = new Bundle();
                params.putString("album", this.albumName);
                params.putLong("albumid", this.albumId);
                params.putString("artist", this.artistName);
                params.putString("file", this.filePath);
                params.putString("track", this.trackName);
                params.putBoolean("fullscreen", this.fullscreen);
                intent = new Intent();
                intent.setClass(this, AlbumArtPickerActivity.class);
                intent.putExtras(params);
                startActivityForResult(intent, 32);
                break;

            // The chooser wraps an image GET_CONTENT intent. The picked image returns to
            // onActivityResult under request code 33.
            case 33: {
                // 获取外部源
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.pick_art_app);
                Intent chooser = Intent.createChooser(intent, title);
                startActivityForResult(chooser, 33);
                break;
            }

            // Actions 34 and 35 both open ArtPickerActivity with the same extras apart from the
            // source number. The request code tells their results apart.
            case 34:
                params = new Bundle();
                params.putString("album", this.albumName);
                params.putLong("albumid", this.albumId);
                params.putString("file", this.filePath);
                params.putInt("source", 15421);
                params.putBoolean("fullscreen", this.fullscreen);
                intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(params);
                startActivityForResult(intent, 34);
                break;

            case 35:
                params = new Bundle();
                params.putString("album", this.albumName);
                params.putLong("albumid", this.albumId);
                params.putString("file", this.filePath);
                params.putInt("source", 25421);
                params.putBoolean("fullscreen", this.fullscreen);
                intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(params);
                startActivityForResult(intent, 35);
                break;

            // Opens the art cropper with the album, artist and album id; no file path is passed.
            case 73:
                // 编辑专辑封面
                params = new Bundle();
                params.putString("album", this.albumName);
                params.putString("artist", this.artistName);
                params.putLong("albumid", this.albumId);
                params.putBoolean("fullscreen", this.fullscreen);
                intent = new Intent();
                intent.setClass(this, ArtCropperActivity.class);
                intent.putExtras(params);
                startActivityForResult(intent, 73);
                break;

            default:
                break;
        }
    }

    //实现接口调用
    @Override
    public final void onPlaylistAction(int actionId, long value) {
        Intent intent;

        // Action 3 adds the current track to the playlist whose id is value. Action 4 opens
        // CreatePlaylist, whose result (request 4) adds the track to the new playlist.
        switch (actionId) {
            case 3:
                MusicUtils.addToPlaylist(this, new long[] {MusicUtils.getCurrentAudioId()}, value);
                break;
            case 4:
                intent = new Intent();
                intent.setClass(this, CreatePlaylist.class);
                startActivityForResult(intent, 4);
                break;
            default:
                break;
        }
    }

    //实现接口调用
    @Override
    public final void shareTrack() {
        // Shares using the menu track fields, so onCreateContextMenu must have filled them
        // beforehand.
        MusicUtils.shareTrack(this, this.settings, this.artworkLoader, this.trackName, this.artistName, this.albumName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (−1) results are acted on.
        if (resultCode == -1) {
            switch (requestCode) {
                case 4: {
                    // The new playlist id is the last segment of the returned Uri. A segment that
                    // is not a number makes parseInt throw NumberFormatException.
                    Uri uri = data.getData();
                    if (uri != null) {
                        MusicUtils.addToPlaylist((Context) this, new long[]{MusicUtils.getCurrentAudioId()},
                                (long) Integer.parseInt(uri.getLastPathSegment()));
                    }
                    break;
                }
                case 24:
                    if (resultCode == -1) {
                        MusicUtils.onSettingsChanged(this);
                    }
                    break;
                // A successful art screen queues a reload of the menu track's art, sends message 3
                // after 500 ms in place of any pending one, and shows the one-item saved toast.
                case 32:
                case 34:
                case 35:
                case 73:
                    if (resultCode == -1 && data.getBooleanExtra("success", false)) {
                        this.albumArtWorker.enqueue(new ArtworkSource(this.albumId, this.filePath, this.showAlbumArtDefault));
                        this.refreshHandler.removeMessages(3);
                        Message msg = this.refreshHandler.obtainMessage(3);
                        this.refreshHandler.sendMessageDelayed(msg, 500L);
                        this.showArtSavedToast(1);
                    }
                    break;
                // The picked image is saved in the background while a non-cancelable,
                // indeterminate progress dialog shows. The callback object receives the outcome.
                case 33:
                    if (resultCode == -1) {
                        this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.dialog_saving_album_art), true, false);
                        new AlbumArtLoadTask(this, this.filePath, this.albumName, this.albumId, data.getData(), new ArtworkDialogCallback(this)).execute(new Void[0]);
                    }
                    break;
                case 36:
                    if (resultCode == -1) {
                        MusicUtils.handleEditResult(this, data, false);
                    }
                    break;
                // Saves the whole current queue into the playlist that CreatePlaylist returned. A
                // null queue saves nothing.
                case 53:
                    if (resultCode == -1) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            long[] list = MusicUtils.getQueue();
                            if (list != null) {
                                MusicUtils.addToPlaylist((Context) this, list, (long) Integer.parseInt(uri.getLastPathSegment()));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Bundle bundle;
        Intent intent;

        // The ids match those added in onCreateContextMenu, and the actions work on the track
        // fields it filled.
        switch (item.getItemId()) {
            case 1:
                PlaylistPickerDialog.newInstance().show(this.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            case 2:
                MusicUtils.setRingtone(this, this.audioId);
                return true;
            // Builds the delete helper with the localized message and the current track id, then
            // shows dialog 10. onCreateDialog builds that dialog from this helper.
            case 10:
                long id = MusicUtils.getCurrentAudioId();
                long[] list = new long[] {id};
                String msg = this.getString(R.string.delete_song_desc, this.trackName);
                this.deleteTask = new DeleteDialogController(msg, list, this);
                this.showDialog(10);
                return true;
            case 16:
                bundle = new Bundle();
                bundle.putString("album", this.albumName);
                bundle.putString("artist", this.artistName);
                bundle.putLong("albumid", this.albumId);
                bundle.putBoolean("fullscreen", this.fullscreen);

                intent = new Intent();
                intent.setClass(this, AlbumGetInfoActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                return true;
            case 20:
                bundle = new Bundle();
                bundle.putString("artist", this.artistName);
                bundle.putLong("artistid", this.artistId);
                bundle.putBoolean("fullscreen", this.fullscreen);

                intent = new Intent();
                intent.setClass(this, ArtistGetInfoActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                return true;
            case 24:
                MusicUtils.showLyrics(this, this.settings, this.artworkLoader, this.filePath, this.trackName, this.artistName, this.artistId,
                        this.albumName, this.albumId, this.fullscreen, this.keepScreenOn, true);
                return true;
            case 25:
                intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
                intent.putExtra("album", String.valueOf(this.albumId));
                intent.putExtra("withtabs", false);
                intent.putExtra("withsearch", false);
                intent.putExtra("withsettings", false);
                this.startActivity(intent);
                return true;
            // With the browse-albums setting, an artist with exactly one album opens that album's
            // tracks, and one with several opens the album layout. If the query fails or finds no
            // album, nothing is started. Any other setting opens the artist's tracks.
            case 26:
                intent = new Intent(Intent.ACTION_PICK);
                intent.putExtra("artist", String.valueOf(this.artistId));
                intent.putExtra("artistname", this.artistName);

                String action = this.settings.getArtistClickAction();
                if ("browse_albums".equals(action)) {
                    Cursor c = MusicUtils.query(this,
                            MediaStore.Audio.Artists.Albums.getContentUri("external", Long.valueOf(this.artistId).longValue()),
                            new String[]{MediaStore.Audio.Albums._ID},
                            null, null, "album_key");

                    if (c == null || c.getCount() <= 1) {
                        if (c != null && c.moveToFirst()) {
                            intent.putExtra("album", String.valueOf(Long.valueOf(c.getLong(0))));
                            intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
                        } else {
                            if (c != null) {
                                c.close();
                            }
                            // break leaves the switch and reaches the final return true without
                            // starting anything.
                            break;
                        }
                    } else {
                        String layout = this.settings.getAlbumLayout();
                        intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/" + layout);
                    }
                    if (c != null) {
                        c.close();
                    }
                } else {
                    intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
                }

                intent.putExtra("withtabs", false);
                intent.putExtra("withsearch", false);
                intent.putExtra("withsettings", false);
                this.startActivity(intent);
                return true;
            // The share helper is created once and kept, so it survives recreation through the
            // retained instance.
            case 28:
                if (this.shareHelper == null) {
                    this.shareHelper = new ShareProgressDialog(this);
                }
                this.showDialog(72);
                return true;
            case 36:
                intent = new Intent();
                intent.setClass(this, EditActivity.class);
                intent.putExtra("trackid", this.audioId);
                intent.putExtra("trackpath", this.filePath);
                intent.putExtra("fullscreen", this.fullscreen);
                this.startActivityForResult(intent, 36);
                return true;
            case 37:
                MusicUtils.searchTrack(this, this.trackName, this.albumName, this.artistName);
                return true;
            // The art dialog is told whether the current art is non-default.
            case 40:
                AlbumArtDialog.newInstance(!this.albumArtIsDefault).show(this.getSupportFragmentManager(), "ManageArtworkFragment");
                return true;
            // Opens the folder browser on the track's parent directory. A null path or a path
            // without a slash does nothing but still returns true.
            case 51:
                String path = this.filePath;
                if (path != null) {
                    int i = path.lastIndexOf("/");
                    if (i != -1) {
                        intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/folder");
                        String parent = this.filePath.substring(0, i);
                        intent.putExtra("selectedfolder", parent);
                        intent.putExtra("withtabs", false);
                        intent.putExtra("withsearch", false);
                        intent.putExtra("withsettings", false);
                        this.startActivity(intent);
                    }
                }
                return true;
            case 55:
                this.showDialog(55);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Restores the menu track fields that onSaveInstanceState wrote, so the menu actions still
        // work after recreation.
        if (icicle != null) {
            this.audioId = icicle.getLong("selectedaudioid");
            this.albumId = icicle.getLong("selectedalbumid");
            this.albumName = icicle.getString("selectedalbumname");
            this.artistId = icicle.getLong("selectedartistid");
            this.artistName = icicle.getString("selectedartistname");
            this.trackName = icicle.getString("selectedtrackname");
            this.filePath = icicle.getString("selectedpath");
        }

        // Setup default music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup view
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        Context context = this.getApplicationContext();
        PlayerProSettings settingsInstance = PlayerProSettings.createDeferred(context);
        this.settings = settingsInstance;

        // Fullscreen
        if (settingsInstance.isPlayerFullScreen()) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.fullscreen = true;
        }

        // Keep screen on
        if (settingsInstance.isPlayerKeepScreenOn()) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.keepScreenOn = true;
        }

        // setupAudioPlayer returns the view ids that every findViewById below uses, so it must run
        // before them.
        SkinHelper factory = new SkinHelper(context, settingsInstance);
        this.viewFactory = factory;
        MediaPlayerViewIds ids = factory.setupAudioPlayer(this);
        this.viewIds = ids;

        this.albumArtRadius = factory.getReflectionSize();
        this.albumArtShadow = factory.isArtNotPadded();
        this.albumArtBorder = factory.isPaddedArtPortrait();
        this.showAlbumArtDefault = this.settings.isPreferEmbedded();

        this.elapsedTimeView = (TextView)findViewById(ids.currentTimeId);
        this.totalTimeView = (TextView)findViewById(ids.totalTimeId);
        this.progressBar = (ProgressBar)findViewById(ids.seekBarId);
        this.albumArtView = (ImageView)findViewById(ids.albumArtId);
        this.artistView = (TextView)findViewById(ids.nowPlayingArtistId);
        this.albumView = (TextView)findViewById(ids.nowPlayingAlbumId);
        this.trackView = (TextView)findViewById(ids.nowPlayingTitleId);
        this.trackNumberView = (TextView)findViewById(ids.trackNumId);
        this.albumArtView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewCompat.setLayerType(this.albumArtView, View.LAYER_TYPE_SOFTWARE, null);
        // The three labels send their touches to onTouch, which lets the user drag long text
        // sideways.
        this.trackView.setOnTouchListener(this);
        this.artistView.setOnTouchListener(this);
        this.albumView.setOnTouchListener(this);

        // Previous button
        this.prevButton = (ImageButton)findViewById(ids.controlPrevId);
        this.prevButton.setOnClickListener(this.prevClickListener);
        this.prevButton.setFocusable(true);
        this.prevButton.setLongClickable(true);
        // The helper is installed as the button's long-click, touch and key listener and is given
        // the hold listener. Taps still go to the plain click listener.
        ButtonRepeatHelper previousRepeat = new ButtonRepeatHelper(this.prevButton);
        previousRepeat.setRepeatListener(this.prevHoldListener);
        this.prevButton.setOnLongClickListener(previousRepeat);
        this.prevButton.setOnTouchListener(previousRepeat);
        this.prevButton.setOnKeyListener(previousRepeat);

        // Play/Pause button
        this.playPauseButton = (ImageButton)findViewById(ids.controlPauseId);
        // Play/pause takes the initial focus, and onKeyUp returns focus here after a left or right
        // press.
        this.playPauseButton.requestFocus();
        this.playPauseButton.setOnClickListener(this.playPauseClickListener);

        // Next button
        this.nextButton = (ImageButton)findViewById(ids.controlNextId);
        this.nextButton.setOnClickListener(this.nextClickListener);
        this.nextButton.setFocusable(true);
        this.nextButton.setLongClickable(true);
        ButtonRepeatHelper nextRepeat = new ButtonRepeatHelper(this.nextButton);
        nextRepeat.setRepeatListener(this.nextHoldListener);
        this.nextButton.setOnLongClickListener(nextRepeat);
        this.nextButton.setOnTouchListener(nextRepeat);
        this.nextButton.setOnKeyListener(nextRepeat);

        // Starts in number-key mode; the slash key switches to grid mode.
        this.navigationMode = 1;
        this.hasDpadNavigation = (this.getResources().getConfiguration().navigation
                == Configuration.NAVIGATION_DPAD);

        // Shuffle buttons
        this.shuffleButton = (ImageButton)findViewById(ids.nowPlayingPlaylistId);
        this.shuffleButton.setOnClickListener(this.shuffleClickListener);
        this.shuffleToggleButton = (ImageButton)findViewById(ids.controlShuffleId);
        this.shuffleToggleButton.setOnClickListener(this.shuffleToggleClickListener);
        this.repeatButton = (ImageButton)findViewById(ids.controlRepeatId);
        this.repeatButton.setOnClickListener(this.repeatClickListener);

        // Rating bar and volume controls
        RatingBar ratingBar = (RatingBar)findViewById(ids.ratingBarId);
        this.ratingBar = ratingBar;
        if (ratingBar != null) {
            ratingBar.setOnTouchListener(this.ratingTouchListener);
            this.ratingBar.setOnRatingBarChangeListener(this.ratingChangeListener);
        }

        View volumePanelView = this.findViewById(ids.volumeRatingsFlipperId);
        if (volumePanelView != null) {
            this.volumeController = SlidingPanel.wrap(volumePanelView);
        }
        this.albumArtToggle = (ImageButton)findViewById(ids.controlVolId);
        this.volumeSeekBar = (SeekBar)findViewById(ids.volumeBarId);

        // Volume controls are wired only when all three views exist. The bar runs from 0 to
        // 10,000; for example, volume 7 of a maximum of 15 gives 7 × 10,000 / 15 = 4,666.
        if (this.volumeController != null && this.albumArtToggle != null && this.volumeSeekBar != null) {
            this.hasVolumeControls = true;
            this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.volumeSeekBar.setMax(10000);
            int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int initialProgress = currentVolume * 10000 / this.maxVolume;
            this.volumeSeekBar.setProgress(initialProgress);
            this.volumeSeekBar.setOnSeekBarChangeListener(this.volumeSeekListener);
            VolumeDragTouchListener volumeTouchListener = new VolumeDragTouchListener(this, this.viewFactory.getSeekbarTouchBitmap());
            this.volumeSeekBar.setOnTouchListener(volumeTouchListener);
            this.albumArtToggle.setOnClickListener(this.albumArtToggleListener);

            if (sAlbumArtVisible) {
                this.albumArtToggle.setSelected(true);
                this.volumeController.slideForward();
            }
        }

        this.moreButton = (ImageButton)this.findViewById(ids.controlEqId);
        if (this.moreButton != null) {
            this.moreButton.setOnClickListener(this.moreClickListener);
        }

        // Gesture detection
        Resources resources = this.getResources();
        // The fling listener receives the maximum vertical and minimum horizontal swipe distances,
        // in that order.
        int xThreshold = resources.getDimensionPixelSize(R.dimen.swipe_music_x_min);
        int yThreshold = resources.getDimensionPixelSize(R.dimen.swipe_music_y_max);
        gestureDetector = new GestureDetector(
                this,
                new FlingGestureListener(this, yThreshold, xThreshold)
        );

        // Exit button
        ImageButton exitButton = (ImageButton)this.findViewById(ids.nowPlayingExitId);
        if (exitButton != null) {
            exitButton.setOnClickListener(new ExitClickListener(this));
        }

        // Only a SeekBar skin lets the user drag the position. In every case the range is 0–1000,
        // which the progress math relies on.
        if (this.progressBar instanceof SeekBar) {
            SeekBar seekBar = (SeekBar)this.progressBar;
            seekBar.setOnSeekBarChangeListener(this.progressSeekListener);
        }
        this.progressBar.setMax(1000);

        // Worker for loading album art in the background
        this.albumArtWorker = new ArtworkLoader(context, this.viewFactory, "album art worker", this.refreshHandler);
        // The worker is given refreshHandler, started here and stopped in onDestroy.
        this.albumArtWorker.start();

        // Locks the orientation from settings; any other value leaves it free to rotate.
        String orientation = this.settings.getLockOrientation();
        if ("lock_portrait".equals(orientation)) {
            this.setRequestedOrientation(1);
        } else if ("lock_landscape".equals(orientation)) {
            this.setRequestedOrientation(0);
        }

        // Register quit receiver
        IntentFilter quitFilter = new IntentFilter();
        // Unlike the play-state receiver, this one stays registered from onCreate until onDestroy,
        // so quit works while the screen is stopped.
        quitFilter.addAction("com.lorvirel.playerprolegacy.quit");
        this.registerReceiver(this.quitReceiver, quitFilter);

        // Executors
        this.threadPool = Executors.newFixedThreadPool(3);
        this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        this.artworkLoader = new LyricsClient(this);
        LyricsClient.initialize();

        // Minimum drag before a label starts scrolling.
        this.touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // Helpers retained from a configuration change are resumed with this instance.
        ServicePair savedState = (ServicePair)this.getLastCustomNonConfigurationInstance();
        if (savedState != null) {
            this.deleteTask = savedState.first;
            if (this.deleteTask != null) {
                this.deleteTask.resume(this);
            }

            this.shareHelper = savedState.second;
            if (this.shareHelper != null) {
                this.shareHelper.resume(this);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        IMediaPlaybackService service = this.playbackService;
        try {
            if (service == null) {
                return;
            }

            // Copies the current track into the menu fields, so the chosen item acts on this track
            // even if playback moves on. A track with a negative id gets no items.
            this.audioId = this.playbackService.getAudioId();
            if (this.audioId >= 0) {
                this.artistName = this.playbackService.getArtistName();
                this.artistId = this.playbackService.getArtistId();
                this.trackName = this.playbackService.getTrackName();
                this.albumName = this.playbackService.getAlbumName();
                this.albumId = this.playbackService.getAlbumId();
                this.filePath = this.playbackService.getPath();

                // Album items need a known name and an id other than −1; artist items need a known
                // name.
                boolean hasArtist = this.artistName != null && !this.artistName.equals("<unknown>");
                boolean hasAlbum = this.albumName != null && !this.albumName.equals("<unknown>") && this.albumId != -1;

                menu.setHeaderTitle(this.getString(R.string.nowplaying_title));
                menu.add(0, 1, 0, R.string.add_to_playlist);
                menu.add(0, 24, 0, R.string.get_lyrics);
                menu.add(0, 55, 0, R.string.view_details);
                if (hasAlbum) {
                    menu.add(0, 16, 0, R.string.get_album_info);
                }

                menu.add(0, 40, 0, R.string.manage_album_art);
                if (hasAlbum) {
                    menu.add(0, 25, 0, R.string.goto_album);
                }

                if (hasArtist) {
                    menu.add(0, 26, 0, R.string.goto_artist);
                }

                if (this.settings.isFolderTabShown()) {
                    menu.add(0, 51, 0, R.string.goto_folder);
                }

                menu.add(0, 36, 0, R.string.edit_item);
                menu.add(0, 37, 0, R.string.search_title);
                menu.add(0, 28, 0, R.string.share_music);
                menu.add(0, 2, 0, R.string.ringtone_menu_short);
                menu.add(0, 10, 0, R.string.delete_item);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog is built by MusicUtils from the menu track fields and the two helpers. It
        // runs when a dialog id is first shown.
        Dialog dialog = MusicUtils.createDialog(id, this, this.settings,
                this.deleteTask, this.shareHelper,
                this.audioId, this.trackName, this.filePath,
                this.albumId, this.albumName, this.artistId, this.artistName);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Play all, shuffle all and save queue appear only while a track is current.
        boolean hasActiveTrack = MusicUtils.getCurrentAudioId() >= 0;
        if (hasActiveTrack) {
            MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all), R.drawable.ic_menu_play_clip);
            MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all), R.drawable.ic_menu_shuffle);
        }

        menu.add(0, 8, 0, R.string.party_shuffle);
        MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
        MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel), R.drawable.ic_menu_eq);

        if (hasActiveTrack) {
            MusicUtils.setMenuIcon(menu.add(0, 53, 0, R.string.save_now_playing), R.drawable.ic_menu_save);
        }

        MusicUtils.setMenuIcon(menu.add(0, 54, 0, R.string.clear_now_playing), R.drawable.ic_menu_clear_playlist);
        MusicUtils.setMenuIcon(menu.add(0, 50, 0, R.string.sleep_timer_title), R.drawable.ic_menu_more);
        MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit), R.drawable.ic_menu_close_clear_cancel);

        return true;
    }

    @Override
    public void onDestroy() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // Helpers are detached from this instance; a new instance reattaches them through resume
        // in onCreate.
        if (this.deleteTask != null) {
            this.deleteTask.detach();
        }

        if (this.shareHelper != null) {
            this.shareHelper.detach();
        }

        this.artworkLoader.release();
        this.albumArtWorker.stop();
        // shutdown lets the pool finish queued work, while shutdownNow drops pending scheduled
        // tasks such as a waiting rating fetch.
        this.threadPool.shutdown();
        this.scheduledExecutor.shutdownNow();

        // quitReceiver is null when the quit item has already unregistered it.
        if (this.quitReceiver != null) {
            this.unregisterReceiver(this.quitReceiver);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        int repeatCount = event.getRepeatCount();

        // The active key mode sees the key first; only keys it does not claim reach the switch
        // below.
        if (this.navigationMode == 0) {
            handled = this.handleDpadNavigation(keyCode);
        } else {
            handled = this.handleNumberKey(keyCode);
        }

        if (!handled) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.isNavigationFocused()) {
                        if (!this.prevButton.hasFocus()) {
                            this.prevButton.requestFocus();
                        }
                        // The key-held time (event time minus down time) drives the 250 ms seek
                        // spacing. repeatCount 0 only records the start position.
                        this.seekBackward(repeatCount, event.getEventTime() - event.getDownTime());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.isNavigationFocused()) {
                        if (!this.nextButton.hasFocus()) {
                            this.nextButton.requestFocus();
                        }
                        this.seekForward(repeatCount, event.getEventTime() - event.getDownTime());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                    this.togglePlayPause();
                    return true;
                case KeyEvent.KEYCODE_S:
                    this.toggleShuffle();
                    return true;
                case KeyEvent.KEYCODE_SLASH:
                    // Flips navigationMode between 0 and 1.
                    this.navigationMode = 1 - this.navigationMode;
                    return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.isNavigationFocused()) {
                        if (this.playbackService != null) {
                            // After a hold, the key-up sends the final forced seek and resets
                            // seekBaseMs to −1. A short press with less than 1 s played goes to
                            // the previous track; otherwise it seeks to 0.
                            if ((this.isSeeking || this.seekBaseMs < 0)) {
                                this.seekBackward(-1, event.getEventTime() - event.getDownTime());
                                this.playPauseButton.requestFocus();
                                this.seekBaseMs = -1;
                            } else {
                                this.playPauseButton.requestFocus();
                                if (this.seekBaseMs < 1000) {
                                    this.playbackService.previous();
                                } else {
                                    this.playbackService.seek(0);
                                }
                            }
                        }

                        // Clearing the target lets refreshProgress show the service position
                        // again.
                        this.isSeeking = false;
                        this.seekTargetMs = -1;
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.isNavigationFocused()) {
                        if (this.playbackService != null) {
                            // After a hold, the key-up sends the final forced seek. A short press
                            // goes to the next track.
                            if ((this.isSeeking || this.seekBaseMs < 0)) {
                                this.seekForward(-1, event.getEventTime() - event.getDownTime());
                                this.playPauseButton.requestFocus();
                                this.seekBaseMs = -1;
                            } else {
                                this.playPauseButton.requestFocus();
                                this.playbackService.next();
                            }
                        }

                        this.isSeeking = false;
                        this.seekTargetMs = -1;
                        return true;
                    }
                    break;
            }
        } catch (RemoteException ignored) {
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the intent; handleLaunchIntent reads it through getIntent.
        this.setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case 6:
                this.finishOrReturnToBrowser();
                return true;
            case 8:
                MusicUtils.togglePartyShuffle();
                this.updateShuffleButton();
                return true;
            // Both read the current queue: 49 plays it from position −1, and 9 shuffles it.
            case 9:
            case 49:
                long[] list = MusicUtils.getQueue();
                if (itemId == 49) {
                    MusicUtils.playAll(this, list, -1);
                } else if (itemId == 9) {
                    MusicUtils.shuffleAll(this, list);
                }
                return true;
            case 24:
                Intent intent = new Intent();
                intent.putExtra("fullscreen", this.fullscreen);
                intent.setClass(this, PlayerProSettingsActivity.class);
                this.startActivityForResult(intent, 24);
                return true;
            case 37:
                this.onSearchRequested();
                return true;
            // Unregisters and nulls the quit receiver so onDestroy skips it, then exits the app
            // and finishes.
            case 44:
                this.unregisterReceiver(this.quitReceiver);
                this.quitReceiver = null;
                MusicUtils.exitApp((Context) this);
                this.finish();
                return true;
            case 48:
                this.openEqualizer();
                return true;
            // Shows the dialog for the sleep timer item, built by onCreateDialog.
            case 50:
                this.showDialog(50);
                return true;
            case 53:
                intent = new Intent();
                intent.setClass(this, CreatePlaylist.class);
                this.startActivityForResult(intent, 53);
                return true;
            case 54:
                MusicUtils.clearQueue();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false while no service is bound keeps the menu from showing.
        if (this.playbackService == null) {
            return false;
        }

        // Party shuffle mode 2 shows the off title and any other mode shows the on title, with the
        // same icon either way.
        MenuItem partyShuffleItem = menu.findItem(8);
        if (partyShuffleItem != null) {
            int partyState = MusicUtils.getPartyShuffleMode();
            if (partyState == 2) {
                MusicUtils.setMenuIcon(partyShuffleItem, R.drawable.ic_menu_party_shuffle);
                partyShuffleItem.setTitle(R.string.party_shuffle_off);
            } else {
                MusicUtils.setMenuIcon(partyShuffleItem, R.drawable.ic_menu_party_shuffle);
                partyShuffleItem.setTitle(R.string.party_shuffle);
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects the lyrics client if needed, then redraws the labels with queued rather than
        // synchronous art loading.
        if (!this.artworkLoader.isConnected()) {
            this.artworkLoader.connect();
        }

        this.refreshNowPlayingInfo(false);
        this.updatePlayPauseButton();

        // Resyncs the volume bar, since the stream volume may have changed while the screen was
        // away.
        if (this.hasVolumeControls) {
            int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int progress = currentVolume * 10000 / this.maxVolume;
            this.volumeSeekBar.setProgress(progress);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read back in onCreate.
        outState.putLong("selectedaudioid", this.audioId);
        outState.putLong("selectedalbumid", this.albumId);
        outState.putString("selectedalbumname", this.albumName);
        outState.putLong("selectedartistid", this.artistId);
        outState.putString("selectedartistname", this.artistName);
        outState.putString("selectedtrackname", this.trackName);
        outState.putString("selectedpath", this.filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing isStopped lets scheduleRefresh post again.
        this.isStopped = false;

        this.serviceToken = MusicUtils.bindToService(this, this.serviceConnection);
        if (this.serviceToken == null) {
            this.refreshHandler.sendEmptyMessage(2);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprolegacy.playstatechanged");
        filter.addAction("com.lorvirel.playerprolegacy.metachanged");
        filter.addAction("com.lorvirel.playerprolegacy.playbackcomplete");
        this.registerReceiver(this.playStateReceiver, new IntentFilter(filter));
    }

    @Override
    public void onStop() {
        // isStopped is set first so scheduleRefresh stops posting. The service field is cleared
        // after unbinding so later calls find no service, and both handlers drop their pending
        // work.
        this.isStopped = true;
        this.unregisterReceiver(this.playStateReceiver);

        MusicUtils.unbindFromService(this.serviceToken);
        this.playbackService = null;
        this.refreshHandler.removeCallbacksAndMessages(null);
        this.uiHandler.removeMessages(0);
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        TextView textView = null;
        // Only the three now-playing labels are handled; a touch on any other view returns false.
        int viewId = view.getId();
        if (viewId == this.viewIds.nowPlayingTitleId || viewId == this.viewIds.nowPlayingArtistId || viewId == this.viewIds.nowPlayingAlbumId) {
            textView = (TextView) view;
        }

        if (textView == null) {
            return false;
        }

        // ACTION_DOWN records the start position and claims the gesture so the move events follow.
        if (action == 0) {
            this.touchLastX = (int) event.getX();
            this.touchStartX = this.touchLastX;
            this.isScrollingText = false;
            return true;
        }

        // On up or cancel after a scroll, message 0 for this label is posted one second later.
        if (action == 1 || action == 3) {
            if (this.isScrollingText) {
                Message msg = this.uiHandler.obtainMessage(0, textView);
                this.uiHandler.sendMessageDelayed(msg, 1000L);
            }
            return true;
        }

        // A drag past touchSlop drops the pending message and clears ellipsizing so the full line
        // can be measured. Text that fits the view gets end ellipsizing back and does not scroll.
        if (action == 2 && !this.isScrollingText) {
            int deltaX = Math.abs(this.touchStartX - (int) event.getX());
            if (deltaX > this.touchSlop) {
                this.uiHandler.removeMessages(0, textView);
                if (textView.getEllipsize() != null) {
                    textView.setEllipsize(null);
                }

                if (textView.getLayout() == null) {
                    return false;
                }

                this.textWidth = (int) textView.getLayout().getLineWidth(0);
                this.viewWidth = textView.getWidth();

                if (this.viewWidth > this.textWidth) {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    return false;
                }

                this.isScrollingText = true;
                textView.setHorizontalFadingEdgeEnabled(true);
                return true;
            }
        }

        // The text follows the finger and wraps around. Past the text end it jumps back by
        // textWidth + viewWidth, and left of −viewWidth it jumps forward by the same amount. With
        // textWidth 500 and viewWidth 300, scrollX 510 becomes 510 − 800 = −290.
        if (action == 2 && this.isScrollingText) {
            int scrollX = textView.getScrollX();
            int currentX = (int) event.getX();
            int deltaX = this.touchLastX - currentX;
            if (deltaX != 0) {
                this.touchLastX = currentX;
                scrollX += deltaX;
                if (scrollX > this.textWidth) {
                    scrollX -= this.textWidth + this.viewWidth;
                }

                if (scrollX < -this.viewWidth) {
                    scrollX += this.textWidth + this.viewWidth;
                }

                textView.scrollTo(scrollX, 0);
            }
            return true;
        }

        return false;
    }
}
