package com.lorvirel.playerprolegacy.equalizer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.soundpack.SoundPackService;

/**
 * Utility class for audio effect settings.
 */
public final class AudioEffects {
  private static PresetManager equalizer;
  private static SoundEffectController reverb;
  private static StrengthEffect virtualizer;
  private static StrengthEffect bassBoost;
  private static boolean useDsp;
  private static SoundPackService dspEngine;
  
  /**
   * Returns the state of the SoundPack installation.
   * 
   * @param context  Context
   * @return         <tt>0</tt> if not installed, <tt>1</tt> if a supported version is installed, <tt>2</tt> if an outdated version is installed
   */
  public static int getSoundPackStatus(Context context) {
    // Stays 0 when the package is missing, when it declares no services or when getPackageInfo
    // returns null.
    int retval = 0;
    try {
      PackageInfo pkg = context.getPackageManager().getPackageInfo("com.lorvirel.playerpro.soundpack", 
          PackageManager.GET_SERVICES);
      // Version codes 12 and up count as supported and anything lower as outdated; both cases need
      // at least one declared service.
      if(pkg != null && pkg.services.length > 0 && pkg.versionCode >= 12) {
        retval = 1;
      } else if(pkg != null && pkg.services.length > 0 && pkg.versionCode < 12) {
        retval = 2;
      }
    } catch(PackageManager.NameNotFoundException e) { 
    }
    return retval;
  }
  
  /**
   * Initializes all audio effects based on the settings (if dsp == false, initializes only native ones, otherwise only the DSP ones).
   * 
   * @param context    Context
   * @param settings   Settings
   * @param service    Service
   * @param dsp        Whether to initialize DSP or non-DSP effects
   */
  public static synchronized void initEffects(Context context, PlayerProSettings settings, MediaPlaybackService service, boolean dsp) {
    // The session id is read before anything is released, so the new native effects attach to the
    // service's current audio session.
    int sessionId = service.getAudioSessionId();
    // Dolby / SRS is probed once, on the first set-up of the effects, before the settings screen
    // and the player ask for it.
    DolbySrs.initDolbySrs(context, settings);
    
    // The mode flag is set first so that later saveEffects and resetEqualizer calls write to the
    // settings key matching the effects built here.
    useDsp = dsp;
    dspEngine = null;
    
    // All four effects are released before new ones are created, so switching between native and
    // DSP never leaves an effect of the other kind attached.
    releaseEqualizer();
    releaseReverb();
    releaseVirtualizer();
    releaseBassBoost();

    if(!dsp) {
      try {
        // Each effect gets its own try block, so a failure leaves only that field null and the
        // rest are still built.
        equalizer = new ReflectiveEqualizer(sessionId, settings.getEqualizerEffect());
      } catch(Exception e) {
        Log.e("AudioEffects", "Failed to initialize native eq: ", e); 
      }
      
      NativeReverb e = null;
      try {
        e = new NativeReverb(context, settings.getReverbEffect());
        // Preset 0 is treated as "no reverb", so the effect is created but left disabled.
        if(e.getStrength() == 0) {
          e.setEnabled(false);
        } else {
          e.setEnabled(true);
        }
        reverb = e;
      } catch (Exception ex) {
        Log.e("AudioEffects", "Failed to initialize native reverb: ", ex); 
        // A half-initialized effect is released so that a failure after construction does not keep
        // its audio resources held.
        if(e != null) {
          e.release();
        }
      }
      
      BassBoost bb = null;
      try {
        bb = new BassBoost(sessionId, settings.getBassBoostEffect());
        // Strengths below 10 count as off; a strength of 10 or more turns the effect on.
        if(bb.getStrength() < 10) {
          bb.setEnabled(false);
        } else {
          bb.setEnabled(true);
        }
        bassBoost = bb;
      } catch(Exception ex) {
        Log.e("AudioEffects", "Failed to init bass boost: ", ex); 
        if(bb != null) {
          bb.release();
        }
      }
      
      Virtualizer ve = null;
      try {
        ve = new Virtualizer(sessionId, settings.getVirtualizerEffect());
        if(ve.getStrength() < 10) {
          ve.setEnabled(false);
        } else {
          ve.setEnabled(true);
        }
        virtualizer = ve;
      } catch(Exception ex) {
        Log.e("AudioEffects", "Failed to init virtualizer: ", ex); 
        if(ve != null) {
          ve.release();
        }
      }
    } else {
      SoundPackService service2 = service.getSoundPackService();
      try {
        equalizer = new DspEqualizer(service2, settings.getSpEqualizerEffect());
      } catch(Exception e) {
        Log.e("AudioEffects", "Failed to initialize DSP eq: ", e); 
      }
      try {
        bassBoost = new DspBassBoost(service2, settings.getBassBoostMode(), settings.getBassBoostEffect());
      } catch(Exception e) {
        Log.e("AudioEffects", "Failed to initialize DSP BB: ", e); 
      }
      try {
        virtualizer = new DspVirtualizer(service2, settings.getVirtualizerMode(), settings.getVirtualizerEffect());
      } catch(Exception e) {
        Log.e("AudioEffects", "Failed to initialize DSP SW: ", e); 
      }
      // dspEngine is set only in DSP mode; in native mode it stays null from the reset above, so
      // the effect-list queries return null.
      dspEngine = service2;
    }
  }

