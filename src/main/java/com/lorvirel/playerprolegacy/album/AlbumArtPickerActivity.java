/*
 * Lets the user pick album art from a search: the query starts as the artist plus the album name,
 * or the track title when the album is unknown, and results fill a grid with numbered page
 * buttons. A search, a page load and a save each run as a task holding a listener stored in
 * downloadTask, searchTask or saveTask. Static methods such as onSearchComplete, onPageLoaded and
 * onSaveComplete take the activity as an argument, clear the matching field, then update the UI.
 * Across a configuration change, the adapter, results and pending listeners travel in a
 * RetainedState and are re-attached in onCreate. Downloaded files and bitmaps are freed only when
 * the activity is really going away.
 */
package com.lorvirel.playerprolegacy.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.AlbumArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.PageDownloadTask;
import com.lorvirel.playerprolegacy.artwork.GoogleAlbumArtTask;

import java.io.File;

public class AlbumArtPickerActivity extends Activity {
	private static final int DIALOG_ID_TECHNICAL_ERROR = 0;

	ArtPickerGridAdapter adapter;
	GridView artGrid;
	ProgressDialog downloadDialog;
	ProgressDialog saveDialog;
	EditText searchText;
	ArtPickerResultListener downloadTask;
	ArtPickerToggleListener saveTask;
	ArtPickerFlagListener searchTask;
	SearchResult artCollection;
    private Button prevButton;
    private Button nextButton;
    private Button[] pageButtons;
    private View spacerLeft;
    private View spacerRight;
    private int pageButtonCount;
    private boolean retainingConfig;
    int artSize;
    private String trackTitle;
    private String artistName;
    String albumName;
    long albumId;
    String filePath;
    private boolean fullscreen;
    
