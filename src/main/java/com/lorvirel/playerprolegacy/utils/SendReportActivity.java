/*
 * Collects feedback text and, if the include-logs box is checked, a generated log file, then hands
 * both to an email chooser. sendReportOK either shows a progress dialog and starts LogReportTask,
 * whose result comes back through ActivityResultCallback to sendReport, or calls sendReport(null)
 * directly. sendReport dismisses the dialog and builds a multi-attachment or plain send intent
 * depending on whether a path arrived. The fullscreen flag is carried across recreation through
 * the saved state.
 */
package com.lorvirel.playerprolegacy.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvirel.playerprolegacy.R;

import java.io.File;
import java.util.ArrayList;

public class SendReportActivity extends Activity {

  private boolean fullscreen;

  private EditText feedbackText;

  private CheckBox includeLogs;

  private ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Restore fullscreen state
    if (savedInstanceState != null) {
      // A saved state wins over the launching intent, so a recreated activity keeps its earlier
      // fullscreen choice.
      fullscreen = savedInstanceState.getBoolean("fullscreen", false);
    } else {
      fullscreen = getIntent().getBooleanExtra("fullscreen", false);
    }

    super.onCreate(savedInstanceState);
    // Volume keys should control media rather than ringer
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Get full screen if desired
    if (fullscreen) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    setContentView(R.layout.send_report);
    setTitle(getString(R.string.send_report_title));

    feedbackText = (EditText) findViewById(R.id.sendreport_feedback);
    includeLogs = (CheckBox) findViewById(R.id.sendreport_includelogs);
  }

  @Override
  public void onDestroy() {
    // Dismissing here keeps the dialog from outliving the activity if it is destroyed while the
    // log task still runs.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("fullscreen", fullscreen);
    super.onSaveInstanceState(outState);
  }

  final void sendReport(String path) {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }

    Intent intent;
    // path is null when logs were not requested or when LogReportTask failed, so both cases send
    // the feedback text only.
    if (path != null) {
      // Attach the generated log and the ANR traces
      intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
      ArrayList<Uri> uris = new ArrayList<Uri>();
      //convert from paths to Android friendly Parcelable Uri's
      uris.add(Uri.fromFile(new File(path)));
      java.io.File traces = new File("/data/anr/traces.txt");
      uris.add(Uri.fromFile(traces));
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    } else {
      intent = new Intent(android.content.Intent.ACTION_SEND);
    }
    intent.putExtra(android.content.Intent.EXTRA_TEXT, feedbackText.getText().toString());
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
    intent.putExtra(Intent.EXTRA_SUBJECT, "PlayerPro log report");
    startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_report_title)));
  }

  public void sendReportCancel(View view) {
    finish();
  }

  public void sendReportOK(View view) {

    if (includeLogs.isChecked()) {
      // Indeterminate and not cancelable, so it stays up until sendReport or onDestroy dismisses
      // it.
      progressDialog = ProgressDialog.show(this, "", getString(R.string.sendreport_generating), true, false);
      new LogReportTask(this, new ActivityResultCallback(this)).execute();
    } else {
      sendReport(null);
    }
  }
}
