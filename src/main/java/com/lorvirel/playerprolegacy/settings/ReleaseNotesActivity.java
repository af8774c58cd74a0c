/*
 * Activity that shows a bundled HTML page from the assets in a WebView, with a progress dialog on
 * top while it loads. loadingDialog is shared with ReleaseNotesChromeClient, which is given this
 * activity. A non-null field means the dialog is still showing, and onDestroy dismisses it in that
 * case so it does not outlive the activity.
 */
package com.lorvirel.playerprolegacy.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvirel.playerprolegacy.R;

public class ReleaseNotesActivity extends Activity {
   ProgressDialog loadingDialog;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setVolumeControlStream(3);
      // Window features have to be requested before setContentView, which is why this call
      // precedes the layout.
      this.requestWindowFeature(1);
      Window w = this.getWindow();
      w.setFormat(1);
      this.setContentView(R.layout.release_notes);
      // The dialog is shown before the page load starts. Its last argument makes it
      // non-cancelable, so it stays until the chrome client or onDestroy removes it.
      this.loadingDialog = ProgressDialog.show(this, "", this.getString(R.string.release_notes_loading), true, false);
      WebView wview = (WebView)this.findViewById(R.id.release_notes);
      wview.setBackgroundColor(0);
      // software layer so the transparent background is drawn
      ViewCompat.setLayerType(wview, 1, null);
      wview.setVerticalFadingEdgeEnabled(true);
      wview.setFadingEdgeLength(25);
      wview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      wview.getSettings().setBuiltInZoomControls(true);
      wview.loadUrl("file:///android_asset/notes.html");
      wview.setWebChromeClient(new ReleaseNotesChromeClient(this));
   }

   /** Called by the chrome client once it has dismissed the loading dialog. */
   static void onPageLoaded(ReleaseNotesActivity activity) {
      activity.loadingDialog = null;
   }

   /**
    * Dismisses the dialog only if the chrome client has not already cleared the field.
    */
   public void onDestroy() {
      super.onDestroy();
      if(this.loadingDialog != null) {
         this.loadingDialog.dismiss();
         this.loadingDialog = null;
      }

   }
}
