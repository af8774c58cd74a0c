/*
 * On-screen media controls for a video player, held in a separate window that is added to and
 * removed from the WindowManager over an anchor view. The constructor builds that window once.
 * setAnchorView then inflates a skinned layout and wires its buttons, seek bar and time views to
 * listener classes that call back into this object, and setPlayer supplies the MediaPlayerControl.
 * showWithTimeout attaches the window and schedules messages on the shared handler: message 2
 * refreshes progress each second, and message 1 hides the controls after the timeout. The package
 * fields shown, dragging and handler are shared with those listeners, and setAnchorView must run
 * before the window can appear.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.MiniPlayerViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class VideoPlayerListener extends FrameLayout {
	private WindowManager windowManager;
	/**
	 * Set by setPlayer. Among the methods here, only updateProgress checks it for null; toggling,
	 * showing and the key handling call it directly.
	 */
	MediaPlayerControl player;
	private Context context;
	private View controllerView;
	private View anchorView;
	/**
	 * True while decorView is attached to the window manager; it keeps show from adding the view
	 * twice and hide from removing it when it is absent.
	 */
	boolean shown;
	private boolean showAllButtons;
	/**
	 * While false, setAnchorView shows or hides the rewind and fast-forward buttons according to
	 * showAllButtons.
	 */
	private boolean buttonsFixed;
	private ImageButton playPauseButton;
	private ImageButton fastForwardButton;
	private ImageButton rewindButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	TextView currentTimeView;
	private TextView endTimeView;
	private TextView titleView;
	private TextView clockView;
	private ProgressBar progressBar;
	/**
	 * Set by ProgressSeekListener during a drag. While it is true, updateProgress leaves the views
	 * alone and the handler stops re-posting refreshes.
	 */
	boolean dragging;
	/**
	 * Writes into formatBuilder, which formatTime empties before each use; both are created in
	 * setAnchorView.
	 */
	Formatter formatter;
	StringBuilder formatBuilder;
	/**
	 * Holds PolicyManager.makeNewWindow when that class exists; otherwise it is null and
	 * windowConstructor is used.
	 */
	private static Method makeNewWindowMethod;
	/** The window class that newer platforms make directly, having no PolicyManager. */
	private static Constructor<?> windowConstructor;
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;
	private Window window;
	/**
	 * The root of the controller window; this is the view that show adds to the window manager and
	 * hide removes.
	 */
	private View decorView;
	private View.OnTouchListener touchListener = new MediaControllerTouchListener(this);
	/**
	 * Created with the constructing thread's looper, so the hide and refresh messages run on that
	 * thread.
	 */
	Handler handler = new MediaControllerHandler(this);
	
    private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new ProgressSeekListener(this);
    private View.OnClickListener rewindListener = new RewindClickListener(this);
    private View.OnClickListener fastForwardListener = new FastForwardClickListener(this);

	static {
		// Platforms without PolicyManager make the window from its class; if that lookup fails
		// too, no window can be made.
		try {
			Class<?> klass = Class.forName("com.android.internal.policy.PolicyManager");
			makeNewWindowMethod = klass.getMethod("makeNewWindow", Context.class);
		} catch (Exception ex) {
			makeNewWindowMethod = null;
			try {
				windowConstructor = Class.forName("com.android.internal.policy.PhoneWindow")
						.getConstructor(Context.class);
			} catch (Exception e) {
				Log.e("MediaController", "Failed to init media controller: ", e);
			}
		}
	}

	/**
	 * Builds the controller's own window once. It makes the window through PolicyManager or the
	 * PhoneWindow constructor, attaches the window manager, drops the title bar, sets this view as
	 * content over a transparent background, and routes volume keys to the music stream. The decor
	 * view gets the touch listener that hides the controls on a finger-down.
	 */
	public VideoPlayerListener(Context context) {
		super(context);
		this.context = context;
		showAllButtons = true;
		this.windowManager = (WindowManager) context.getSystemService("window");
		try {
			window = (Window) (makeNewWindowMethod != null ? makeNewWindowMethod.invoke(null, context)
					: windowConstructor.newInstance(context));
		} catch (Exception e) {
			// A creation failure is only logged; window then stays null and the calls that follow
			// throw.
			Log.e("MediaController", "Error caught: ", e);
		}
		window.setWindowManager(this.windowManager, null, null);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		this.decorView = window.getDecorView();
		this.decorView.setOnTouchListener(this.touchListener);
		window.setContentView(this);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Focusability lets the controller receive the keys handled in dispatchKeyEvent.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	/**
	 * Formats milliseconds as minutes and seconds, adding hours only when they are nonzero:
	 * 3725000 ms is 3725 s, which gives 1:02:05, while 65000 ms gives 01:05. The builder is
	 * cleared first because the formatter appends to it.
	 */
	final String formatTime(int msec) {
		int totalSecs = msec / 1000;
		int seconds = totalSecs % 60;
		int minutes = (totalSecs / 60) % 60;
		int hours = totalSecs / 3600;
		this.formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", Integer.valueOf(hours),
				Integer.valueOf(minutes), Integer.valueOf(seconds)).toString()
				: formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds))
						.toString();
	}

	/**
	 * Only turns buttons off, according to what the player supports; nothing here turns them back
	 * on. setEnabled enables them first and then calls this.
	 */
	private void disableUnavailableButtons() {
		try {
			if (playPauseButton != null && !this.player.canPause()) {
				playPauseButton.setEnabled(false);
			}
			if (rewindButton != null && !this.player.canSeekBackward()) {
				rewindButton.setEnabled(false);
			}
			if (fastForwardButton != null && !this.player.canSeekForward()) {
				fastForwardButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// The player may lack the capability checks; the buttons then stay as they are.
		}
	}

	/**
	 * Writes position, buffer level and both time labels to the views, and returns the position in
	 * ms, or 0 when there is no player or a drag is in progress.
	 */
	final int updateProgress() {
		int position = 0;
		if (player != null && !this.dragging) {
			position = player.getCurrentPosition();
			int duration = player.getDuration();
			if (progressBar != null) {
				if (duration > 0) {
					// The bar runs from 0 to 1000: at 30000 ms of 120000 ms it is set to 250,
					// computed in long so it cannot overflow. A duration of zero or less leaves
					// the bar unchanged.
					long pos = 1000L * position / duration;
					progressBar.setProgress((int) pos);
				}
				int percent = player.getBufferPercentage();
				// The buffer percentage (0 to 100) is scaled by 10 to fit the same 0 to 1000
				// range, so 40% becomes 400.
				progressBar.setSecondaryProgress(percent * 10);
			}
			if (endTimeView != null) {
				endTimeView.setText(formatTime(duration));
			}
			if (currentTimeView != null) {
				currentTimeView.setText(formatTime(position));
			}
		}
		return position;
	}

	/**
	 * Mirrors isPlaying into the selected state of the play/pause button and the bar; it does
	 * nothing until setAnchorView has built the views.
	 */
	final void updatePlayPauseState() {
		if (controllerView != null && playPauseButton != null) {
			if (this.player.isPlaying()) {
				playPauseButton.setSelected(true);
                if (progressBar != null) {
                    progressBar.setSelected(true);
                }
			} else {
				playPauseButton.setSelected(false);
                if (progressBar != null) {
                    progressBar.setSelected(false);
                }
			}
		}
	}

	/**
	 * Switches the player's state, then refreshes the button so it matches.
	 */
	final void togglePlayPause() {
		if (this.player.isPlaying()) {
			this.player.pause();
		} else {
			this.player.start();
		}
		updatePlayPauseState();
	}

	/**
	 * Uses the default three-second auto-hide.
	 */
	public final void show() {
		showWithTimeout(3000);
	}

	/**
	 * Attaches the window only when it is not already shown and an anchor exists. Otherwise the
	 * call just refreshes the button, clock and title and resets the timer.
	 */
	public final void showWithTimeout(int timeout) {
		if (!this.shown && this.anchorView != null) {
			updateProgress();
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}
			disableUnavailableButtons();
			// The anchor's screen position and width decide where the controller window sits and
			// how wide it is.
			int[] location = new int[2];
			this.anchorView.getLocationOnScreen(location);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.gravity = 48;
            params.width = anchorView.getWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = (location[1] + anchorView.getHeight()) - params.height;
			params.format = PixelFormat.TRANSLUCENT;
			params.type = 1000;
			params.flags |= 131072;
			params.token = null;
			params.windowAnimations = 0;
			// The same decorView is removed again in hide.
			this.windowManager.addView(this.decorView, params);
			this.shown = true;
		}
		updatePlayPauseState();
		if (clockView != null) {
			GregorianCalendar gcal = new GregorianCalendar();
			Date d = gcal.getTime();
			String dateText = DateFormat.getTimeFormat(this.context).format(d);
			clockView.setText(dateText);
		}
		if (titleView != null) {
			titleView.setText(this.player.getTitle());
		}
		// Each call sends message 2, which starts the once-a-second refresh loop in
		// MediaControllerHandler.
		this.handler.sendEmptyMessage(2);
		Message msg = this.handler.obtainMessage(1);
		// A nonzero timeout replaces any pending hide. A timeout of 0 schedules no hide, though a
		// hide already pending still fires.
		if (timeout != 0) {
			this.handler.removeMessages(1);
			this.handler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Rebuilds the whole control layout from the current skin on each call and replaces the
	 * previous children. It finds each control by the skin's view ids and attaches this
	 * controller's listeners; any control the skin lacks stays null and is skipped wherever it is
	 * used. It also creates the formatter that formatTime needs.
	 */
	public final void setAnchorView(View view) {
		anchorView = view;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();
		PlayerProSettings settings = PlayerProSettings.createDeferred(context);
		SkinHelper skinHelper = new SkinHelper(context, settings);
		this.controllerView = skinHelper.createMediaController();
		View v = this.controllerView;
		MiniPlayerViewIds miniPlayerVids = skinHelper.getMediaControllerViews();
		this.playPauseButton = (ImageButton) v.findViewById(miniPlayerVids.controlPauseId);
		if (playPauseButton != null) {
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(playPauseListener);
		}
		this.fastForwardButton = (ImageButton) v.findViewById(miniPlayerVids.controlNextId);
		if (fastForwardButton != null) {
			fastForwardButton.setOnClickListener(fastForwardListener);
			// Unless buttons are fixed, showAllButtons decides whether the seek buttons appear.
			if (!buttonsFixed) {
				fastForwardButton.setVisibility(showAllButtons ? View.VISIBLE : View.GONE);
			}
		}
		rewindButton = (ImageButton) v.findViewById(miniPlayerVids.controlPrevId);
		if (rewindButton != null) {
			rewindButton.setOnClickListener(rewindListener);
			if (!this.buttonsFixed) {
				rewindButton.setVisibility(showAllButtons ? View.VISIBLE : View.GONE);
			}
		}
		progressBar = (ProgressBar) v.findViewById(miniPlayerVids.seekBarId);
		if (progressBar != null) {
            // Only a real SeekBar can be dragged; a plain ProgressBar just displays progress.
            if (progressBar instanceof SeekBar) {
            	((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);
            }
            
			// The 0 to 1000 range matches the per-mille math in updateProgress and
			// ProgressSeekListener.
			progressBar.setMax(1000);
		}
		endTimeView = (TextView) v.findViewById(miniPlayerVids.totalTimeId);
		currentTimeView = (TextView) v.findViewById(miniPlayerVids.currentTimeId);
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
		clockView = (TextView) v.findViewById(miniPlayerVids.clockId);
		titleView = (TextView) v.findViewById(miniPlayerVids.titleId);
		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);
		}
		addView(this.controllerView, layoutParams);
	}

	/**
	 * Refreshes the play/pause state at once, so the button matches the new player.
	 */
	public final void setPlayer(MediaPlayerControl player) {
		this.player = player;
		updatePlayPauseState();
	}

	public final boolean isShowing() {
		return this.shown;
	}

	/**
	 * Stops the refresh loop and detaches the window. An IllegalArgumentException from removeView
	 * means the view was not attached; it is only logged, and shown is cleared either way.
	 */
	public final void hide() {
		if (this.anchorView != null && this.shown) {
			try {
				this.handler.removeMessages(2);
				this.windowManager.removeView(this.decorView);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			this.shown = false;
		}
	}

	/**
	 * Keys are handled in order. A first press of headset hook, play/pause or space toggles
	 * playback and re-arms the timeout. Media stop pauses if playing. Volume keys pass through
	 * without touching the timer. Back and menu hide the controls and are consumed. Any other key,
	 * including repeats and key-ups of the toggle keys, shows the controls and then goes through
	 * normal dispatch.
	 */
	public final boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			togglePlayPause();
			showWithTimeout(3000);
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (this.player.isPlaying()) {
				this.player.pause();
				updatePlayPauseState();
			}
			return true;
		} else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
				showWithTimeout(3000);
				return super.dispatchKeyEvent(event);
			} else {
				hide();
				return true;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Any touch that reaches the controller view re-arms the three-second timer and is consumed.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		showWithTimeout(3000);
		return true;
	}

	/**
	 * Re-arms the timer but returns false, so the trackball event is not consumed.
	 */
	public final boolean onTrackballEvent(MotionEvent event) {
		showWithTimeout(3000);
		return false;
	}
	
	/**
	 * Applies the flag to every control, though next and previous also need a listener. Afterwards
	 * disableUnavailableButtons can turn pause or seeking back off, even when enabling.
	 */
	public final void setEnabled(boolean enabled) {
		if (playPauseButton != null) {
			playPauseButton.setEnabled(enabled);
		}
		if (fastForwardButton != null) {
			fastForwardButton.setEnabled(enabled);
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		disableUnavailableButtons();
		super.setEnabled(enabled);
	}
}
