/*
 * Writes a diagnostic text file off the UI thread and passes its absolute path, or null, to a
 * ResultCallback. doInBackground calls writeLogFile, which writes device fields, then player
 * settings, then the logcat dump into log_ppo.txt in the PlayerPro folder on external storage.
 * onPostExecute hands that result to the callback given at construction. A missing folder or any
 * exception gives null.
 */
package com.lorvirel.playerprolegacy.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.equalizer.AudioEffects;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

final class LogReportTask extends AsyncTask<Object, Integer, String> {

  private final ResultCallback callback;

  private final Context context;

  public LogReportTask(Context pContext, ResultCallback pCallback) {
    context = pContext;
    callback = pCallback;
  }

  /**
   * Returns the file's absolute path, or null when the folder is absent or a step throws; the
   * return inside try still passes through finally, so the writer is closed, logcat destroyed and
   * the minimum delay applied on every path.
   */
  private String writeLogFile() {
    long start = System.currentTimeMillis();
    Process process = null;
    BufferedWriter log = null;
    try {
      File baseFolder = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/");
      File logFile;
      // No folder is created here; without an existing folder nothing is written and no logcat
      // process is started.
      if (baseFolder.exists()) {
        // The -d flag makes logcat dump the current buffer and exit, so the read loop below
        // reaches end of stream instead of blocking.
        process = Runtime.getRuntime().exec("logcat -d -v time");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // write the output to the file
        logFile = new File(baseFolder, "log_ppo.txt");
        // FileWriter truncates any earlier log_ppo.txt, so each report holds only this run.
        log = new BufferedWriter(new FileWriter(logFile));

        // Write environment information
        log.write("Manufacturer: ");
        log.write(android.os.Build.MANUFACTURER);
        log.newLine();
        log.write("Model: ");
        log.write(android.os.Build.MODEL);
        log.newLine();
        log.write("Brand: ");
        log.write(android.os.Build.BRAND);
        log.newLine();
        log.write("Android version: ");
        log.write(String.valueOf(android.os.Build.VERSION.SDK_INT));
        log.newLine();
        log.write("PlayerPro version: ");
        log.write("2.96");
        log.newLine();

        // Write preferences
        log.newLine();
        PlayerProSettings pro = PlayerProSettings.createDeferred(context);
        log.write("DSP Pack: ");
        log.write(String.valueOf(AudioEffects.enableDsp(context, pro)));
        log.newLine();
        log.write("BB impl: ");
        log.write(pro.getBassBoostMode());
        log.newLine();
        log.write("Vir impl: ");
        log.write(pro.getVirtualizerMode());
        log.newLine();
        log.write("Eq sp settings: ");
        String settings = pro.getSpEqualizerEffect();
        // Null settings are written as na because BufferedWriter.write throws on a null String,
        // which would end in the catch and return null.
        log.write(settings != null ? settings : "na");
        log.newLine();
        log.write("Eq settings: ");
        settings = pro.getEqualizerEffect();
        log.write(settings != null ? settings : "na");
        log.newLine();
        log.write("Buffer size: ");
        log.write(pro.getDspAudioBuffer());
        log.newLine();
        log.write("Auto cfade: ");
        log.write(String.valueOf(pro.isAutoCrossfade()));
        log.newLine();
        log.write("Auto cfade time: ");
        log.write(String.valueOf(pro.getAutoCrossfadeTime()));
        log.newLine();
        log.write("Manual cfade: ");
        log.write(String.valueOf(pro.isManualCrossfade()));
        log.newLine();
        log.write("Manual cfade time: ");
        log.write(String.valueOf(pro.getManualCrossfadeTime()));
        log.newLine();
        log.write("Gapless: ");
        log.write(String.valueOf(pro.isGaplessUsed()));
        log.newLine();
        log.write("Gapless shuffle only: ");
        log.write(String.valueOf(pro.isAutoCrossfadeShuffle()));
        log.newLine();
        log.write("Replay gain: ");
        log.write(String.valueOf(pro.isReplayGainEnabled()));
        log.newLine();
        log.write("Replay gain source: ");
        log.write(pro.getReplayGainSource());
        log.newLine();
        log.write("Replay gain preamp: ");
        log.write(String.valueOf(pro.getReplayGainPreamp()));
        log.newLine();
        log.write("Replay gain default: ");
        log.write(String.valueOf(pro.getReplayGainDg()));
        log.newLine();
        log.write("Replay gain clipping: ");
        log.write(String.valueOf(pro.isReplayGainClipping()));
        log.newLine();
        log.write("Skin: ");
        log.write(pro.getPrefSkin());
        log.newLine();
        log.write("Headset override: ");
        log.write(String.valueOf(pro.isHeadsetUsed()));
        log.newLine();
        log.write("Android lockscreen: ");
        log.write(String.valueOf(pro.isLockscreenAndroid()));
        log.newLine();
        log.write("PlayerPro lockscreen: ");
        log.write(String.valueOf(pro.isLockscreenPlayerPro()));
        log.newLine();
        log.write("Large widget: ");
        log.write(String.valueOf(pro.isLockscreenWidgetLarge()));
        log.newLine();
        log.write("Plus widget: ");
        log.write(String.valueOf(pro.isLockscreenWidgetPlus()));
        log.newLine();

        log.newLine();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          log.write(line);
          log.newLine();
        }
      } else {
        logFile = null;
      }
      return logFile != null ? logFile.getAbsolutePath() : null;
    } catch (Exception e) {
      Log.e("SendReportActivity", "Failed to generate log: ", e);
    } finally {
      if (log != null) {
        try {
          log.close();
        } catch (Exception e) {
        }
      }
      // Destroying the process releases the logcat child even when reading stopped early because
      // of an exception.
      if (process != null) {
        process.destroy();
      }
      // Keep the progress dialog visible for at least 800 ms
      long wait = 800 - (System.currentTimeMillis() - start);
      // Example: if writing took 300 ms, wait is 500 and the thread sleeps 500 ms; at 1000 ms wait
      // is -200 and no sleep happens. An interrupt cuts the sleep short silently.
      if (wait > 0) {
        try {
          Thread.sleep(wait);
        } catch (InterruptedException ex) {
        }
      }
    }
    return null;
  }

  @Override
  protected String doInBackground(Object... params) {
    // Runs on the AsyncTask worker thread; the params are ignored, so execute() is called with
    // none.
    return writeLogFile();
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    // onPostExecute runs on the UI thread, so the callback may touch views; a null callback simply
    // drops the result.
    if (callback != null) {
      callback.onResult(result);
    }
  }
}
