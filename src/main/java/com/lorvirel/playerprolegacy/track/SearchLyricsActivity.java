/*
 * Searches online lyrics sources for a song, shows the first result of the current page in a
 * WebView, lets the user page through results and saves the shown lyrics to the song. onCreate
 * prefills a query from artist and track, binds up to nine page buttons, then either starts a
 * lookup or takes the results, artwork and running tasks back from RetainedState after a
 * configuration change. Work runs in tasks whose callback objects call the static methods here
 * (onSearchResults, onPageLoaded, onLyricsSaved), each of which clears its task field and progress
 * indicator, then refreshes the page buttons and WebView. While loaded results exist and nothing
 * has been saved, the back key brings up a dialog first if the save-warning setting is on.
 */
package com.lorvirel.playerprolegacy.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.PageDownloadTask;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

import java.util.List;

public class SearchLyricsActivity extends Activity {
   /**
    * Menu item id shared by onCreateOptionsMenu and onOptionsItemSelected.
    */
   static final int SAVE = 38;

   private boolean fullscreen;
   ProgressDialog searchDialog;
   ProgressDialog saveDialog;

   /**
    * Null until the first search returns; it holds the page count, the current page and whether
    * that page's items are loaded.
    */
   SearchResult lyricsResults;

   // if true, the state is being handed over to the next instance after a
   // configuration change
   private boolean retained;
   /**
    * Kept across configuration changes through RetainedState and recycled in onDestroy only when
    * not handed on.
    */
   Bitmap artwork;
   /**
    * Each of the three task fields is non-null only while its task runs; the completion callbacks
    * set them back to null.
    */
   LyricsResultCallback searchTask;
   SaveResultCallback saveTask;
   TrackBackCallback artworkTask;
   PlayerProSettings prefs;
   EditText searchText;
   LinearLayout rootLayout;
   String artist;
   long artistId;
   private String track;
   private String album;
   private String path;
   /**
    * One past the index of the last page button found in the layout, at most 9.
    */
   private int buttonCount;
   private Button prevButton;
   private Button nextButton;
   private Button[] pageButtons;
   private View leftSpacer;
   private View rightSpacer;
   private WebView lyricsView;
   private TextView poweredByView;
   private TextView resultsFromView;
   /**
    * Set after any save attempt, successful or not, which turns off the back-key warning.
    */
   boolean savedLyrics;

   private static String htmlText(Object text) {
      return text == null ? null : TextUtils.htmlEncode(text.toString());
   }

   final void showResults() {
      if (lyricsView != null) {
         // Four cases: no results or no pages gives an empty page; an unloaded page shows a
         // downloading note; an empty list or a null first item gives an empty page; otherwise the
         // first item is rendered.
         if (lyricsResults == null || lyricsResults.getPageCount() <= 0) {
            lyricsView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
         } else if (!lyricsResults.isLoaded()) {
            String msg = getString(R.string.dialog_downloading);
            lyricsView.loadDataWithBaseURL(null, "<font color='" + "#bbbcbb" + "'></br>" + msg
                    + "</br></font>", "text/html", "UTF-8", null);
            scheduleUpdate();
         } else {
            List<LyricsData> lyricsResultsList = lyricsResults.getItems();
            if (lyricsResultsList == null || lyricsResultsList.size() <= 0) {
               lyricsView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            } else {
               // Only the first item of the current page is shown, and that is also the item
               // saveLyrics writes.
               LyricsData lyricsToShow = lyricsResultsList.get(0);
               if (lyricsToShow == null) {
                  lyricsView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
               } else {
                  StringBuilder html = new StringBuilder();

                  html.append("<font color='" + "#bbbcbb" + "'>");
                  html.append("</br>");
                  html.append("<font color='" + "#ffffff" + "' size='5'>");
                  html.append(htmlText(lyricsToShow.getTitle()));
                  html.append("</font>");
                  html.append("</br>");
                  html.append("<font size='4'>");
                  html.append(htmlText(lyricsToShow.getArtist()));
                  html.append("</font>");
                  html.append("</br>");
                  if (lyricsToShow.getAlbum() != null) {
                     html.append("<font size='4'>");
                     html.append(htmlText(lyricsToShow.getAlbum()));
                     html.append("</font>");
                     html.append("</br>");
                  }
                  // Both labels name the source of the shown item and are refreshed only when an
                  // item is rendered.
                  poweredByView.setText("Powered by " + lyricsToShow.getSource());
                  resultsFromView.setText("Results from " + lyricsToShow.getSource());
                  html.append("</br>");
                  String text = lyricsToShow.getLyrics();
                  // Null or empty lyrics show the not-available string in place of the body.
                  if (text == null || "".equals(text)) {
                     html.append(getResources().getString(R.string.lyrics_na));
                  } else {
                     int nextLineIndex = text.indexOf("[br]");
                     if (nextLineIndex != -1) {
                        StringBuilder fixedText = new StringBuilder(text);
                        while (nextLineIndex != -1) {
                           // Each [br] is deleted and the search resumes at the deletion point, so
                           // "a[br][br]b" becomes "ab"; the text is appended unescaped.
                           fixedText.delete(nextLineIndex, nextLineIndex + 4);
                           nextLineIndex = fixedText.indexOf("[br]", nextLineIndex);
                        }
                        html.append(fixedText);
                     } else if (text.indexOf("<br/>") != -1 || text.indexOf("<br />") != -1) {
                        html.append(text);
                     } else {
                        // Escaping precedes the replacements so the inserted break tags are not
                        // escaped.
                        text = TextUtils.htmlEncode(text);
                        // Longer sequences go first so "a\r\nb" gives one break, not two.
                        if (text.indexOf("\r\r\n") != -1) {
                           text = text.replaceAll("\r\r\n", "</br>");
                        }
                        if (text.indexOf("\r\n") != -1) {
                           text = text.replaceAll("\r\n", "</br>");
                        }
                        if (text.indexOf("\r") != -1) {
                           text = text.replaceAll("\r", "</br>");
                        }
                        if (text.indexOf("\n") != -1) {
                           text = text.replaceAll("\n", "</br>");
                        }
                        if (text.indexOf("\u2028") != -1) {
                           text = text.replaceAll("\u2028", "</br>");
                        }
                        html.append(text);
                     }
                  }
                  html.append("</br>");
                  html.append("</br>");
                  html.append("</font>");
                  lyricsView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
                  scheduleUpdate();
               }
            }
         }
      }
   }