  /**
   * Saves all audio settings.
   * 
   * @param settings   Settings
   */
  public static synchronized void saveEffects(PlayerProSettings settings) {
    if(equalizer != null) {
      // Native and DSP equalizer presets go to separate settings keys, so switching modes keeps
      // each mode's own preset.
      if(!useDsp) {
        settings.setEqualizerEffect(equalizer.getDefaultPresetName());
      } else {
        settings.setSpEqualizerEffect(equalizer.getDefaultPresetName());
      }
    }
    if(reverb != null) {
      settings.setReverbEffect(reverb.getDefaultName());
    }
    saveBassBoostState(settings);
    saveVirtualizerState(settings);
    // A single applyChanges call commits all the setters above together.
    settings.applyChanges();
  }

  /**
   * Saves the resetted equalizer settings.
   *  
   * @param settings   Settings
   */
  public static synchronized void resetEqualizer(PlayerProSettings settings) {
    if(equalizer != null) {
      if(!useDsp) { 
        settings.setEqualizerEffect(null);
      } else {
        settings.setSpEqualizerEffect(null);
      }
      settings.applyChanges();
      // Called with null after the settings are cleared, so the equalizer's saved-preset state
      // matches the reset settings.
      equalizer.isPresetSaved(null);
    }
  }
  
  /**
   * Saves the current virtualizer state and applies the given preset.
   * 
   * @param preset           Preset name
   * @param settings         Settings
   */
  public static synchronized void setVirtualizerPreset(String preset, PlayerProSettings settings) {
    // The current state is written and committed before the new preset is applied, so the values
    // stored in the settings come from before the preset change.
    saveVirtualizerState(settings);
    settings.applyChanges();
    if(virtualizer != null) {
      virtualizer.setPreset(preset);
    }
  }
  
  /**
   * Saves the current bass boost state and applies the given preset.
   * 
   * @param preset           Preset name
   * @param settings         Settings
   */
  public static synchronized void setBassBoostPreset(String preset, PlayerProSettings settings) {
    saveBassBoostState(settings);
    settings.applyChanges();
    if(bassBoost != null) {
      bassBoost.setPreset(preset);
    }
  }
  
  /**
   * Returns a list of all built-in DSP bass boost effects.
   * 
   * @return   list of all built-in DSP bass boost effects or null if effects can't be queried
   */
  public static synchronized String[] getBassBoostEffects() {
    // Returns null in native mode or if the query throws; callers must handle null as well as an
    // array.
    if(dspEngine != null) {
      try {
        return dspEngine.getBassBoostModes();
      } catch(Exception e) {
        Log.e("AudioEffects", "Failed to query BB effects: ", e);
      }
    }

    return null;
  }

  /**
   * Returns a list of all built-in DSP virtualizer effects.
   * 
   * @return   list of all built-in DSP virtualizer effects or null if effects can't be queried
   */
  public static synchronized String[] getVirtualizerEffects() {
    if(dspEngine != null) {
      try {
        return dspEngine.getVirtualizerModes();
      } catch(Exception e) {
        Log.e("AudioEffects", "Failed to query SW effects: ", e);
      }
    }

    return null;
  }

