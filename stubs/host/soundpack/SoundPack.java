package host.soundpack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import com.lorvirel.soundpack.SoundPackListener;
import com.lorvirel.soundpack.SoundPackServiceStub;
import java.util.Arrays;

/**
 * Stand-in for the DSP sound pack, another app (package com.lorvirel.playerpro.soundpack, a DSP
 * audio engine) that can't be had. {@link #install} puts the package (version 12, one service)
 * into Robolectric's package manager and answers binds of its service with this binder, so that
 * the player's DSP mode (SoundPackConnection, AudioEffects.enableDsp, the Dsp* effects) runs
 * through it. It plays through the host's MediaPlayer, keeps every setting the player sends, in
 * the meaning the player gives each call, and reports it in its public fields.
 *
 * <pre>
 * SoundPack pack = SoundPack.install(context);   // then turn the use_dsp_pack setting on
 * pack.bandLevels; pack.equalizerOn; pack.bassStrength; ...
 * </pre>
 */
public final class SoundPack extends SoundPackServiceStub {
    public static final String PACKAGE = "com.lorvirel.playerpro.soundpack";
    public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".SoundPackService");

    /** Equalizer: levels in millibel, on/off, preamp 0..1000. */
    public int[] bandLevels = new int[0];
    public boolean equalizerOn;
    public int preamp;
    /** Bass boost and virtualizer: mode, on/off, strength 0..1000. */
    public String bassMode;
    public boolean bassOn;
    public int bassStrength;
    public String virtualizerMode;
    public boolean virtualizerOn;
    public int virtualizerStrength;
    /** Playback settings. */
    public int audioBuffer;
    public int priority;
    public int autoCrossfadeMs;
    public int manualCrossfadeMs;
    public boolean gapless;
    public boolean limiter;
    public boolean replayGain;
    public int replayGainMode;
    public boolean replayGainClipping;
    public float replayGainPreamp;
    public float replayGainDefault;
    public float balanceLeft = 1f;
    public float balanceRight = 1f;
    public float volume = 1f;
    public SoundPackListener listener;
    /** The track it holds, or null. */
    public String path;

    private MediaPlayer player;
    private boolean playing;

    /**
     * Installs the pack into the package manager and its service into bindService.
     */
    public static SoundPack install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 12;
        ServiceInfo service = new ServiceInfo();
        service.name = SERVICE.getClassName();
        info.services = new ServiceInfo[] {service};
        // Robolectric fills in the application info and the service's package.
        shadowOf(context.getPackageManager()).installPackage(info);
        SoundPack pack = new SoundPack();
        shadowOf((Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(SERVICE), SERVICE, pack);
        return pack;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                playing = false;
                try {
                    if (listener != null) {
                        listener.onStateChanged(false);
                    }
                } catch (RemoteException e) {
                    listener = null;
                }
            });
        }
        return player;
    }

    private void applyVolume() {
        player().setVolume(volume * balanceLeft, volume * balanceRight);
    }

    // Playback (the player's meaning of each call)

    /** Loads the track and goes to the time; false if the host can't play it. */
    @Override
    public boolean setDataSource(String path, long time) {
        try {
            player().reset();
            player().setDataSource(path);
            player().prepare();
            player().seekTo((int) time);
            applyVolume();
            this.path = path;
            return true;
        } catch (Exception e) {
            this.path = null;
            return false;
        }
    }

    @Override
    public void start() {
        player().start();
        playing = true;
    }

    @Override
    public void pause() {
        player().pause();
        playing = false;
    }

    @Override
    public void stop(boolean enable) {
        player().reset();
        playing = false;
        path = null;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
        path = null;
    }

    @Override
    public long seekTo(long pos) {
        player().seekTo((int) pos);
        return pos;
    }

    @Override
    public long getPosition() {
        return path == null ? 0 : player().getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return path == null ? -1 : player().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isReady() {
        return path != null;
    }

    /** 0 idle, 1 holding a track, 2 playing it. */
    @Override
    public int getState() {
        return playing ? 2 : path != null ? 1 : 0;
    }

    @Override
    public void registerListener(SoundPackListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVolume(float level) {
        volume = level;
        applyVolume();
    }

    @Override
    public void setBalance(float left, float right) {
        balanceLeft = left;
        balanceRight = right;
        applyVolume();
    }

    @Override
    public void setAudioBuffer(int size) {
        audioBuffer = size;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void setAutoCrossfadeTime(int ms) {
        autoCrossfadeMs = ms;
    }

    @Override
    public void setManualCrossfadeTime(int ms) {
        manualCrossfadeMs = ms;
    }

    @Override
    public void setGapless(boolean enable) {
        gapless = enable;
    }

    @Override
    public void setLimiter(boolean enable) {
        limiter = enable;
    }

    @Override
    public void setReplayGainActive(boolean enable) {
        replayGain = enable;
    }

    @Override
    public void setReplayGainMode(int mode) {
        replayGainMode = mode;
    }

    @Override
    public void setReplayGainClipping(boolean enable) {
        replayGainClipping = enable;
    }

    @Override
    public void setReplayGainPreamp(float level) {
        replayGainPreamp = level;
    }

    @Override
    public void setReplayGainDefault(float level) {
        replayGainDefault = level;
    }

    @Override
    public void setReplayGain(boolean enabled, int mode, boolean clipping, float preamp, float defaultGain) {
        setReplayGainActive(enabled);
        setReplayGainMode(mode);
        setReplayGainClipping(clipping);
        setReplayGainPreamp(preamp);
        setReplayGainDefault(defaultGain);
    }

    // Effects (the Dsp* classes' calls)

    @Override
    public void setBandLevels(int[] levels) {
        bandLevels = levels.clone();
    }

    @Override
    public void setBandLevel(int band, int level) {
        if (band >= bandLevels.length) {
            bandLevels = Arrays.copyOf(bandLevels, band + 1);
        }
        bandLevels[band] = level;
    }

    @Override
    public void setEqualizerEnabled(boolean enable) {
        equalizerOn = enable;
    }

    @Override
    public void setPreamp(int value) {
        preamp = value;
    }

    @Override
    public void setBassBoostMode(String mode) {
        bassMode = mode;
    }

    @Override
    public void setBassBoostEnabled(boolean enable) {
        bassOn = enable;
    }

    @Override
    public void setBassBoostStrength(int value) {
        bassStrength = value;
    }

    @Override
    public void setVirtualizerMode(String mode) {
        virtualizerMode = mode;
    }

    @Override
    public void setVirtualizerEnabled(boolean enable) {
        virtualizerOn = enable;
    }

    @Override
    public void setVirtualizerStrength(int value) {
        virtualizerStrength = value;
    }

    /** Bass boost modes, value then label. */
    @Override
    public String[] getBassBoostModes() {
        return new String[] {"default", "Default", "deep", "Deep", "punchy", "Punchy"};
    }

    /** Virtualizer modes, value then label. */
    @Override
    public String[] getVirtualizerModes() {
        return new String[] {"default", "Default", "wide", "Wide", "headphones", "Headphones"};
    }

    // Queries the player doesn't make; answered from the state above.

    @Override
    public int getCurrentPreset() {
        return audioBuffer;
    }

    @Override
    public boolean isMuted() {
        return volume == 0f;
    }

    @Override
    public boolean isLooping() {
        return player().isLooping();
    }

    @Override
    public int getIndex() {
        return 0;
    }
}
