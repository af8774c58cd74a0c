package com.lorvirel.playerprolegacy.equalizer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

/**
 * Utility class for Dolby / SRS settings. 
 */
public final class DolbySrs {
  
  private static boolean initialized;
  private static boolean enabled;
  
  /**
   * Returns the current mode (<tt>Original</tt>, <tt>Dolby</tt> or <tt>SRS</tt>).
   * 
   * @param settings   Settings
   * @return           Current Dolby / SRS mode
   */
  public static synchronized int getDolbySrsMode(PlayerProSettings settings) {
    if(!initialized) {
      // Every public accessor except isEnabled requires initDolbySrs to have run first.
      throw new IllegalStateException("DolbySRS effects haven't been initialized - use init(..) to initialize them");
    }
    
    // -1 means disabled or an unrecognized stored value.
    int mode = -1;
    if(enabled) {
      String s = settings.getDolbySrs();
      if("Original".equals(s)) {
        mode = 0;
      } else if("Dolby".equals(s)) {
        mode = 1;
      } else if("SRS".equals(s)) {
        mode = 2;
      }
    }
    
    return mode;
  }
  
  /**
   * Checks whether the effects are enabled.
   * 
   * @return  whether the effects are enabled
   */
  public static synchronized boolean isEnabled() {
    return enabled;
  }
   
  /**
   * Initializes the Dolby / SRS effects (e.g. checks whether they are available).
   * 
   * @param context    Context
   * @param settings   Settings
   * @return           whether the effect is enabled
   */
  public static synchronized boolean initDolbySrs(Context context, PlayerProSettings settings) {
    // Only the first call probes the device; later calls return the cached result, even if the
    // settings have changed since.
    if(initialized) {
      return enabled;
    }
    
    initialized = true;
    enabled = true;
    
    // Devices where HtcSoundEnhancerDetector reports availability never use this class's Dolby/SRS
    // handling.
    if(HtcSoundEnhancerDetector.isAvailable(context)) {
      enabled = false;
      return enabled;
    }
    
    String s = settings.getDolbySrs();
    // "UN" means the state has not been probed yet; "NS" records that the device does not support
    // it, so the probe runs once.
    if("UN".equals(s)) {
      // Dolby/SRS unknown - need to determine state
      if("htc".equalsIgnoreCase(Build.MANUFACTURER)) {
        // For HTC devices, read the current state from the audio system
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(mgr != null) {
          String p = mgr.getParameters("active_ap=Music;dolby_srs_eq;sound_effect_enable");
          int i = (p != null ? p.indexOf("dolby_srs_eq=") : -1);
          if(i != -1) {
            // Dolby/SRS exists - read current EQ mode
            int j = p.indexOf("sound_effect_enable=");
            String eff = null;          
            if(j != -1) {
              int k = p.indexOf(";", j);
              if(k != -1) {
                // 20 is the length of "sound_effect_enable=", so the value starts right after the
                // key; for example, "sound_effect_enable=on;" gives "on".
                eff = p.substring(j + 20, k);
              } else {
                eff = p.substring(j + 20);
              }
            }
            
            // Effects that are off or have an empty value are stored as Original, whatever EQ mode
            // the audio system reports.
            if("off".equalsIgnoreCase(eff) || "".equals(eff)) {
              settings.setDolbySrs("Original");
              settings.applyChanges();
              return true;
            }
            
            if((j = p.indexOf(";", i)) != -1) {
              // 13 is the length of "dolby_srs_eq=".
              eff = p.substring(i + 13, j);
            } else {
              eff = p.substring(i + 13);
            }
            
            if("Original".equalsIgnoreCase(eff)) {
              settings.setDolbySrs("Original");
              settings.applyChanges();
              return true;
            } if("Dolby".equalsIgnoreCase(eff)) {
              settings.setDolbySrs("Dolby");
              settings.applyChanges();
              return true;
            } if("SRS".equalsIgnoreCase(eff)) {
              settings.setDolbySrs("SRS");
              settings.applyChanges();
              return true;
            } 
          }
        }
      }
      
      // Set as false otherwise
      settings.setDolbySrs("NS");
      settings.applyChanges();
      
      enabled = false;
    } else if("NS".equals(s)) {
      enabled = false;
    } else {
      // Any other stored value is applied again on startup, and the result decides whether the
      // feature is enabled.
      enabled = applySrsParameters(context, s);
    }
    
    return enabled;
  }
  
  /**
   * Sets the Dolby / SRS mode.
   * 
   * @param context  Context
   * @param settings Settings
   * @param mode     Dolby / SRS mode (<tt>0</tt> = <tt>Original</tt>, <tt>1</tt> = <tt>Dolby</tt>, <tt>2</tt> = <tt>SRS</tt>)
   * @return         whether the effect was set successfully
   */
  public static synchronized boolean setDolbySrsMode(Context context, PlayerProSettings settings, int mode) {
    if(!initialized) {
      throw new IllegalStateException("DolbySRS effects haven't been initialized - use init(..) to initialize them");
    }
    
    if(enabled) {
      String s = null;
      if(mode == 0) {
        s = "Original";
      } else if(mode == 1) {
        s = "Dolby";
      } else if(mode == 2) {
        s = "SRS";
      }
      
      // Modes outside 0 to 2 are rejected before anything is sent to the audio system.
      if(s == null || !applySrsParameters(context, s)) {
        return false;
      }
      
      settings.setDolbySrs(s);
      settings.applyChanges();
      
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Sets the Dolby / SRS mode.
   * 
   * @param context  Context
   * @param settings Settings
   * @param mode     Dolby / SRS mode as string
   * @return         whether the effect was set successfully
   */
  public static synchronized boolean setDolbySrsPreset(Context context, PlayerProSettings settings, String mode) {
    if(!initialized) {
      throw new IllegalStateException("DolbySRS effects haven't been initialized - use init(..) to initialize them");
    }
    
    // Unlike setDolbySrsMode, any non-null string is passed to the audio system and stored if
    // applying it succeeds.
    if(enabled && mode != null && applySrsParameters(context, mode)) {
      settings.setDolbySrs(mode);
      settings.applyChanges();
      
      return true;
    } else {
      return false;
    }
  }
  
  private static boolean applySrsParameters(Context context, String s) {
    AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    if(mgr == null) {
      return false;
    } else {
      // Apply to music; playback is paused while the parameters are set
      StringBuilder param = new StringBuilder();
      param.append("active_ap=Music;dolby_srs_eq=");
      param.append(s);
      param.append(";sound_effect_enable=");
      if("Original".equals(s)) {
        param.append("off");
      } else {
        param.append("on");
      }
        
      IMediaPlaybackService service = MusicUtils.service;
      // Music is paused for 100 ms around the parameter change and then resumed; errors from pause
      // or play are ignored.
      if(service != null && MediaPlaybackService.isPlaying()) {
        try {
          service.pause();
        } catch (Exception e1) {
        }
        try {
          Thread.sleep(100L);
        } catch (Exception e) {
        }
        mgr.setParameters(param.toString());
        try {
          service.play();
        } catch (Exception e1) {
        }
      } else {
        mgr.setParameters(param.toString());
      }
        
      // Apply to video
      param.delete(0, param.length());
      // Video gets the same parameters without pausing. The method returns true whenever an
      // AudioManager exists, because setParameters reports no failure.
      param.append("active_ap=Video;dolby_srs_eq=");
      param.append(s);
      param.append(";sound_effect_enable=");
      if("Original".equals(s)) {
        param.append("off");
      } else {
        param.append("on");
      }
      mgr.setParameters(param.toString());
      
      return true;
    }
  }
}