   /**
    * "input_method" is the input method service name; hiding uses the search box's window token.
    */
   static void hideKeyboard(SearchLyricsActivity activity) {
      ((InputMethodManager) activity.getSystemService("input_method"))
              .hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);
   }

   static void onSearchResults(SearchLyricsActivity activity, SearchResult result) {
      activity.searchTask = null;
      activity.lyricsResults = result;
      // The progress dialog is cleared before any outcome so it never outlives the search.
      if (activity.searchDialog != null) {
         activity.searchDialog.dismiss();
         activity.searchDialog = null;
      }
      // Makes onPrepareOptionsMenu run again, so the save item appears once loaded results exist.
      ActivityCompat.invalidateOptionsMenu(activity);
      if (result == null) {
         // A null result is taken as a failed search and opens the technical error dialog built
         // for id 0.
         activity.showDialog(0);
      } else {
         activity.updatePageButtons();
         activity.showResults();
         int count;
         if (activity.lyricsResults != null) {
            count = activity.lyricsResults.getCount();
         } else {
            count = 0;
         }
         String message;
         if (count > 0) {
            // The count is both the plural selector and the format argument.
            message = activity.getResources().getQuantityString(R.plurals.Narts, count, count);
         } else {
            message = activity.getResources().getString(R.string.lyrics_not_found);
         }
         Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
      }
   }

   static void onLyricsSaved(SearchLyricsActivity activity, Boolean success) {
      activity.saveTask = null;
      if (activity.saveDialog != null) {
         activity.saveDialog.dismiss();
         activity.saveDialog = null;
      }
      if (success != null && success) {
         Toast.makeText(activity, activity.getResources().getString(R.string.lyrics_save_success),
                 Toast.LENGTH_SHORT).show();
      } else {
         Toast.makeText(activity, activity.getResources().getString(R.string.lyrics_save_failure),
                 Toast.LENGTH_SHORT).show();
      }
      // Set even when saving failed, so the back-key warning will not show again for this screen.
      activity.savedLyrics = true;
   }

   static void searchLyrics(SearchLyricsActivity activity, String query) {
      // Unlike the lookup in onCreate, this searches with the free-text query from the search box.
      activity.searchDialog =
              ProgressDialog.show(activity, "", activity.getString(R.string.dialog_downloading), true);
      activity.searchTask = new LyricsResultCallback(activity);
      new LyricsLookupTask(query, activity.searchTask).execute();
   }

   private void scheduleUpdate() {
      // Posted to the root layout so ArtistBackgroundTask runs later on the UI thread, after the
      // current page load call.
      rootLayout.post(new ArtistBackgroundTask(SearchLyricsActivity.this));
   }

   final void saveLyrics() {
      saveDialog =
              ProgressDialog.show(SearchLyricsActivity.this, "", getString(R.string.lyrics_saving),
                      true);
      saveTask = new SaveResultCallback(SearchLyricsActivity.this);
      // Requires loaded results with at least one item; the save menu item is only shown when
      // onPrepareOptionsMenu finds them.
      new LyricsSaveTask(artist, album, track, path, (LyricsData) lyricsResults.getItems().get(0), saveTask).execute();
   }

   final void updatePageButtons() {
      // With no results or a single page the whole navigation row is hidden.
      if (lyricsResults == null || lyricsResults.getPageCount() <= 1) {
         prevButton.setVisibility(View.GONE);
         nextButton.setVisibility(View.GONE);
         leftSpacer.setVisibility(View.GONE);
         rightSpacer.setVisibility(View.GONE);
         for (int p = 0; p < buttonCount; p++) {
            pageButtons[p].setVisibility(View.GONE);
         }
      } else {
         prevButton.setVisibility(View.VISIBLE);
         nextButton.setVisibility(View.VISIBLE);
         leftSpacer.setVisibility(View.VISIBLE);
         rightSpacer.setVisibility(View.VISIBLE);
         int ctr = 0;
         int min;
         int max;
         // Half the button count, rounded up: 5 for nine buttons, which is where the current page
         // sits in the middle case.
         int offset = (buttonCount + 1) / 2;
         int numresults = lyricsResults.getPageCount();
         int selected = lyricsResults.getCurrentPage();

         // Near the start the window begins at page 1: with 20 pages and page 3 selected, buttons
         // show 1 to 9.
         if (selected <= offset) {
            min = 1;
            max = numresults > buttonCount ? buttonCount : numresults;
         } else if (selected > numresults - offset) {
            min = numresults - buttonCount + 1;
            // Happens when there are fewer pages than buttons, for example 4 pages with page 4
            // selected and more buttons than pages.
            if (min <= 0) {
               min = 1;
            }
            max = numresults;
         } else {
            // Otherwise the current page is centred: page 10 of 20 gives 6 to 14, with 10 on the
            // fifth button.
            min = selected - offset + 1;
            max = min + buttonCount - 1;
         }
         for (int i = min; i <= max; i++) {
            pageButtons[ctr].setText(String.valueOf(i));
            // Labels and tags are 1-based page numbers, compared directly with getCurrentPage for
            // the bold highlight.
            pageButtons[ctr].setTag(Integer.valueOf(i));
            pageButtons[ctr].setVisibility(View.VISIBLE);
            if (i == selected) {
               pageButtons[ctr].setTypeface(null, Typeface.BOLD);
            } else {
               pageButtons[ctr].setTypeface(null, Typeface.NORMAL);
            }
            ctr++;
         }
         // Buttons beyond the window are hidden, for example when there are fewer pages than
         // buttons.
         for (int i = ctr; i < buttonCount; i++) {
            pageButtons[i].setVisibility(View.GONE);
         }
      }
   }

   static void onPageSelected(SearchLyricsActivity activity) {
      // A page already loaded is just redrawn; otherwise the title bar spinner runs until
      // onPageLoaded.
      if (activity.lyricsResults.isLoaded()) {
         activity.updatePageButtons();
         activity.showResults();
      } else {
         activity.setProgressBarIndeterminateVisibility(true);
         activity.artworkTask = new TrackBackCallback(activity);
         new PageDownloadTask(activity.lyricsResults, activity.artworkTask).execute();
      }
   }

   static void onPageLoaded(SearchLyricsActivity activity) {
      activity.artworkTask = null;
      activity.setProgressBarIndeterminateVisibility(false);
      activity.updatePageButtons();
      activity.showResults();
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // The warning only applies to loaded, unsaved results when the save-warning setting is on.
      if (!savedLyrics && lyricsResults != null && lyricsResults.getCount() > 0 && lyricsResults.isLoaded()
              && prefs.isLyricsSaveWarning()) {
         // Only the key-up of back opens dialog 1 and is consumed; every other event goes to the
         // default handling.
         if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
               case KeyEvent.KEYCODE_BACK:
                  showDialog(1);
                  return true;
            }
         }
      }
      return super.dispatchKeyEvent(event);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Fields are restored before super.onCreate; the album id is not kept on this screen.
      if (savedInstanceState != null) {
         artist = savedInstanceState.getString("artist");
         artistId = savedInstanceState.getLong("artistid");
         track = savedInstanceState.getString("track");
         album = savedInstanceState.getString("album");
         path = savedInstanceState.getString("path");
         fullscreen = savedInstanceState.getBoolean("fullscreen", false);
         savedLyrics = savedInstanceState.getBoolean("savedlyrics", false);
      } else {
         artist = getIntent().getStringExtra("artist");
         artistId = getIntent().getLongExtra("artistid", -1);
         track = getIntent().getStringExtra("track");
         album = getIntent().getStringExtra("album");
         path = getIntent().getStringExtra("path");
         fullscreen = getIntent().getBooleanExtra("fullscreen", false);
         savedLyrics = getIntent().getBooleanExtra("savedlyrics", false);
      }
      super.onCreate(savedInstanceState);

      // Window features must be requested before setContentView adds the content.
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      if (fullscreen) {
         Window win = getWindow();
         win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      prefs = PlayerProSettings.createImmediate(this);
      setContentView(R.layout.lyrics_search);

      searchText = (EditText) findViewById(R.id.lyricssearchtext);
      String searchParams = "";
      // An artist of "<unknown>" is left out: artist "A" and track "T" give "A T", otherwise just
      // "T".
      if (!"<unknown>".equals(artist)) {
         searchParams += artist;
      }
      if (!"".equals(searchParams)) {
         searchParams = searchParams + " " + track;
      } else {
         searchParams = track;
      }
      searchText.append(searchParams);
      searchText.setOnKeyListener(new SearchKeyListener(this));
      // Starts with the soft keyboard hidden even though the search box has text.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      Button searchButton = (Button) findViewById(R.id.lyricssearchsubmit);
      searchButton.setOnClickListener(new SearchClickListener(this));

      prevButton = (Button) findViewById(R.id.navigprev);
      prevButton.setOnClickListener(new PreviousPageClickListener(this));

      nextButton = (Button) findViewById(R.id.navignext);
      nextButton.setOnClickListener(new NextPageClickListener(this));

      pageButtons = new Button[9];
      pageButtons[0] = (Button) findViewById(R.id.navigone);
      pageButtons[1] = (Button) findViewById(R.id.navigtwo);
      pageButtons[2] = (Button) findViewById(R.id.navigthree);
      pageButtons[3] = (Button) findViewById(R.id.navigfour);
      pageButtons[4] = (Button) findViewById(R.id.navigfive);
      pageButtons[5] = (Button) findViewById(R.id.navigsix);
      pageButtons[6] = (Button) findViewById(R.id.navigseven);
      pageButtons[7] = (Button) findViewById(R.id.navigeight);
      pageButtons[8] = (Button) findViewById(R.id.navignine);

      // Ids not found in the layout give null buttons, which are skipped; all present buttons
      // share one listener type.
      for (int p1 = 0; p1 < 9; p1++) {
         if (pageButtons[p1] != null) {
            buttonCount = p1 + 1;
            pageButtons[p1].setOnClickListener(new SourceSelectClickListener(this));
         }
      }
      leftSpacer = (View) findViewById(R.id.navigspace1);
      rightSpacer = (View) findViewById(R.id.navigspace2);
      rootLayout = (LinearLayout) findViewById(R.id.searchlyrics);

      lyricsView = (WebView) findViewById(R.id.lyricstext);
      lyricsView.setBackgroundColor(0);
      ViewCompat.setLayerType(lyricsView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
      lyricsView.setVerticalFadingEdgeEnabled(true);
      lyricsView.setFadingEdgeLength(25);
      lyricsView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      lyricsView.getSettings().setBuiltInZoomControls(true);
      lyricsView.getSettings().setDefaultFontSize(15);
      // Same text scale preference that onDestroy stores back from the WebView scale.
      lyricsView.setInitialScale(prefs.getLyricsTextScale());
      poweredByView = (TextView) findViewById(R.id.artpoweredby);
      resultsFromView = (TextView) findViewById(R.id.artpoweredresultsfrom);

      setTitle(track);
      setProgressBarIndeterminateVisibility(false);
      Object retained = getLastNonConfigurationInstance();
      // No state from a previous instance: a lookup is started from artist, album and track.
      if (retained == null) {
         // Then get the new results
         searchDialog =
                 ProgressDialog.show(SearchLyricsActivity.this, "",
                         getString(R.string.dialog_downloading), true);
         searchTask = new LyricsResultCallback(SearchLyricsActivity.this);
         final LyricsLookupTask task =
                 new LyricsLookupTask(artist, album, track, searchTask);
         task.execute();
      } else {
         RetainedState retainedState = (RetainedState) retained;
         lyricsResults = retainedState.results;
         artwork = retainedState.artwork;
         searchTask = retainedState.searchTask;
         if (searchTask != null) {
            // The old instance dismissed its dialogs in onDestroy, so a progress dialog is shown
            // again for each task still running.
            searchDialog =
                    ProgressDialog.show(SearchLyricsActivity.this, "",
                            getString(R.string.dialog_downloading), true);
            searchTask.setActivity(this);
         }
         saveTask = retainedState.saveTask;
         if (saveTask != null) {
            saveDialog =
                    ProgressDialog.show(SearchLyricsActivity.this, "",
                            getString(R.string.lyrics_saving), true);
            saveTask.setActivity(this);
         }
         artworkTask = retainedState.artworkTask;
         if (artworkTask != null) {
            setProgressBarIndeterminateVisibility(true);
            artworkTask.setActivity(this);
         }
         // Redraws from the retained results without searching again.
         updatePageButtons();
         showResults();
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      AlertDialog.Builder buildy = null;
      Resources res = getResources();

      switch (id) {
         // Id 0: a non-cancelable technical error dialog whose only button goes to
         // FinishClickListener.
         case 0:
            buildy = new AlertDialog.Builder(this);
            buildy.setMessage(res.getString(R.string.technical_error))
                    .setTitle(res.getString(R.string.technical_error_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(R.string.technical_error_ack),
                            new FinishClickListener(this));

            dialog = buildy.create();
            break;

         case 1:
            View factory = getLayoutInflater().inflate(R.layout.lyrics_save_dialog, null);
            CheckBox cb = (CheckBox) factory.findViewById(R.id.lyrics_save_dontask);
            buildy = new AlertDialog.Builder(this);
            // Id 1: a non-cancelable yes/no dialog; both listeners get the don't-ask checkbox. Any
            // other id returns null.
            buildy.setTitle(res.getString(R.string.lyrics_not_found_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(R.string.lyrics_yes),
                            new ContinueDialogClickListener(this, cb))
                    .setNegativeButton(res.getString(R.string.lyrics_no),
                            new ExitDialogClickListener(this, cb));
            buildy.setView(factory);

            dialog = buildy.create();
            break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      MenuItem item;

      // Save Lyrics
      item = menu.add(0, SAVE, 0, R.string.lyrics_save);
      MusicUtils.setMenuIcon(item, R.drawable.ic_menu_save);

      return true;
   }

   @Override
   public void onDestroy() {
      // When the state is handed to the next instance the bitmap is still in use there, so it is
      // recycled only when not retained.
      if (!retained && artwork != null) {
         artwork.recycle();
         artwork = null;
      }
      // The current WebView scale becomes the stored text scale only when the screen really
      // closes.
      if (!retained) {
         prefs.setLyricsTextScale(lyricsView.getScale());
      }
      // Tasks are detached so their callbacks no longer reach this instance; a retained next
      // instance reattaches them.
      if (searchTask != null) {
         searchTask.setActivity(null);
      }
      if (saveTask != null) {
         saveTask.setActivity(null);
      }
      if (artworkTask != null) {
         artworkTask.setActivity(null);
      }
      // Dialogs are dismissed so none stays attached to the destroyed window.
      if (searchDialog != null) {
         searchDialog.dismiss();
         searchDialog = null;
      }
      if (saveDialog != null) {
         saveDialog.dismiss();
         saveDialog = null;
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean ret = true;
      switch (item.getItemId()) {
         case SAVE:
            saveLyrics();
            break;

         default:
            ret = super.onOptionsItemSelected(item);
            break;
      }
      return ret;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      // Returning false keeps the options menu from showing, so saving is only offered for loaded,
      // non-empty results.
      return lyricsResults != null && lyricsResults.getCount() > 0 && lyricsResults.isLoaded();
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // The flag tells onDestroy that the bitmap and tasks now belong to the next instance.
      retained = true;
      return new RetainedState(lyricsResults, artwork, searchTask, saveTask, artworkTask);
   }

   @Override
   public void onSaveInstanceState(Bundle outcicle) {
      // Results are not written here; after the process is recreated there is no retained state,
      // so onCreate searches again.
      outcicle.putString("artist", artist);
      outcicle.putLong("artistid", artistId);
      outcicle.putString("album", album);
      outcicle.putString("track", track);
      outcicle.putString("path", path);
      outcicle.putBoolean("fullscreen", fullscreen);
      outcicle.putBoolean("savedlyrics", savedLyrics);

      super.onSaveInstanceState(outcicle);
   }
}