	/**
	 * Shows a window of at most pageButtonCount numbered buttons around the current page, and
	 * hides all navigation when there is one page or none.
	 */
	final void updatePageButtons() {
		// Determine if we need to switch page buttons on
		if (artCollection != null && artCollection.getPageCount() > 1) {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			spacerLeft.setVisibility(View.VISIBLE);
			spacerRight.setVisibility(View.VISIBLE);
			
			// Determine range of buttons to show
			int range = (pageButtonCount + 1) / 2;
			int last = artCollection.getPageCount();
			int current = artCollection.getCurrentPage();
			int firstButton = 1;
			int lastButton = last;
			if (current <= range) {
				if (last > pageButtonCount) {
					lastButton = pageButtonCount;
				} else {
					lastButton = last;
				}
				firstButton = 1;
			} else if (current > last - range) {
				firstButton = last - pageButtonCount + 1;
				if (firstButton <= 0) {
					firstButton = 1;
				}
				lastButton = last;
			} else {
				firstButton = current - range + 1;
				lastButton = firstButton + pageButtonCount - 1;
			}
			int numButtons = lastButton - firstButton + 1;
			
			// The label and the tag both hold the 1-based page number, and only the current page
			// is bold.
			for (int i = 0; i < numButtons; i++) {
				pageButtons[i].setText(String.valueOf(firstButton + i));
				pageButtons[i].setTag(firstButton + i);
				pageButtons[i].setVisibility(View.VISIBLE);
				if (firstButton + i == current) {
					pageButtons[i].setTypeface(null, Typeface.BOLD);
				} else {
					pageButtons[i].setTypeface(null, Typeface.NORMAL);
				}
			}
			// With fewer pages than buttons, the unused slots are hidden. For example, 4 pages
			// leaves slots 4 to 8 gone.
			for (int i = numButtons; i < pageButtonCount; i++) {
				pageButtons[i].setVisibility(View.GONE);
			}
		} else {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			spacerLeft.setVisibility(View.GONE);
			spacerRight.setVisibility(View.GONE);
			for (int i = 0; i < pageButtonCount; i++) {
				pageButtons[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clearing downloadTask first keeps a finished task out of RetainedState and out of
	 * onDestroy's detach step. A null adapter means onDestroy already ran, so the result is
	 * dropped; a null result opens the technical-error dialog instead of the grid.
	 */
	static void onSearchComplete(AlbumArtPickerActivity activity, SearchResult result) {
		activity.downloadTask = null;
		if (activity.adapter != null) {
			activity.artCollection = result;
			if (activity.downloadDialog != null) {
				activity.downloadDialog.dismiss();
			}
			if (result == null) {
				activity.showDialog(DIALOG_ID_TECHNICAL_ERROR);
			} else {
				activity.showResultCount();
				activity.updatePageButtons();
				activity.updateAdapter();
			}
		}
	}

	static void saveSelectedArt(AlbumArtPickerActivity activity, File file) {
		// The last argument makes the dialog non-cancelable, so it stays up until onSaveComplete
		// dismisses it.
		activity.saveDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.dialog_saving_album_art), true, false);
		activity.saveTask = new ArtPickerToggleListener(activity);
		new AlbumArtLoadTask(activity, activity.filePath, activity.albumName, activity.albumId,
				file.getAbsolutePath(), activity.saveTask).execute();
	}

	/**
	 * On failure only a toast appears, and the grid and page buttons keep the previous page.
	 */
	static void onPageLoaded(AlbumArtPickerActivity activity, Boolean success) {
		activity.searchTask = null;
		activity.setProgressBarIndeterminateVisibility(false);
		if (activity.adapter != null) {
			if (success) {
				activity.showResultCount();
				activity.updatePageButtons();
				activity.updateAdapter();
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.artpicker_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts a fresh search for free-text query at the current thumbnail size, tracked through
	 * downloadTask like the first search in onCreate.
	 */
	static void searchArt(AlbumArtPickerActivity activity, String query) {
		activity.downloadDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.dialog_downloading), true);
		activity.downloadTask = new ArtPickerResultListener(activity);
		new GoogleAlbumArtTask(query, activity.artSize, activity.downloadTask).execute();
	}

	/**
	 * The count is the size of the item list, or 0 when getCount() is 0. The plural resource picks
	 * its wording from that count and also receives it as the format argument.
	 */
	final void showResultCount() {
		int resultCount = 0;
	    
		if (artCollection.getCount() > 0) {
			resultCount = artCollection.getItems().size();
		}
		
		final Object[] args = new Object[1];
		args[0] = Integer.valueOf(resultCount);
		
		CharSequence text = getResources().getQuantityString(R.plurals.Narts, resultCount, args);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	static void hideKeyboard(AlbumArtPickerActivity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);
	}

	/**
	 * The activity always returns RESULT_OK, so the caller must read the "success" extra to learn
	 * whether the art was saved.
	 */
	static void onSaveComplete(AlbumArtPickerActivity activity, Boolean success) {
		activity.saveTask = null;
		if (activity.saveDialog != null) {
			activity.saveDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.putExtra("success", success);
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * Null arrays and null entries are skipped, and an exception on one file is swallowed so the
	 * remaining files are still tried.
	 */
	static void deleteFiles(File[] files) {
	    if (files != null) {
			for (int i = 0; i < files.length; i++) {
			    if (files[i] != null) {
					try {
					    files[i].delete();				    
					} catch (Exception e) {
					}
			    }
			}
	    }
	}

	/**
	 * Requires artCollection to be non-null. An empty result passes null to the adapter rather
	 * than an empty list.
	 */
	final void updateAdapter() {
	    if (adapter != null) {
			if (artCollection.getCount() > 0) {
			    adapter.setItems(artCollection.getItems());
			} else {
			    adapter.setItems(null);
			}
	    }
	}

	/**
	 * PageDownloadTask works on artCollection itself, so the page it loads depends on the
	 * collection's own page state. Progress shows as the title-bar spinner rather than a dialog.
	 */
	static void loadPage(AlbumArtPickerActivity activity) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.searchTask = new ArtPickerFlagListener(activity);
		new PageDownloadTask(activity.artCollection, activity.searchTask).execute();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
	    // The saved bundle wins over the launch intent. The intent path defaults albumId to -1
	    // when the extra is absent.
	    if (icicle != null) {
			albumName = icicle.getString("album");
			artistName = icicle.getString("artist");
			trackTitle = icicle.getString("track");
			albumId = icicle.getLong("albumid");
			filePath = icicle.getString("file");
			fullscreen = icicle.getBoolean("fullscreen", false);
	    } else {
			albumName = getIntent().getStringExtra("album");
			artistName = getIntent().getStringExtra("artist");
			trackTitle = getIntent().getStringExtra("track");
			filePath = getIntent().getStringExtra("file");
			albumId = getIntent().getLongExtra("albumid", -1);
			fullscreen = getIntent().getBooleanExtra("fullscreen", false);
	    }

	    super.onCreate(icicle);

	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // The window feature must be requested before setContentView, or the progress spinner used
	    // by loadPage is unavailable.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	    if (fullscreen)
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				     WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.art_picker);

	    searchText = (EditText)findViewById(R.id.artpickertext);

	    // An artist of "<unknown>" is dropped so it never enters the search text or the album
	    // query.
	    if ("<unknown>".equals(artistName)) {
	    	artistName = null;
	    }
	    if (artistName != null) {
	    	searchText.append(artistName);
	    	searchText.append(" ");
	    }
	    
	    boolean trackMode = false;
	    
	    // When the album is unknown, trackMode makes both the search box and the first query use
	    // the track title.
	    if (MusicUtils.isUnknown(albumName)) {
	    	trackMode = true;
	    	searchText.append(trackTitle);
	    } else {
	    	trackMode = false;
	    	searchText.append(albumName);
	    }
	    searchText.setOnKeyListener(new AlbumArtPickerKeyListener(this));
	    getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    Button submit = (Button) findViewById(R.id.artpickersubmit);
	    submit.setOnClickListener(new SearchClickListener(this));
	    
	    prevButton = (Button) findViewById(R.id.navigprev);
	    prevButton.setOnClickListener(new PreviousClickListener(this));

	    nextButton = (Button) findViewById(R.id.navignext);
	    nextButton.setOnClickListener(new NextClickListener(this));

	    // A layout may supply fewer than nine buttons; pageButtonCount becomes one past the index
	    // of the last button found.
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
	    for (int i = 0; i < 9; i++) {
	    	if (pageButtons[i] != null) {
	    		pageButtonCount = i + 1;
	    		pageButtons[i].setOnClickListener(new ItemSelectClickListener(this));
	    	}
	    }
	    
	    spacerLeft = (View) findViewById(R.id.navigspace1);
	    spacerRight = (View) findViewById(R.id.navigspace2);

	    artGrid = (GridView)findViewById(R.id.artpickergrid);
	    setTitle(MusicUtils.getAlbumDisplayName(this, albumName));

	    artSize = ArtworkHelper2.getThumbnailSize(this);

	    setProgressBarIndeterminateVisibility(false);
	    // A null state means a fresh start, so a new adapter is built and the first search runs;
	    // otherwise the objects from the previous instance are reused.
	    @SuppressWarnings("deprecation")
		RetainedState state = (RetainedState) getLastNonConfigurationInstance();

	    if (state == null) {
			adapter = new ArtPickerGridAdapter(getApplication(), this);
			artGrid.setAdapter(adapter);
	
			downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
			downloadTask = new ArtPickerResultListener(this);
	
			// Track mode queries by title alone, while album mode passes album and artist
			// separately.
			if (trackMode) {
			    new GoogleAlbumArtTask(trackTitle, artSize, downloadTask).execute();
			} else {
			    new GoogleAlbumArtTask(albumName, artistName, artSize, downloadTask).execute();
			}
	    } else {
			// Each task still running gets its dialog or spinner shown again and is pointed at
			// this new instance.
			downloadTask = state.downloadTask;
			if (downloadTask != null) {
			    downloadDialog = ProgressDialog.show(this,
								 "",
								 getString(R.string.dialog_downloading),
								 true);
			    downloadTask.setActivity(this);
			}
			saveTask = state.saveTask;
			if (saveTask != null) {
			    saveDialog = ProgressDialog.show(this,
							     "",
							     getString(R.string.dialog_saving_album_art),
							     true,
							     false);
			    saveTask.setActivity(this);
			}
			searchTask = state.searchTask;
			if (searchTask != null) {
			    setProgressBarIndeterminateVisibility(true);
			    searchTask.setActivity(this);
			}
	
			adapter = state.adapter;
			adapter.setActivity(this);
			// Animation is turned off so restored thumbnails do not animate in a second time;
			// onDestroy turns it back on before a retained hand-off.
			adapter.setAnimateIn(false);
			artGrid.setAdapter(adapter);
	
			artCollection = state.artCollection;
	
			// Only the page buttons need rebuilding here, because the reused adapter already holds
			// its items.
			updatePageButtons();
	    }
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) { 
		Dialog dialog = null; 

		Resources resources = getResources(); 
		AlertDialog.Builder builder; 
		AlertDialog alert; 

		// Only DIALOG_ID_TECHNICAL_ERROR is built; any other id returns null.
		switch(id) { 
			case DIALOG_ID_TECHNICAL_ERROR: 
				builder = new AlertDialog.Builder(this);
		
				builder.setMessage(resources.getString(R.string.technical_error))
			       	   .setTitle(resources.getString(R.string.technical_error_title))
				       .setCancelable(false)
				       .setPositiveButton(resources.getString(R.string.technical_error_ack),
				                          new FinishDialogListener(this));
			
				alert = builder.create();
				dialog = alert;
				break;
	    } 
	    return dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
	    // Dialogs are dismissed whether or not the state is retained, because onCreate shows new
	    // ones for any task still pending.
	    if (downloadDialog != null) downloadDialog.dismiss(); 
	    if (saveDialog != null) saveDialog.dismiss(); 
	    // retainingConfig is set only in onRetainNonConfigurationInstance, so files and bitmaps
	    // are freed only when no new instance will take over the adapter.
	    if (adapter != null && !retainingConfig) {
			// We don't want downloaded files kept around when the activity goes away
			deleteFiles(adapter.files);
			
			// Clean up bitmaps
			Bitmap[] redundantBitmaps = adapter.bitmaps;
			if (redundantBitmaps != null) {
				for (int i = 0; i < redundantBitmaps.length; i++) {
					if (redundantBitmaps[i] != null) {
						redundantBitmaps[i].recycle();
					}
				}
			}
	    }
	    if (artGrid != null) artGrid.setAdapter(null);
	    if (adapter != null) {
			if (retainingConfig)
				adapter.setAnimateIn(true);
			adapter.setActivity(null);
	    }
	    // Listeners and the adapter drop their link to this instance, so results arriving later do
	    // not reach a destroyed activity.
	    if (downloadTask != null) downloadTask.setActivity(null);
	    if (saveTask != null) saveTask.setActivity(null);
	    if (searchTask != null) searchTask.setActivity(null);
	    artGrid = null;
	    adapter = null;
	    artCollection = null;
	    super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {
	    // Marks this teardown as a hand-off, so onDestroy keeps the files and bitmaps the returned
	    // RetainedState still uses.
	    retainingConfig = true;
	    return new RetainedState(adapter, artCollection, downloadTask, saveTask, searchTask);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle b) {
	    // These keys mirror the ones onCreate reads from a non-null bundle.
	    b.putString("artist", artistName);
	    b.putString("album", albumName);
	    b.putString("file", filePath);
	    b.putString("track", trackTitle);
	    b.putLong("albumid", albumId);
	    b.putBoolean("fullscreen", fullscreen);
	    super.onSaveInstanceState(b); 
	}
}