  /**
   * Disables all audio effects and frees any resources.
   */
  public static synchronized void release() {
    // Released in the same order as in initEffects; each helper does nothing when its field is
    // already null.
    releaseEqualizer();
    releaseReverb();
    releaseVirtualizer();
    releaseBassBoost();
    dspEngine = null;
  }
  
  private static void saveBassBoostState(PlayerProSettings settings) {
    if(bassBoost != null) {
      settings.setBassBoostEffect(bassBoost.serialize());
    }
  }

  private static void saveVirtualizerState(PlayerProSettings settings) {
    if(virtualizer != null) {
      settings.setVirtualizerEffect(virtualizer.serialize());
    }
  }


  /**
   * Returns the currently instantiated reverb effect.
   * 
   * @return  the currently instantiated reverb effect or null if none was instantiated
   */
  public static synchronized SoundEffectController getReverb() {
    return reverb;
  }
  
  /**
   * Returns the currently instantiated virtualizer effect.
   * 
   * @return  the currently instantiated virtualizer effect or null if none was instantiated
   */
  public static synchronized StrengthEffect getVirtualizer() {
    return virtualizer;
  }

  /**
   * Returns the currently instantiated bass boost effect.
   * 
   * @return  the currently instantiated bass boost effect or null if none was instantiated
   */
  public static synchronized StrengthEffect getBassBoost() {
    return bassBoost;
  }

  /**
   * Returns the currently instantiated equalizer.
   * 
   * @return  the currently instantiated equalizer or null if none was instantiated
   */
  public static synchronized PresetManager getEqualizer() {
    return equalizer;
  }
  
  private static void releaseEqualizer() {
    if(equalizer != null) {
      // The equalizer is reset, while the other effects are released.
      equalizer.reset();
      equalizer = null;
    }
  }
  private static void releaseReverb() {
    if(reverb != null) {
      reverb.release();
      reverb = null;
    }
  }
  private static void releaseVirtualizer() {
    if(virtualizer != null) {
      virtualizer.release();
      virtualizer = null;
    }
  }
  private static void releaseBassBoost() {
    if(bassBoost != null) {
      bassBoost.release();
      bassBoost = null;
    }
  }
  
  /**
   * Returns whether the current device supports audio effects.
   * 
   * @return  whether the current device supports audio effects
   */
  public static boolean supportsEffects() {
    // API level 9 is the first release with android.media.audiofx.
    return Build.VERSION.SDK_INT >= 9;
  }
  
  /**
   * Enables or disables DSP support based on the settings. 
   * If the state changed, all current effects are disabled <b>without</b> saving their state.
   *  
   * @param context  Context
   * @param settings Settings
   * @return         whether DSP was enabled in the end (false if disabled or SoundPack was not installed)
   */
  public static synchronized boolean enableDsp(Context context, PlayerProSettings settings) {
    boolean dspEnabled = false;
    
    // useDsp is changed here only, and no effects are rebuilt; callers must run initEffects
    // afterwards to get effects in the new mode.
    int ss = AudioEffects.getSoundPackStatus(context);
    boolean isDsp = settings.isDspPackUsed();
    // When DSP is chosen but the pack is missing, the setting is turned off so this check is not
    // repeated on every call.
    if(isDsp && ss == 0) { // Not installed
      settings.disableDspPack();
      settings.applyChanges();
    } else if(ss == 2) { // Wrong version
      Toast.makeText(context, R.string.dsp_pack_wrong_version, Toast.LENGTH_LONG).show();
    }
    // An outdated pack (status 2) shows a toast but never enables DSP, and the setting is left
    // unchanged.
    dspEnabled = (ss == 1 && isDsp);
    
    // A mode change releases every effect without saving it first, so unsaved strengths and
    // presets are lost.
    if(dspEnabled != AudioEffects.useDsp) {
      AudioEffects.release();
      AudioEffects.useDsp = dspEnabled;
    }
        
    return dspEnabled;
  }
  
}
