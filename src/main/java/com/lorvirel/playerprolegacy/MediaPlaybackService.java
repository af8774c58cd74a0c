/*
 * Owns the play queue and drives a SoundPackConnection player from it. The queue is an id array
 * with a separate live length and the index of the current track, and the service also holds that
 * track's fields from the media library. Commands come in through the binder, through start
 * intents and through exported broadcasts. Start intents go through CommandReceiver, or wait in
 * pendingCommands until the sound pack is ready. Every change goes through notifyChange, which
 * broadcasts it, saves state, refreshes the notification and remote control, and redraws the
 * widgets. Many fields are package-level because the handlers and receivers created in onCreate
 * read and change them.
 */
package com.lorvirel.playerprolegacy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lorvirel.playerprolegacy.equalizer.AudioEffects;
import com.lorvirel.playerprolegacy.lockscreen.LockScreenManager;
import com.lorvirel.playerprolegacy.music.RatingUpdate;
import com.lorvirel.playerprolegacy.music.RatingsServiceConnection;
import com.lorvirel.playerprolegacy.music.TrackKey;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.utils.DeviceIdentity;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProvider;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderLarge;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderMedium;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderPlus;
import com.lorvirel.playerprolegacy.widget.MediaAppWidgetProviderSmall;
import com.lorvirel.soundpack.SoundPackService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The playback service: holds the queue and the current track, drives the player, and tells the
 * screens, widgets and lock screen of every change through broadcasts.
 */
public class MediaPlaybackService extends Service {
    /**
     * Every broadcast action starts with PREFIX. For Bluetooth, notifyChange replaces PREFIX with
     * "com.android.music." and sends the same news again.
     */
    static final String PREFIX = "com.lorvirel.playerprolegacy.";
    static final String META_CHANGED = PREFIX + "metachanged";
    static final String PLAYSTATE_CHANGED = PREFIX + "playstatechanged";
    static final String QUEUE_CHANGED = PREFIX + "queuechanged";
    static final String SHUFFLE_CHANGED = PREFIX + "shufflechanged";
    static final String REPEAT_CHANGED = PREFIX + "repeatchanged";
    static final String RATING_CHANGED = PREFIX + "ratingchanged";
    static final String PLAYBACK_COMPLETE = PREFIX + "playbackcomplete";
    static final String ALBUMART_CHANGED = PREFIX + "albumartchanged";
    /**
     * The action of start intents. commandIntent and the filter built in onCreate also add "." and
     * a command name to it.
     */
    static final String SERVICECMD = PREFIX + "musicservicecommand";

    /** enqueue actions: play at once, after the current track, at the end. */
    static final int NOW = 1;
    static final int NEXT = 2;
    static final int LAST = 3;

    /**
     * One minute in milliseconds: the delay of every idle stop message.
     */
    private static final int IDLE_DELAY = 60000;
    private static final int NOTIFICATION_ID = 1;
    /** Party shuffle keeps this many tracks ahead of the current one, and 9 behind. */
    private static final int AUTO_SHUFFLE_AHEAD = 7;

