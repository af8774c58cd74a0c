/*
 * Shows one song's lyrics as HTML in a WebView, with the artist picture or album art behind them
 * when an id is known. onCreate takes the song fields from the saved state or the launching
 * intent, sets up the window and WebView, then either reattaches to a load task kept from the
 * previous instance or renders the lyrics in the retained LyricsHolder, starting loadLyrics when
 * it has none. Results come back through onLyricsLoaded, which renders them and, depending on the
 * lyrics settings, asks about or starts an online search. The LyricsHolder is the only state
 * carried across configuration changes; each instance detaches itself from the running task in
 * onDestroy.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.support.v4.view.ViewCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lyrics.client.LyricsClient;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

public class DisplayLyricsActivity extends FragmentActivity implements LyricsDialogHost {

   String artist;
   /**
    * Defaults to -1 when the intent carries no id; -1 makes showArtwork skip the artist picture,
    * and showLyrics skips artwork entirely when both ids are -1.
    */
   long artistId;
   String track;
   String album;
   long albumId;
   String path;
   /**
    * Only read on a fresh start, where it seeds a new LyricsHolder; it is not put in the saved
    * state, so after the process is recreated the lyrics are loaded again.
    */
   private LyricsData lyricsExtra;
   private boolean fullscreen;
   private boolean keepScreenOn;
   boolean autoChange;
   /**
    * Written to the text scale preference in onDestroy only when above zero, so the default 0
    * leaves the stored scale untouched.
    */
   float scale;
   WebView lyricsView;
   private PlayerProSettings prefs;
   private BroadcastReceiver metaChangedReceiver = new MetaChangedReceiver(this);

   /**
    * Carries the lyrics and any running LyricsLoadTask to the next instance after a configuration
    * change; never null once onCreate has run.
    */
   LyricsHolder retained;

   // Keeps the lyrics and any running task across configuration changes
   @Override
   public final Object onRetainCustomNonConfigurationInstance() {
      return retained;
   }

   private LyricsClient lyricsHelper;

   /**
    * Escapes HTML special characters so names show literally; null input gives null.
    */
   private static String htmlText(Object text) {
      return text == null ? null : TextUtils.htmlEncode(text.toString());
   }

   public final void showLyrics(LyricsData lyricsData) {
      // Stored first so a recreated instance renders the same lyrics without loading again.
      retained.lyrics = lyricsData;
      setTitle(track);
      StringBuilder html = new StringBuilder();

      html.append("<font color='" + "#bbbcbb" + "'>");
      html.append("<br/>");
      html.append("<font color='" + "#ffffff" + "' size='5'>");
      // With no lyrics data the header falls back to this screen's own track and artist.
      html.append(htmlText(lyricsData != null ? lyricsData.getTitle() : track));
      html.append("</font>");
      html.append("<br/>");
      html.append("<font size='4'>");
      html.append(htmlText(lyricsData != null ? lyricsData.getArtist() : artist));
      html.append("</font>");
      html.append("<br/>");
      if (lyricsData != null && lyricsData.getAlbum() != null) {
         html.append("<font size='4'>");
         html.append(htmlText(lyricsData.getAlbum()));
         html.append("</font>");
         html.append("<br/>");
      }
      html.append("<br/>");
      html.append("<br/>");
      String textToUse =
              lyricsData != null ? lyricsData.getLyrics() : getString(R.string.lyrics_not_found_msg_short);
      // Three body formats: text with [br] markers, text already holding <br/> tags, and plain
      // text with line-break characters.
      int nextLineIndex = textToUse.indexOf("[br]");
      if (nextLineIndex != -1) {
         StringBuilder fixedText = new StringBuilder(textToUse);
         while (nextLineIndex != -1) {
            fixedText.delete(nextLineIndex, nextLineIndex + 4);
            // The search resumes at the deletion point, so adjacent markers such as "a[br][br]b"
            // both go, giving "ab"; the remaining text is appended without escaping.
            nextLineIndex = fixedText.indexOf("[br]", nextLineIndex);
         }
         html.append(fixedText);
      } else if (textToUse.indexOf("<br/>") != -1) {
         // Treated as ready HTML and appended unchanged.
         html.append(textToUse);
      } else {
         // Escaping comes before the replacements so the <br/> tags inserted below are not
         // themselves escaped.
         textToUse = TextUtils.htmlEncode(textToUse);
         // Longest sequences are replaced first: "a\r\nb" becomes "a<br/>b", whereas replacing
         // lone \r before \r\n would give two breaks.
         if (textToUse.indexOf("\r\r\n") != -1) {
            textToUse = textToUse.replaceAll("\r\r\n", "<br/>");
         }
         if (textToUse.indexOf("\r\n") != -1) {
            textToUse = textToUse.replaceAll("\r\n", "<br/>");
         }
         if (textToUse.indexOf("\r") != -1) {
            textToUse = textToUse.replaceAll("\r", "<br/>");
         }
         if (textToUse.indexOf("\n") != -1) {
            textToUse = textToUse.replaceAll("\n", "<br/>");
         }
         // U+2028 is the Unicode line separator.
         if (textToUse.indexOf("\u2028") != -1) {
            textToUse = textToUse.replaceAll("\u2028", "<br/>");
         }
         html.append(textToUse);
      }
      html.append("<br/>");
      html.append("<br/>");
      html.append("</font>");
      lyricsView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
      // The artwork step is posted only when an artist or album id is known, and runs after the
      // content load call returns.
      if (artistId != -1 || albumId != -1) {
         lyricsView.post(new ReloadPageRunnable(this));
      }
   }

   // Shows the artist picture, or else the album art, behind the lyrics
   static void showArtwork(DisplayLyricsActivity activity) {
      Bitmap bitmap = null;
      // The artist picture wins; album art is only looked up when no artist bitmap was found, and
      // if neither is found the current background stays.
      if (activity.artistId != -1) {
         bitmap = ArtworkHelper.getArtistBitmapUnsized(Long.valueOf(activity.artistId), activity.artist,
                 ImageSize.LARGE);
      }
      if (bitmap == null && activity.albumId != -1) {
         bitmap = AlbumArtHelper.getAlbumArtForAlbum(activity, activity.path, Long.valueOf(activity.albumId));
      }
      if (bitmap != null) {
         MusicUtils.setBackgroundArt(activity.lyricsView, bitmap);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Song fields are filled before super.onCreate and before the window flags, which depend on
      // fullscreen and keepScreenOn.
      if (savedInstanceState != null) {
         artist = savedInstanceState.getString("artist");
         artistId = savedInstanceState.getLong("artistid");
         track = savedInstanceState.getString("track");
         album = savedInstanceState.getString("album");
         albumId = savedInstanceState.getLong("albumid");
         path = savedInstanceState.getString("path");
         fullscreen = savedInstanceState.getBoolean("fullscreen", false);
         keepScreenOn = savedInstanceState.getBoolean("keepscreenon", false);
         autoChange = savedInstanceState.getBoolean("autochange", false);
      } else {
         Intent intent = getIntent();
         artist = getIntent().getStringExtra("artist");
         artistId = getIntent().getLongExtra("artistid", -1);
         track = getIntent().getStringExtra("track");
         album = getIntent().getStringExtra("album");
         albumId = getIntent().getLongExtra("albumid", -1);
         path = getIntent().getStringExtra("path");
         lyricsExtra = (LyricsData) intent.getSerializableExtra("lyrics");
         fullscreen = intent.getBooleanExtra("fullscreen", false);
         keepScreenOn = intent.getBooleanExtra("keepscreenon", false);
         autoChange = intent.getBooleanExtra("autochange", false);
      }
      super.onCreate(savedInstanceState);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      if (fullscreen) {
         Window win = getWindow();
         win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      if (keepScreenOn) {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      prefs = PlayerProSettings.createImmediate(this);
      lyricsHelper = new LyricsClient(this);
      LyricsClient.initialize();

      setContentView(R.layout.lyrics_get);
      setTitle(track);

      lyricsView = (WebView) findViewById(R.id.lyricstext);
      // Color 0 makes the WebView background transparent.
      lyricsView.setBackgroundColor(0);
      ViewCompat.setLayerType(lyricsView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
      lyricsView.setVerticalFadingEdgeEnabled(true);
      lyricsView.setFadingEdgeLength(25);
      lyricsView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      lyricsView.getSettings().setBuiltInZoomControls(true);
      // Uses the same preference that onDestroy writes back from scale.
      lyricsView.setInitialScale(prefs.getLyricsTextScale());
      lyricsView.setWebViewClient(new LyricsWebViewClient(this));

      // Null on first launch or after the process was recreated; otherwise it is the holder
      // returned by onRetainCustomNonConfigurationInstance.
      retained = (LyricsHolder) getLastCustomNonConfigurationInstance();
      if (retained == null) {
         retained = new LyricsHolder();
         retained.lyrics = lyricsExtra;
      } else if (retained.task != null) {
         // A load is still running: it is attached to this instance and onCreate returns without
         // rendering, so the view stays empty until it finishes.
         retained.task.setActivity(this);
         return;
      }
      // Rendering null shows the not-found message while the load runs.
      showLyrics(retained.lyrics);
      if (retained.lyrics == null) {
         loadLyrics();
      }
   }

   /** Reads the lyrics kept with the song that the screen shows. */
   final void loadLyrics() {
      if (retained.task != null) {
         // Detaching the old task keeps only the newest one attached to this screen.
         retained.task.setActivity(null);
      }
      retained.task = new LyricsLoadTask(this, path, track, artist, album, prefs.isLyricsPreferId3());
      retained.task.execute();
   }

   /**
    * The song has no lyrics of its own: the screen says so, then searches online, asks first, or
    * leaves it there, as the lyrics settings say.
    */
   final void onLyricsLoaded(LyricsData lyricsData) {
      // Cleared before rendering so a later onCreate does not reattach a finished task.
      retained.task = null;
      showLyrics(lyricsData);
      if (lyricsData == null) {
         // Asking first takes precedence over searching automatically; with neither setting the
         // not-found text simply stays.
         if (prefs.isLyricsAskSearch()) {
            LyricsNotFoundDialogFragment.newInstance().show(getSupportFragmentManager(), "LyricsNotFoundFragment");
         } else if (prefs.isLyricsAlwaysSearch()) {
            searchLyrics();
         }
      }
   }

   @Override
   public void searchLyrics() {
      MusicUtils.showLyricsSearch(this, prefs, lyricsHelper, track, artist, album, path, artistId);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      MenuItem item;

      // Search online
      item = menu.add(0, 37, 0, R.string.lyrics_search);
      MusicUtils.setMenuIcon(item, R.drawable.ic_menu_search);

      return true;
   }

   @Override
   public void onDestroy() {
      lyricsHelper.release();

      // The task is detached but kept in the holder, so a new instance after a configuration
      // change can reattach it.
      if (retained != null && retained.task != null) {
         retained.task.setActivity(null);
      }

      // Remember scale level
      if (scale > 0) {
         prefs.setLyricsTextScale(scale);
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean ret = true;
      switch (item.getItemId()) {
         case 37:
            searchLyrics();
            break;

         default:
            ret = super.onOptionsItemSelected(item);
            break;
      }
      return ret;
   }

   @Override
   public void onPause() {
      // Pairs with the registration in onResume, so the receiver is only registered while the
      // screen is in the foreground.
      unregisterReceiver(metaChangedReceiver);
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Connects the lyrics client on every resume unless it is already connected; it is released
      // in onDestroy.
      if (!lyricsHelper.isConnected()) {
         lyricsHelper.connect();
      }
      IntentFilter f = new IntentFilter();
      f.addAction("com.lorvirel.playerprolegacy.metachanged");
      registerReceiver(metaChangedReceiver, new IntentFilter(f));
   }

   @Override
   public void onSaveInstanceState(Bundle outcicle) {
      // Lyrics are not written here; they survive only a configuration change through the holder.
      outcicle.putString("artist", artist);
      outcicle.putLong("artistid", artistId);
      outcicle.putString("album", album);
      outcicle.putLong("albumid", albumId);
      outcicle.putString("track", track);
      outcicle.putString("path", path);
      outcicle.putBoolean("fullscreen", fullscreen);
      outcicle.putBoolean("keepscreenon", keepScreenOn);
      outcicle.putBoolean("autochange", autoChange);

      super.onSaveInstanceState(outcicle);
   }
}