    /**
     * readTrack reads these columns by index, 0 to 8, so adding or moving a column means changing
     * those indices too.
     */
    private static final String[] TRACK_COLUMNS = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, "album_artist",
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE };

    /**
     * Static, so isPlaying can answer without a bound instance, as MediaButtonIntentReceiver does.
     */
    static boolean playing;
    /** The player lock screen can run while this service does. */
    public static boolean lockscreenSupported;
    /**
     * Looked up by reflection once, when the class loads. If MediaPlayer lacks the method, the
     * exception is ignored and this stays null.
     */
    static Method getAudioSessionIdMethod;

    static {
        try {
            getAudioSessionIdMethod = MediaPlayer.class.getMethod("getAudioSessionId");
        } catch (NoSuchMethodException e) {
        }
    }

    // Helpers' view of the service.
    SoundPackConnection player;
    MediaPlayer mediaPlayer;
    PlaybackHandler playerHandler;
    PowerManager.WakeLock wakeLock;
    PlayerProSettings settings;
    int state;
    boolean activityVisible;
    boolean pausedByCall;
    boolean pausedByTransientLoss;
    boolean keepAlive;
    boolean stopAfterFade;
    boolean sleepTimerSet;
    boolean fadeEnabled;
    float fadeStep;
    long fadeInterval;
    long sleepTimerEnd;
    long pendingSeek = -1;
    long duration;
    int startId;
    int mountCount;
    int shuffleMode;
    int deviceId;
    AudioManager audioManager;
    RemoteControlClientCompat remoteControl;
    /**
     * Guarded by synchronizing on this queue; commands wait here in arrival order.
     */
    final Queue<StringPair> pendingCommands = new LinkedList<StringPair>();
    PlaybackMonitor playbackMonitor;

    // The queue.
    private long[] playList = new long[0];
    private int playListLen;
    /**
     * -1 means there is no current track; otherwise it indexes the live part of playList.
     */
    private int playPos = -1;
    private int repeatMode;
    /**
     * Queue indices of earlier tracks, newest last. next caps it at 100 entries and prev uses it
     * in shuffle; it is cleared whenever the indices shift.
     */
    private final ArrayList<Integer> history = new ArrayList<Integer>();
    /**
     * Library track ids that party shuffle draws from. makeAutoShuffleList sets it only when the
     * list is non-empty.
     */
    private long[] autoShuffleList;
    private final NonRepeatingRandom random = new NonRepeatingRandom((byte) 0);

    // The current track, read from the media library when it is opened.
    private long trackId = -1;
    private String trackName;
    private String artistName;
    private String albumName;
    private String albumArtistName;
    private long albumId = -1;
    private long artistId = -1;
    private String path;
    private String mimeType;

    /**
     * Clients waiting for the sound pack. Guarded by synchronizing on the list, and emptied once
     * ReadyForwarder has run them.
     */
    private final ArrayList<IServiceReadyCallback> readyCallbacks =
            new ArrayList<IServiceReadyCallback>();
    private ServiceStopHandler stopHandler;
    private MediaScanHandler statsHandler;
    private AlbumArtHandler albumArtHandler;
    private BluetoothAudioHandler bluetoothHandler;
    private CommandReceiver commandReceiver;
    private MediaStateReceiver mediaStateReceiver;
    private PhoneStateReceiver headsetReceiver;
    private BluetoothReceiver bluetoothReceiver;
    private ArtChangedReceiver artReceiver;
    private PhoneCallListener phoneCallListener;
    private ShakeDetector shakeDetector;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private RatingsServiceConnection ratings;
    private ComponentName mediaButtonReceiver;
    private boolean remoteControlRegistered;
    /**
     * The binder that onBind hands to clients, built around this service.
     */
    private final IBinder binder = new ImageFileReader(this);

    @Override
    public void onCreate() {
        super.onCreate();
        settings = PlayerProSettings.createDeferred(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playerHandler = new PlaybackHandler(this);
        stopHandler = new ServiceStopHandler(this);
        statsHandler = new MediaScanHandler(this);
        albumArtHandler = new AlbumArtHandler(this);
        bluetoothHandler = new BluetoothAudioHandler(this);
        // Set here and cleared in onDestroy, so static callers can tell whether an instance is
        // alive.
        lockscreenSupported = true;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("playback", getString(R.string.playback_channel),
                        NotificationManager.IMPORTANCE_LOW));

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted: a single release undoes any number of acquires, as the one in
        // onDestroy relies on.
        wakeLock.setReferenceCounted(false);

        // The focus listener is a dynamic proxy; every call on it goes to a ProxyInvocationHandler
        // that holds this service.
        focusListener = (AudioManager.OnAudioFocusChangeListener) Proxy.newProxyInstance(
                getClassLoader(), new Class[] { AudioManager.OnAudioFocusChangeListener.class },
                new ProxyInvocationHandler(this));
        mediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mediaButtonReceiver);
        // Buttons on the remote control come back as media-button broadcasts to
        // MediaButtonIntentReceiver. From Android 12 on, a PendingIntent must state its
        // mutability, hence FLAG_IMMUTABLE.
        remoteControl = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0,
                buttonIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        // One position provider serves both the remote control and the playback monitor.
        PlaybackPositionProvider position = new PlaybackPositionProvider(this);
        remoteControl.setPositionListeners(position, new SeekRequestListener(this));
        playbackMonitor = new PlaybackMonitor(this, position);
        ratings = new RatingsServiceConnection(this, settings);

        // deviceId is stored with the saved queue, and refreshState only reloads a queue saved
        // under the same id.
        deviceId = DeviceIdentity.getDeviceId(this);
        // Whether DSP is on decides how the player connection is built, and the same value goes on
        // to the ready callback.
        boolean dsp = AudioEffects.enableDsp(this, settings);
        player = new SoundPackConnection(this, dsp);
        player.setStereoBalance(settings.getAudioBalanceLeft(), settings.getAudioBalanceRight());

        commandReceiver = new CommandReceiver(this);
        IntentFilter commandFilter = new IntentFilter(SERVICECMD);
        // Each command also has an action of its own, SERVICECMD plus "." plus its name, matching
        // the intents commandIntent builds.
        for (String command : new String[] { "togglepause", "pause", "next", "previous", "shuffle",
                "repeat", "setrating1", "setrating2", "setrating3", "setrating4", "setrating5" }) {
            commandFilter.addAction(SERVICECMD + "." + command);
        }
        register(commandReceiver, commandFilter);
        mediaStateReceiver = new MediaStateReceiver(this);
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction("ACTION_MEDIA_TAG_MODIFIED");
        // Storage broadcasts carry file: URIs; without this data scheme the filter would match
        // none of them.
        mediaFilter.addDataScheme("file");
        register(mediaStateReceiver, mediaFilter);
        headsetReceiver = new PhoneStateReceiver(this);
        register(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        bluetoothReceiver = new BluetoothReceiver(this);
        IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        bluetoothFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        register(bluetoothReceiver, bluetoothFilter);
        artReceiver = new ArtChangedReceiver(this);
        register(artReceiver, new IntentFilter(ALBUMART_CHANGED));
        phoneCallListener = new PhoneCallListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        shakeDetector = new ShakeDetector(this, settings.isShakeEnabled(),
                settings.getShakeSensitivity(), settings.isShakePauseUpsideDown());
        updateShakeListener();

        // The rest waits for the sound pack, when one is used: its callback restores the queue.
        ServiceCallback ready = new ServiceCallback(this, dsp);
        // When deferUntilConnected returns false, nothing has to wait and the ready callback runs
        // at once. Otherwise ReadyForwarder runs it later, followed by the clients' callbacks.
        if (!player.deferUntilConnected(new ReadyForwarder(this, ready))) {
            ready.onServiceReady();
        }
        setHeadsetEnabled(settings.isHeadsetUsed());
        updateHeadset();
        // The Android lock-screen controls need both the setting and a licence.
        setRemoteControlEnabled(settings.isLockscreenAndroid() && settings.isLicensed());
        // The idle stop is counting from the start, until something binds or a command arrives.
        stopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
    }

    /** Widgets, the system and other apps send these: the receivers are exported. */
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** Runs the service's own ready callback, then the clients' that registerCallback kept. */
    private static final class ReadyForwarder implements ServiceReadyCallback {
        final MediaPlaybackService service;
        final ServiceReadyCallback first;

        ReadyForwarder(MediaPlaybackService service, ServiceReadyCallback first) {
            this.service = service;
            this.first = first;
        }

        @Override
        public void onServiceReady() {
            first.onServiceReady();
            // The list's lock is held during the loop, so registerCallback cannot add to the list
            // meanwhile. A client whose process has died throws RemoteException and is skipped.
            synchronized (service.readyCallbacks) {
                for (IServiceReadyCallback cb : service.readyCallbacks) {
                    try {
                        cb.onServiceReady();
                    } catch (RemoteException e) {
                    }
                }
                // Cleared so that each callback runs only once.
                service.readyCallbacks.clear();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The queue is saved first, while the player can still report its position; player.release
        // comes later.
        saveQueue(true);
        playing = false;
        lockscreenSupported = false;
        playbackMonitor.stop();
        player.release();
        audioManager.abandonAudioFocus(focusListener);
        setRemoteControlEnabled(false);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener,
                PhoneStateListener.LISTEN_NONE);
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
        unregisterReceiver(commandReceiver);
        unregisterReceiver(mediaStateReceiver);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(artReceiver);
        ratings.unbind();
        playerHandler.removeCallbacksAndMessages(null);
        stopHandler.removeCallbacksAndMessages(null);
        bluetoothHandler.removeCallbacksAndMessages(null);
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound client keeps the service alive, so the waiting idle stop is cancelled.
        stopHandler.removeCallbacksAndMessages(null);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        stopHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        saveQueue(true);
        // A pause caused by a call also keeps the service, so it can resume afterwards.
        if (!playing && !pausedByCall) {
            // Nothing plays: stop once idle, or at once when the queue is empty.
            if (playListLen > 0 || playerHandler.hasMessages(1)) {
                stopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
            } else {
                stopSelf(startId);
            }
        }
        // Returning true makes the system call onRebind on the next bind, which cancels the idle
        // stop again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so that stopSelf(startId) in onUnbind does nothing if a later start has come in.
        this.startId = startId;
        stopHandler.removeCallbacksAndMessages(null);
        // A sticky restart delivers a null intent; an intent with neither an action nor a command
        // does nothing.
        if (intent != null && (intent.getAction() != null || intent.getStringExtra("command") != null)) {
            StringPair command = new StringPair(intent.getAction(), intent.getStringExtra("command"));
            synchronized (pendingCommands) {
                // A command runs at once only when the sound pack is ready and nothing is waiting,
                // so a new command never overtakes queued ones.
                if (player.isSoundPackReady() && pendingCommands.isEmpty()) {
                    processCommand(this, command);
                } else {
                    // Run by ServiceCallback once the sound pack is connected.
                    pendingCommands.add(command);
                }
            }
        }
        // Stays alive while idle for a while, in case someone binds again.
        stopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
        return START_STICKY;
    }

    /** Runs an (action, command) pair as CommandReceiver does for a broadcast. */
    static void processCommand(MediaPlaybackService service, StringPair command) {
        // The command is rebuilt as an intent so CommandReceiver's single path handles it; the
        // service is passed as the receiver's context.
        Intent intent = new Intent(command.first);
        intent.putExtra("command", command.second);
        service.commandReceiver.onReceive(service, intent);
    }

    // ---------------------------------------------------------------------------------------
    // Broadcasts

    /** Tells screens, widgets and the lock screen of a change. */
    void notifyChange(String what) {
        Intent i = new Intent(what);
        // getTrackId, not trackId, so the id follows the queue even when the library lookup found
        // nothing.
        i.putExtra("id", Long.valueOf(getTrackId()));
        i.putExtra("artist", artistName);
        i.putExtra("album", albumName);
        i.putExtra("track", trackName);
        i.putExtra("playing", playing);
        sendBroadcast(i);
        // For example, metachanged goes out as com.lorvirel.playerprolegacy.metachanged and, with
        // AVRCP on, also as com.android.music.metachanged with the same extras.
        if (settings.isAvrcpSupported()) {
            // Bluetooth track info: the same news under the names Bluetooth stacks listen for.
            sendBroadcast(new Intent(what.replace(PREFIX, "com.android.music.")).putExtras(i));
        }
        // A queue change saves the whole queue. Other changes save only the modes and position,
        // and PLAYBACK_COMPLETE saves nothing.
        if (what.equals(QUEUE_CHANGED)) {
            saveQueue(true);
        } else if (!what.equals(PLAYBACK_COMPLETE)) {
            saveQueue(false);
        }
        // Only metadata and play-state changes update the notification and the remote control; a
        // metadata change also loads the art again.
        if (what.equals(META_CHANGED) || what.equals(PLAYSTATE_CHANGED)) {
            updateRemoteControl(what.equals(META_CHANGED));
            updateNotification();
        }
        updateWidgets(what);
    }

    /** Has each widget size draw the change. */
    void updateWidgets(String what) {
        MediaAppWidgetProvider.getInstance().handleBroadcast(this, what);
        MediaAppWidgetProviderSmall.getInstance().handleBroadcast(this, what);
        MediaAppWidgetProviderMedium.getInstance().onMediaEvent(this, what);
        MediaAppWidgetProviderLarge.getInstance().onMediaEvent(this, what);
        MediaAppWidgetProviderPlus.getInstance().onMediaEvent(this, what);
    }

    /** The screens that set an album's art tell of it; the widgets then load it again. */
    private static final class ArtChangedReceiver extends BroadcastReceiver {
        final MediaPlaybackService service;

        ArtChangedReceiver(MediaPlaybackService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            service.updateWidgets(ALBUMART_CHANGED);
        }
    }

    /** Track end: tells the listeners; with nothing left to play the service may go idle. */
    static void notifyPlaybackState(MediaPlaybackService service, String what, boolean idle) {
        service.notifyChange(what);
        if (idle) {
            service.gotoIdleState();
        }
    }

    static void broadcastWidgetPackUpdate(MediaPlaybackService service, String[] actions) {
        for (String action : actions) {
            Intent i = new Intent(action);
            i.putExtra("artist", service.getArtistName());
            i.putExtra("album", service.getAlbumName());
            i.putExtra("track", service.getTrackName());
            i.putExtra("playing", playing);
            i.putExtra("albumid", service.getAlbumId());
            i.putExtra("artistid", service.getArtistId());
            i.putExtra("filepath", service.getPath());
            i.putExtra("preferid3", service.settings.isPreferEmbedded());
            i.putExtra("repeatmode", service.getRepeatMode());
            i.putExtra("shufflemode", service.getShuffleMode());
            i.putExtra("rating", service.getRating());
            i.putExtra("queuepos", service.getQueuePosition());
            i.putExtra("queuelength", service.getQueueSize());
            service.sendBroadcast(i);
        }
    }

    private void updateRemoteControl(boolean metaChanged) {
        // Nothing is sent while the Android lock-screen controls are off.
        if (!remoteControlRegistered) {
            return;
        }
        if (metaChanged) {
            // The metadata is gathered here and passed, together with the editor, to the album-art
            // handler as message 12. A play-state change only posts message 13.
            AlbumArtRequest request = new AlbumArtRequest((byte) 0);
            request.entry = remoteControl.editMetadata(true);
            request.trackId = getTrackId();
            request.trackName = trackName;
            request.artistName = artistName;
            request.albumName = albumName;
            request.albumId = albumId;
            request.artistId = artistId;
            request.path = path;
            request.duration = getDuration();
            albumArtHandler.obtainMessage(12, request).sendToTarget();
        } else {
            albumArtHandler.sendEmptyMessage(13);
        }
    }

    /** The status-bar notification while there is a track: title, artist and the controls. */
    private void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // stopForeground(true) also removes the notification. That happens when there is no track
        // and no file, when the icon is turned off, or when playback is paused and the setting
        // removes the icon on pause.
        if ((getTrackId() < 0 && path == null) || !settings.isStatusbarIconEnabled()
                || (!playing && settings.isStatusbarRemovePause())) {
            stopForeground(true);
            return;
        }
        Notification.Builder builder = new Notification.Builder(this, "playback");
        String title = trackName != null ? trackName : getDefaultTrackName();
        String artist = MusicUtils.getArtistDisplayName(this, artistName);
        // The small icon shows the current state, while the middle action offers the opposite:
        // pause while playing, play while paused.
        builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(title)
                .setContentText(artist + " - " + MusicUtils.getAlbumDisplayName(this, albumName))
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(PREFIX + "PLAYBACK_VIEWER").setPackage(getPackageName())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE));
        if (settings.isStatusbarUseTicker()) {
            builder.setTicker(title + " - " + artist);
        }
        if (settings.isStatusbarUsePrev()) {
            builder.addAction(android.R.drawable.ic_media_previous, "", commandIntent("previous"));
        }
        builder.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                "", commandIntent("togglepause"));
        builder.addAction(android.R.drawable.ic_media_next, "", commandIntent("next"));
        if (settings.isStatusbarUseStop()) {
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "", commandIntent("stop"));
        }
        Notification notification = builder.build();
        // While playing, the service stays in the foreground with this notification. When paused,
        // it leaves the foreground but keeps the notification, posted under the same id so it
        // replaces the old one.
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            nm.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Every command uses request code 0, and PendingIntents match while their intents do, extras
     * aside. A distinct action per command keeps them from collapsing into one.
     */
    private PendingIntent commandIntent(String command) {
        Intent i = new Intent(SERVICECMD + "." + command).setComponent(
                new ComponentName(this, MediaPlaybackService.class));
        i.putExtra("command", command);
        return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
    }

    // ---------------------------------------------------------------------------------------
    // Saved state

    /** Saves modes and position; full also saves the queue and the shuffle history. */
    private void saveQueue(boolean full) {
        if (full) {
            // Ids are written in hex, each followed by ';'. For example, [10, 255] becomes
            // "a;ff;", and parseHex reads it back.
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < playListLen; i++) {
                q.append(Long.toHexString(playList[i])).append(';');
            }
            settings.setQueue(q.toString());
            // The device id is stored with the queue so refreshState can tell whether the queue
            // belongs to it.
            settings.setCardId(deviceId);
            StringBuilder h = new StringBuilder();
            // The history holds queue indices and is saved in the same format.
            for (Integer pos : history) {
                h.append(Integer.toHexString(pos.intValue())).append(';');
            }
            settings.setHistory(h.toString());
        }
        settings.setCurPos(playPos);
        // The seek position is only written while a track is loaded; otherwise the last saved
        // value stays.
        if (player.isPrepared()) {
            settings.setSeekPos(player.getPosition());
        }
        settings.setRepeatMode(repeatMode);
        settings.setShuffleMode(shuffleMode);
        settings.applyChanges();
    }

    /** Reloads the queue, position and modes saved for the mounted storage. */
    void refreshState() {
        // A queue saved under a different device id is ignored; when no id was saved at all, the
        // queue still loads.
        if (settings.hasCardId() && settings.getCardId(~deviceId) != deviceId) {
            return;
        }
        long[] list = parseHex(settings.getQueue());
        int pos = settings.getCurPos();
        // An empty queue, or a position outside it, leaves nothing to restore. For example, a
        // saved position of 5 with only 3 ids is dropped.
        if (list.length == 0 || pos < 0 || pos >= list.length) {
            return;
        }
        synchronized (this) {
            playList = list;
            playListLen = list.length;
            playPos = pos;
            history.clear();
            for (long h : parseHex(settings.getHistory())) {
                // History entries that no longer index the restored queue are left out.
                if (h >= 0 && h < playListLen) {
                    history.add(Integer.valueOf((int) h));
                }
            }
            repeatMode = settings.getRepeatMode();
            shuffleMode = settings.getShuffleMode();
            // Party shuffle needs music in the library; with none, shuffle falls back to off.
            if (shuffleMode == 2 && !makeAutoShuffleList()) {
                shuffleMode = 0;
            }
            openCurrent();
            // When openCurrent's retries found nothing playable, the restored queue is emptied
            // instead of keeping unplayable ids.
            if (!player.isPrepared()) {
                playListLen = 0;
                playPos = -1;
                return;
            }
            long seekPos = settings.getSeekPos();
            // A saved position outside the track, for example after the file changed, starts the
            // track from 0.
            seek(seekPos >= 0 && seekPos < getDuration() ? seekPos : 0);
        }
        // The broadcasts go out only after the lock is released.
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    private static long[] parseHex(String s) {
        ArrayList<Long> ids = new ArrayList<Long>();
        // Empty pieces, such as the one after the last ';', are skipped.
        for (String part : s.split(";")) {
            if (part.length() > 0) {
                try {
                    ids.add(Long.valueOf(Long.parseLong(part, 16)));
                } catch (NumberFormatException e) {
                    // A single bad piece discards the whole list, so damaged saved state restores
                    // nothing rather than part of a queue.
                    return new long[0];
                }
            }
        }
        long[] list = new long[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i).longValue();
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // The queue

    public void open(long[] list, int position) {
        synchronized (this) {
            if (shuffleMode == 2) {
                // Opening a list of one's own leaves party shuffle for normal shuffle.
                shuffleMode = 1;
                notifyChange(SHUFFLE_CHANGED);
            }
            long oldId = getTrackId();
            // Compares only the live part of the queue, so opening the same list again keeps the
            // queue and only moves the position.
            boolean newList = !(playListLen == list.length
                    && Arrays.equals(Arrays.copyOf(playList, playListLen), list));
            if (newList) {
                playList = Arrays.copyOf(list, list.length);
                playListLen = list.length;
                notifyChange(QUEUE_CHANGED);
            }
            // A negative position means no track was asked for. For a new list, shuffle picks a
            // random start and otherwise it is 0; for the same list, the current position is kept
            // unless there is none.
            if (position >= 0) {
                playPos = position;
            } else if (newList || playPos < 0) {
                playPos = shuffleMode == 1 && playListLen > 0 ? random.nextNonRepeating(playListLen) : 0;
            }
            // History indices refer to the old order, so they are cleared.
            history.clear();
            openCurrent();
            // META_CHANGED goes out only when the current id actually changed.
            if (oldId != getTrackId()) {
                notifyChange(META_CHANGED);
            }
        }
    }

    public void enqueue(long[] list, int action) {
        synchronized (this) {
            // NEXT inserts after the current track; when no track follows it, NEXT falls through
            // to the append branch like LAST.
            if (action == NEXT && playPos + 1 < playListLen) {
                addToPlayList(list, playPos + 1);
            } else if (action == NOW) {
                // NOW inserts after the current track and moves to the first inserted one. With an
                // empty queue and playPos -1, this inserts at 0 and plays index 0.
                addToPlayList(list, playPos + 1);
                playPos++;
                playCurrent();
                notifyChange(QUEUE_CHANGED);
                return;
            } else {
                addToPlayList(list, playListLen);
            }
            notifyChange(QUEUE_CHANGED);
            // Adding to a queue with no current track starts playing its first entry.
            if (playPos < 0) {
                playPos = 0;
                playCurrent();
            }
        }
    }

    private void addToPlayList(long[] list, int position) {
        // Builds a new array: the ids before position, then the new ones, then the rest. For
        // example, [a,b,c] with [x,y] inserted at 1 gives [a,x,y,b,c]. position must be within
        // 0..playListLen.
        long[] newList = new long[playListLen + list.length];
        System.arraycopy(playList, 0, newList, 0, position);
        System.arraycopy(list, 0, newList, position, list.length);
        System.arraycopy(playList, position, newList, position + list.length, playListLen - position);
        playList = newList;
        playListLen = newList.length;
    }

    /** Removes every occurrence of the track; returns how many went. */
    public int removeTrack(long id) {
        int removed = 0;
        synchronized (this) {
            for (int i = 0; i < playListLen; i++) {
                if (playList[i] == id) {
                    removed += removeTracksInternal(i, i);
                    // removeTracksInternal shifts the later entries down, so the same index is
                    // checked again. For example, removing 5 from [5,5,7] checks index 0 twice and
                    // leaves [7].
                    i--;
                }
            }
        }
        if (removed > 0) {
            notifyChange(QUEUE_CHANGED);
        }
        return removed;
    }

    private int removeTracksInternal(int first, int last) {
        // Whether the current track is among those removed.
        boolean gotoNext = first <= playPos && playPos <= last;
        if (playPos > last) {
            // Removing entries before the current one moves it down: removing indices 1..2 with
            // playPos 5 makes it 3.
            playPos -= last - first + 1;
        }
        int count = last - first + 1;
        // Shifts the tail over the removed range in place; the array keeps its old length.
        System.arraycopy(playList, last + 1, playList, first, playListLen - last - 1);
        playListLen -= count;
        history.clear();
        if (gotoNext) {
            if (playListLen == 0) {
                stop(true);
                playPos = -1;
                // Nothing is loaded any more: screens that show the track close.
                trackId = -1;
                path = null;
            } else {
                // If the removed entries ran to the end of the queue, playback wraps to the first
                // track.
                if (playPos >= playListLen) {
                    playPos = 0;
                }
                // Reopening stops the player, so the playing state is remembered first in order to
                // resume.
                boolean wasPlaying = playing;
                openCurrent();
                if (wasPlaying) {
                    play();
                }
            }
            notifyChange(META_CHANGED);
        }
        return count;
    }

    public void clearQueue() {
        synchronized (this) {
            if (playListLen > 0) {
                removeTracksInternal(0, playListLen - 1);
            }
        }
        // Sent even when the queue was already empty.
        notifyChange(QUEUE_CHANGED);
    }

    public long[] getQueue() {
        synchronized (this) {
            // Returns a copy of only the live part, so changes by the caller do not reach the
            // queue.
            return Arrays.copyOf(playList, playListLen);
        }
    }

    public int getQueuePosition() {
        return playPos;
    }

    public int getQueueSize() {
        return playListLen;
    }

    /** Opens the file as a queue of its own; async prepares in the background. */
    public void openFile(String file, boolean async) {
        synchronized (this) {
            if (file == null) {
                return;
            }
            // Any queue is dropped first. The file becomes a one-track queue only if the library
            // knows it.
            stop(true);
            playListLen = 0;
            playPos = -1;
            // A media content URI is looked up by its last path segment as the id; anything else
            // is looked up by file path.
            if (file.startsWith("content://media/")) {
                readTrack(MediaStore.Audio.Media._ID + "=?",
                        new String[] { Uri.parse(file).getLastPathSegment() });
            } else {
                readTrack(MediaStore.Audio.Media.DATA + "=?", new String[] { file });
            }
            if (trackId >= 0) {
                playList = new long[] { trackId };
                playListLen = 1;
                playPos = 0;
                notifyChange(QUEUE_CHANGED);
            }
            // A file the library doesn't know still plays from its own path, only without tags.
            if (path == null) {
                path = file;
            }
            if (async) {
                player.prepareAsync(path);
                if (!player.isPrepared()) {
                    notifyChange(PLAYBACK_COMPLETE);
                }
            } else {
                player.setDataSourceAt(path, 0L);
                if (!player.isPrepared()) {
                    // A synchronous open that failed posts message 11 to the player handler, the
                    // same message openCurrent sends.
                    playerHandler.sendEmptyMessage(11);
                }
            }
            notifyChange(META_CHANGED);
        }
    }

    /** Reads the current track's fields from the library; none found leaves them empty. */
    private void readTrack(String selection, String[] args) {
        // The fields are cleared first, so a failed query leaves no stale values from the previous
        // track.
        trackId = -1;
        trackName = artistName = albumName = albumArtistName = path = mimeType = null;
        albumId = artistId = -1;
        Cursor c = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                selection, args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                trackId = c.getLong(0);
                trackName = c.getString(1);
                artistName = c.getString(2);
                albumName = c.getString(3);
                albumArtistName = c.getString(4);
                albumId = c.getLong(5);
                artistId = c.getLong(6);
                path = c.getString(7);
                mimeType = c.getString(8);
            }
            c.close();
        }
    }

    /** Opens and plays the track at playPos, and tells of the new track. */
    private void playCurrent() {
        openCurrent();
        play();
        notifyChange(META_CHANGED);
    }

    /** Prepares the track at playPos; tracks that can't be opened are skipped, ten at most. */
    private void openCurrent() {
        synchronized (this) {
            if (playListLen == 0 || playPos < 0) {
                return;
            }
            // stop(false) keeps the foreground state and the play flag while the track changes.
            stop(false);
            // Tracks that are missing, or that fail to open, are skipped. For example, with
            // playPos 4 in a queue of 5 and index 4 missing, the next try is index 0.
            for (int tries = 0; tries < 10; tries++) {
                readTrack(MediaStore.Audio.Media._ID + "=?",
                        new String[] { Long.toString(playList[playPos]) });
                if (path != null) {
                    player.setDataSourceAt(path, 0L);
                    if (player.isPrepared()) {
                        // duration holds this track's length from here on.
                        duration = player.getDuration();
                        return;
                    }
                }
                // With only one track there is nothing to skip to.
                if (playListLen == 1) {
                    break;
                }
                playPos = (playPos + 1) % playListLen;
            }
            // After ten failures, or one failure in a single-track queue, the handler gets message
            // 11 and playback stops fully. playPos stays where the search ended.
            playerHandler.sendEmptyMessage(11);
            stop(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Shuffle and repeat

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int mode) {
        synchronized (this) {
            // Setting the mode already in use does nothing unless the queue is empty, which is how
            // play() refills party shuffle through setShuffleMode(2).
            if (shuffleMode == mode && playListLen > 0) {
                return;
            }
            shuffleMode = mode;
            if (mode == 2) {
                if (makeAutoShuffleList()) {
                    // Party shuffle replaces the queue: it is emptied, filled with random library
                    // tracks, and the first one is played.
                    playListLen = 0;
                    playPos = 0;
                    history.clear();
                    doAutoShuffleUpdate();
                    playCurrent();
                } else {
                    // With no library music, shuffle is turned off, and SHUFFLE_CHANGED still goes
                    // out with mode 0.
                    shuffleMode = 0;
                }
            }
        }
        notifyChange(SHUFFLE_CHANGED);
    }

    void toggleShuffle() {
        // Party shuffle (2) also toggles to off.
        setShuffleMode(shuffleMode == 0 ? 1 : 0);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        // The mode is not checked: 0 is off, 1 repeats the current track and 2 repeats all, as
        // cycleRepeat and finishPlayback use them.
        repeatMode = mode;
        notifyChange(REPEAT_CHANGED);
    }

    /** Repeat off, then all, then the current track (which turns shuffle off), then off. */
    void cycleRepeat() {
        if (repeatMode == 0) {
            setRepeatMode(2);
        } else if (repeatMode == 2) {
            setRepeatMode(1);
            if (shuffleMode != 0) {
                setShuffleMode(0);
            }
        } else {
            setRepeatMode(0);
        }
    }

    /** The library's music, from which party shuffle draws; false when it has none. */
    private boolean makeAutoShuffleList() {
        long[] list = MusicUtils.getSpecialPlaylistSongs(this);
        if (list.length == 0) {
            return false;
        }
        autoShuffleList = list;
        return true;
    }

    /** Party shuffle: drops played tracks beyond 9 and keeps 7 random ones ahead. */
    private void doAutoShuffleUpdate() {
        boolean changed = false;
        // Trims the played part of the queue. For example, playPos 12 removes entries 0..2, and
        // playPos becomes 9, leaving nine tracks behind it.
        if (playPos > 10) {
            removeTracksInternal(0, playPos - 10);
            changed = true;
        }
        // Counts the tracks from the current one to the end of the queue. An empty queue with
        // playPos 0 adds 7; a queue of 12 at position 9 adds 4. A negative result adds nothing.
        int toAdd = AUTO_SHUFFLE_AHEAD - (playListLen - (playPos < 0 ? -1 : playPos));
        for (int i = 0; i < toAdd; i++) {
            // Each new id is appended at the end, picked from the library list by
            // nextNonRepeating.
            addToPlayList(new long[] { autoShuffleList[random.nextNonRepeating(autoShuffleList.length)] },
                    playListLen);
            changed = true;
        }
        if (changed) {
            notifyChange(QUEUE_CHANGED);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Playback

    public static boolean isPlaying() {
        return playing;
    }

    static boolean isSoundActive() {
        return playing;
    }

    public void play() {
        // Focus and the media buttons are claimed on every play, so the app takes the buttons back
        // from a player that had them.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        if (!player.isPrepared() && playListLen > 0) {
            // After a stop the current track is opened again.
            openCurrent();
        }
        if (player.isPrepared()) {
            player.start();
            // A resume that set the volume to 0 rises back to full from here.
            playerHandler.sendEmptyMessage(6);
            stopHandler.removeCallbacksAndMessages(null);
            // Listeners only hear of a real change from paused to playing.
            if (!playing) {
                playing = true;
                if (settings.isLockscreenPlayerPro()) {
                    LockScreenManager.getInstance(this).activate();
                }
                notifyChange(PLAYSTATE_CHANGED);
            }
        } else if (playListLen <= 0 && shuffleMode == 2) {
            // Party shuffle with an empty queue fills it and starts.
            setShuffleMode(2);
        }
    }

    /** Starts playback, from the beginning of the track when asked. */
    void startPlayback(boolean fromStart) {
        if (fromStart) {
            // seek does nothing while no track is loaded, so fromStart only has an effect on a
            // loaded track.
            seek(0);
        }
        play();
    }

    public void pause() {
        synchronized (this) {
            // Drops a waiting message 6, so a resume's volume ramp does not carry on after the
            // pause.
            playerHandler.removeMessages(6);
            if (playing) {
                player.pause();
                playing = false;
                // gotoIdleState starts the idle stop countdown and hides the app's own lock
                // screen.
                gotoIdleState();
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
    }

    /** Stops the player; removeStatusIcon also ends the foreground state. */
    private void stop(boolean removeStatusIcon) {
        if (player.isPrepared()) {
            player.stop(true);
        }
        if (removeStatusIcon) {
            gotoIdleState();
            // Also removes the notification.
            stopForeground(true);
            playing = false;
        }
    }

    public void stopPlayback() {
        stop(true);
        notifyChange(PLAYSTATE_CHANGED);
        saveQueue(true);
    }

    /** Lets go of the audio focus once playback has ended. */
    void releaseSession() {
        audioManager.abandonAudioFocus(focusListener);
        gotoIdleState();
    }

    private void gotoIdleState() {
        // Restarts the idle countdown from now; play() cancels it again.
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
        if (settings.isLockscreenPlayerPro()) {
            LockScreenManager.getInstance(this).deactivate();
        }
    }

    /** Moves to the next track; force also wraps at the end when repeat is off. */
    public void next(boolean force) {
        synchronized (this) {
            if (playListLen <= 0) {
                return;
            }
            // With force, leaving a track more than 2 s before its end is reported to the stats
            // handler as a skip. For example, at 60 s of a 180 s track it counts, and at 179 s it
            // does not.
            if (force && path != null && player.isPrepared() && getPosition() < getDuration() - 2000) {
                // A track left before its end counts as skipped.
                statsHandler.obtainMessage(2, new String[] { path }).sendToTarget();
            }
            if (playPos >= 0) {
                // The history keeps the last 100 positions, dropping the oldest first.
                history.add(Integer.valueOf(playPos));
                if (history.size() > 100) {
                    history.remove(0);
                }
            }
            if (shuffleMode == 1) {
                // Shuffle picks an index from the whole queue, so the end of the queue never stops
                // it.
                playPos = random.nextNonRepeating(playListLen);
            } else if (shuffleMode == 2) {
                // Party shuffle first trims and tops up the queue, which can move playPos down,
                // and then steps to the next entry.
                doAutoShuffleUpdate();
                playPos++;
            } else if (playPos >= playListLen - 1) {
                // At the last track with repeat off, an automatic advance stops. A forced one,
                // such as the next button, wraps to 0.
                if (repeatMode == 0 && !force) {
                    // The end of the queue.
                    gotoIdleState();
                    playing = false;
                    notifyChange(PLAYSTATE_CHANGED);
                    return;
                }
                playPos = 0;
            } else {
                playPos++;
            }
            playCurrent();
        }
    }

    public void prev() {
        synchronized (this) {
            if (playListLen <= 0) {
                return;
            }
            // In shuffle, going back returns to the last position played, taken off the history.
            // Otherwise it moves to the previous index, wrapping from 0 to the last.
            if (shuffleMode == 1 && !history.isEmpty()) {
                playPos = history.remove(history.size() - 1).intValue();
            } else if (playPos > 0) {
                playPos--;
            } else {
                playPos = playListLen - 1;
            }
            playCurrent();
        }
    }

    /** The track ended: counts the play and goes on, repeating the track when so set. */
    void finishPlayback(boolean manualSkip) {
        if (!manualSkip && path != null) {
            // Only tracks that play to their end count as plays, sent as message 1 with the path;
            // skips are counted in next.
            statsHandler.obtainMessage(1, path).sendToTarget();
        }
        // Repeat-one replays the track only when it ended on its own; a manual skip still moves
        // on.
        if (repeatMode == 1 && !manualSkip) {
            seek(0);
            play();
        } else {
            next(manualSkip);
        }
    }

    /** True while tracks remain after the current one. */
    boolean hasPendingWork() {
        // Repeat or any shuffle mode always leaves more to play. For example, playPos 2 in a queue
        // of 3 with both off gives false.
        return playPos + 1 < playListLen || repeatMode != 0 || shuffleMode != 0;
    }

    public long seek(long pos) {
        if (player.isPrepared()) {
            // Clamped to 0..duration: 500000 on a 200000 ms track seeks to 200000. Returns -1 when
            // no track is loaded.
            if (pos < 0) {
                pos = 0;
            }
            long dur = player.getDuration();
            if (pos > dur) {
                pos = dur;
            }
            return player.seek(pos);
        }
        return -1;
    }

    public long getPosition() {
        // -1 while no track is loaded.
        return player.isPrepared() ? player.getPosition() : -1;
    }

    public long getDuration() {
        return player.isPrepared() ? player.getDuration() : -1;
    }

    /** The position in ms, as the lock-screen controls take it with the play state. */
    long getPlaybackState() {
        return getPosition();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public SoundPackService getSoundPackService() {
        return player.getSoundPackService();
    }

    boolean registerCallback(IServiceReadyCallback cb) {
        // false means the sound pack is already ready and nothing is kept. Otherwise the callback
        // runs once, when ReadyForwarder fires.
        if (player.isSoundPackReady()) {
            return false;
        }
        synchronized (readyCallbacks) {
            readyCallbacks.add(cb);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // The current track

    public long getTrackId() {
        // The queue entry wins while playPos is valid. A file opened without a library match falls
        // back to trackId, which is then -1.
        return playPos >= 0 && playPos < playListLen ? playList[playPos] : trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    /** The title for a track without one: its file name, or the stream's address. */
    public String getDefaultTrackName() {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // For example, /music/a/song.mp3 gives song.mp3, while a path starting with http is shown
        // whole.
        return path.startsWith("http") || slash < 0 ? path : path.substring(slash + 1);
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumArtistName() {
        return albumArtistName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Re-reads the tags of the current track after the tag editor changed its file. */
    static void onTagChanged(MediaPlaybackService service, String changedPath) {
        // Only a change to the file now playing matters; other files are ignored.
        if (changedPath != null && changedPath.equals(service.path)) {
            service.readTrack(MediaStore.Audio.Media._ID + "=?",
                    new String[] { Long.toString(service.getTrackId()) });
            service.notifyChange(META_CHANGED);
        }
    }

    /** Saves the queue and stops the player, for storage going away or the service stopping. */
    static void releaseAll(MediaPlaybackService service) {
        service.saveQueue(true);
        service.stop(true);
    }

    /** Forgets the current track's fields, whose file is gone. */
    static void closeMedia(MediaPlaybackService service) {
        // Querying id -1 matches no track, so readTrack leaves every field cleared.
        service.readTrack(MediaStore.Audio.Media._ID + "=?", new String[] { "-1" });
        service.notifyChange(META_CHANGED);
    }

    /** Empties the queue, whose tracks lay on ejected storage. */
    void closeEjectedMedia() {
        synchronized (this) {
            // The array is not shrunk: with playListLen at 0, all of it is dead.
            playListLen = 0;
            playPos = -1;
            history.clear();
        }
        notifyChange(QUEUE_CHANGED);
    }

    static void scheduleA2dpCheck(MediaPlaybackService service) {
        // Like checkBluetoothAudio, a burst of Bluetooth events ends in a single check one second
        // after the last.
        service.bluetoothHandler.removeCallbacksAndMessages(null);
        service.bluetoothHandler.sendEmptyMessageDelayed(0, 1000);
    }

    // ---------------------------------------------------------------------------------------
    // Ratings

    public int getRating() {
        if (path == null) {
            return 0;
        }
        // Negative values from the ratings store are shown as 0, meaning no rating.
        return Math.max(0, ratings.getRating(new TrackKey(trackName, artistName, albumName, path)));
    }

    static int getRating(MediaPlaybackService service, String track, String artist, String album,
            String file) {
        // Unlike getRating(), this passes negative values through as they are.
        return service.ratings.getRating(new TrackKey(track, artist, album, file));
    }

    /** Rates the current track 0..5; false when there is no track to rate. */
    public boolean setRating(int rating) {
        // A track with no path, or one whose id is negative, cannot be rated.
        if (path == null || getTrackId() < 0) {
            return false;
        }
        ratings.setRating(new RatingUpdate(trackName, artistName, albumName, path, rating));
        notifyChange(RATING_CHANGED);
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Options the settings screens set

    public void setSleepTimerEnabled(boolean enabled) {
        // Handled on the player handler: message 9 turns the sleep timer on and message 8 turns it
        // off.
        playerHandler.sendEmptyMessage(enabled ? 9 : 8);
    }

    public void setAutoCrossfadeTime(int ms) {
        player.setAutoCrossfadeTime(ms);
    }

    public void setManualCrossfadeTime(int ms) {
        player.setManualCrossfadeTime(ms);
    }

    /** Sets the left and right channel levels (0..1) on the player, which keeps them. */
    public void setStereoBalance(float left, float right) {
        player.setStereoBalance(left, right);
    }

    public void setAudioBufferSize(int size) {
        player.setAudioBuffer(size);
    }

    public void setAudioPriority(int priority) {
        player.setPriority(priority);
    }

    public void setReplayGainSource(int source) {
        player.setReplayGainMode(source);
    }

    public void setLimiterEnabled(boolean enabled) {
        player.setLimiter(enabled);
    }

    public void setReplayGainEnabled(boolean enabled) {
        player.setReplayGainActive(enabled);
    }

    public void setGapless(boolean enabled) {
        player.setGapless(enabled);
    }

    public void setReplayGainClipping(boolean enabled) {
        player.setReplayGainClipping(enabled);
    }

    public void setReplayGainDefault(float gain) {
        player.setReplayGainDefault(gain);
    }

    public void setReplayGainPreamp(float gain) {
        player.setReplayGainPreamp(gain);
    }

    public void setShakeEnabled(boolean enabled) {
        shakeDetector.setShakeEnabled(enabled);
        updateShakeListener();
    }

    public void setPauseUpsideDown(boolean enabled) {
        shakeDetector.setTiltEnabled(enabled);
        updateShakeListener();
    }

    public void setShakeSensitivity(int sensitivity) {
        shakeDetector.setThreshold(sensitivity);
    }

    /** The accelerometer is listened to only while a gesture is on. */
    private void updateShakeListener() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first keeps the listener from being registered twice when a setting
        // changes.
        sm.unregisterListener(shakeDetector);
        if (shakeDetector.getShakeEnabled() || shakeDetector.getTiltEnabled()) {
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // A device without an accelerometer simply gets no gestures.
            if (sensor != null) {
                sm.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /** Native effects (an equalizer screen) or the DSP pack's effects panel. */
    public boolean hasEqualizer() {
        return AudioEffects.getEqualizer() != null;
    }

    public boolean hasEffectsPanel() {
        return AudioEffects.supportsEffects();
    }

    public void setLockscreenEnabled(boolean enabled) {
        LockScreenManager.getInstance(this).setEnabled(enabled);
    }

    public void updateLockscreen() {
        // The app's own lock screen shows only while playing and only when that lock screen is the
        // one chosen in settings.
        if (settings.isLockscreenPlayerPro() && playing) {
            LockScreenManager.getInstance(this).activate();
        } else {
            LockScreenManager.getInstance(this).deactivate();
        }
    }

    /** Headset buttons come to this app while on. */
    public void setHeadsetEnabled(boolean enabled) {
        if (enabled) {
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        } else {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }

    /** Runs the headset service while plugging in or connecting is to start playback. */
    public void updateHeadset() {
        Intent intent = new Intent(this, HeadsetMicroService.class);
        // The helper service runs only when headset use is on together with at least one of the
        // auto-start settings.
        if (settings.isHeadsetUsed() && (settings.isHeadsetAutoStart() || settings.isHeadsetBtAutoStart())) {
            startService(intent);
        } else {
            stopService(intent);
        }
    }

    /** The Android lock-screen controls. */
    public void setRemoteControlEnabled(boolean enabled) {
        // The registered flag makes repeated calls do nothing. Enabling also pushes the current
        // track's data at once.
        if (enabled && !remoteControlRegistered) {
            RemoteControlHelper.registerRemoteControl(audioManager, remoteControl);
            remoteControlRegistered = true;
            updateRemoteControl(true);
        } else if (!enabled && remoteControlRegistered) {
            RemoteControlHelper.unregisterRemoteControl(audioManager, remoteControl);
            remoteControlRegistered = false;
        }
    }
}
