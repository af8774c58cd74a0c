/*
 * Lets the user search for artist artwork, page through the results in a grid and save one image
 * as the artist's art. A search runs through startDownload and ArtPickerListCallback, a page
 * change through loadPage and ArtPickerProcessCallback, and a save through saveArtwork and
 * ArtPickerSaveCallback. The list and page callbacks write back into the package-visible fields
 * here and then call showResultCount, updatePageButtons and updateAdapter. Across a configuration
 * change onRetainNonConfigurationInstance hands the adapter, result and running callbacks to the
 * new instance, which reattaches them in onCreate. onDestroy detaches them and, unless retaining,
 * deletes the adapter's files and recycles its bitmaps.
 */
package com.lorvirel.playerprolegacy.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.ArtistArtGetAllTask;
import com.lorvirel.playerprolegacy.artwork.ArtistArtSetTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.PageDownloadTask;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.io.File;

public class ArtistArtPickerActivity extends Activity {

    ArtistArtAdapter adapter;
    EditText        searchText;
    String          artist;
    long            artistId;
    SearchResult    result;
    GridView        artGrid;
    ProgressDialog  downloadDialog;
    ProgressDialog  saveDialog;
    private Button        prevButton;
    private Button        nextButton;
    private Button[]      pageButtons;
    /**
     * Number of usable page-number buttons, one past the highest index whose view was found;
     * updatePageButtons never shows more numbers than this.
     */
    private int           pageCount;
    private View          spacerOne;
    private View          spacerTwo;
    /**
     * Set only by onRetainNonConfigurationInstance; tells onDestroy to keep the adapter's files
     * and bitmaps for the next instance instead of discarding them.
     */
    private boolean       retaining;
    /**
     * Each callback field is set when its task starts and cleared by that callback when it
     * delivers, which decides whether a recreated activity shows a progress dialog again.
     */
    ArtPickerListCallback downloadTask;
    ArtPickerSaveCallback saveTask;
    ArtPickerProcessCallback loadTask;
    
    @Override
    public void onCreate(Bundle icicle) {
        
        // A saved bundle takes precedence over the launch intent; the intent path defaults the id
        // to -1 when the extra is absent.
        if (icicle != null) {
            artist = icicle.getString("artist");
            artistId = icicle.getLong("artistid");
        } else {
            artist = getIntent().getStringExtra("artist");
            artistId = getIntent().getLongExtra("artistid", -1);
        }
        
        super.onCreate(icicle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.art_picker);

        searchText = (EditText)findViewById(R.id.artpickertext);
        // Prefills the search box with the artist name, which is also the first search string.
        searchText.append(artist);
        searchText.setOnKeyListener(new SearchKeyListener(this));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        Button searchButton = (Button)findViewById(R.id.artpickersubmit);
        searchButton.setOnClickListener(new SearchSubmitListener(this));

        prevButton = (Button)findViewById(R.id.navigprev);
        prevButton.setOnClickListener(new PrevPageListener(this));
        
        nextButton = (Button)findViewById(R.id.navignext);
        nextButton.setOnClickListener(new NextPageListener(this));
        
        pageButtons = new Button[9];
        pageButtons[0] = (Button)findViewById(R.id.navigone);
        pageButtons[1] = (Button)findViewById(R.id.navigtwo);
        pageButtons[2] = (Button)findViewById(R.id.navigthree);
        pageButtons[3] = (Button)findViewById(R.id.navigfour);
        pageButtons[4] = (Button)findViewById(R.id.navigfive);
        pageButtons[5] = (Button)findViewById(R.id.navigsix);
        pageButtons[6] = (Button)findViewById(R.id.navigseven);
        pageButtons[7] = (Button)findViewById(R.id.navigeight);
        pageButtons[8] = (Button)findViewById(R.id.navignine);
        
        // Missing buttons are skipped; pageCount ends as one past the last button found, so a
        // layout whose buttons stop at navigfive gives 5.
        for (int i = 0; i < pageButtons.length; i++) {
            if (pageButtons[i] != null) {
                pageCount = i + 1;
                pageButtons[i].setOnClickListener(new PageNumberListener(this));
            }
        }
        spacerOne = findViewById(R.id.navigspace1);
        spacerTwo = findViewById(R.id.navigspace2);
        
        artGrid = (GridView) findViewById(R.id.artpickergrid);
        setTitle(artist);
        setProgressBarIndeterminateVisibility(false);

        // Non-null only when the previous instance returned an ArtPickerState from
        // onRetainNonConfigurationInstance, that is, after a configuration change.
        ArtPickerState state = (ArtPickerState) getLastNonConfigurationInstance();
        if (state == null) {
            adapter = new ArtistArtAdapter(getApplication(), this);
            artGrid.setAdapter(adapter);
            // Fresh start: the artist name is searched right away.
            startDownload(artist);
        } else {
            // Rebind to loader tasks
            downloadTask = state.downloadTask;
            if (downloadTask != null) {
                // onDestroy dismissed the old dialogs, so one is shown again for each task still
                // running before its callback is pointed at this instance.
                downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading),
                        true);
                downloadTask.setActivity(this);
            }

            saveTask = state.saveTask;
            if (saveTask != null) {
                saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_pic),
                        true, false);
                saveTask.setActivity(this);
            }

            loadTask = state.loadTask;
            if (loadTask != null) {
                setProgressBarIndeterminateVisibility(true);
                loadTask.setActivity(this);
            }

            result = state.result;
            // The buttons are new views from setContentView, so they are rebuilt from the retained
            // result.
            updatePageButtons();

            // Adapter state
            adapter = state.adapter;
            // The retained adapter keeps its loaded items, files and bitmaps, so no new search is
            // started.
            adapter.setActivity(this);
            artGrid.setAdapter(adapter);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Resources res = getResources();

        AlertDialog.Builder builder;
        AlertDialog alertDialog;        

        switch (id) {
            // Shown by ArtPickerListCallback when a search returns null.
            case 0:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(res.getString(R.string.technical_error))
                    .setTitle(res.getString(R.string.technical_error_title))
                    .setCancelable(false)
                    .setPositiveButton(res.getString(R.string.technical_error_ack),
                        new ArtPickerErrorListener(this));
                alertDialog = builder.create();
                return alertDialog;
            default:
                break;
        }
        return null;
    }


    /**
     * Shows a window of at most pageCount numbered buttons around the current page, plus prev/next
     * and spacers, only when there is more than one page. totalPages is reused as the last page
     * shown. With 9 buttons half is 5: 20 pages at page 3 give 1..9, at page 10 give 6..14 with 10
     * in the middle, at page 18 give 12..20; 7 pages at page 6 give 1..7 because firstPage is
     * clamped to 1.
     */
    final void updatePageButtons() {
        if (result != null && result.getPageCount() > 1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            spacerOne.setVisibility(View.VISIBLE);
            spacerTwo.setVisibility(View.VISIBLE);
            int half = (pageCount + 1) / 2;
            int totalPages = result.getPageCount();
            int currentPage = result.getCurrentPage();
            int firstPage;
            
            if (currentPage <= half) {
                if (totalPages > pageCount) {
                    totalPages = pageCount;
                }
                firstPage = 1;
            } else if (currentPage > (totalPages - half)) {
                firstPage = totalPages - pageCount + 1;
                if (firstPage <= 0) {
                    firstPage = 1;
                }
            } else {
                firstPage = currentPage - half + 1;
                totalPages = firstPage + pageCount - 1;
            }
            
            int totalButtons = totalPages - firstPage + 1;
            for (int i = 0; i < totalButtons; i++) {
                // The tag stores the page number the button stands for; the current page is drawn
                // bold and all others normal.
                pageButtons[i].setText(String.valueOf(firstPage + i));
                pageButtons[i].setTag(Integer.valueOf(firstPage + i));
                pageButtons[i].setVisibility(View.VISIBLE);
                if (firstPage + i == currentPage) {
                    pageButtons[i].setTypeface(null, Typeface.BOLD);
                } else {
                    pageButtons[i].setTypeface(null, Typeface.NORMAL);
                }
            }
            
            // Buttons past the window are hidden so numbers from a wider earlier window do not
            // stay visible.
            for (int i = totalButtons; i < pageCount; i++) {
                pageButtons[i].setVisibility(View.GONE);
            }
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            spacerOne.setVisibility(View.GONE);
            spacerTwo.setVisibility(View.GONE);
            for (int i = 0; i < pageCount; i++) {
                pageButtons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the LARGE size is filled in the map. The save dialog is not cancelable, so the user
     * waits until ArtPickerSaveCallback finishes the activity.
     */
    final void saveArtwork(ArtworkImage image) {
        saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_pic),
                true, false);
        saveTask = new ArtPickerSaveCallback(this);
        ArtworkImageMap images = new ArtworkImageMap();
        images.putImage(ImageSize.LARGE, image);
        new ArtistArtSetTask(this, artistId, artist, images, saveTask).execute();
    }

    final void startDownload(String searchString) {
        downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading),
                true);

        // A new callback per search; the task delivers to it, and it forwards to whichever
        // activity is attached at that moment.
        downloadTask = new ArtPickerListCallback(this);
        new ArtistArtGetAllTask(searchString, ArtworkHelper2.getThumbnailSize(this), 
                downloadTask).execute();
    }

    final void showResultCount() {
        // The count is the size of getItems(), not getCount(). It is zero whenever there are
        // no results.
        int count = result.getCount() > 0 ? result.getItems().size() : 0;
        Object[] args = new Object[1];
        args[0] = count;
        
        Toast.makeText(this, getResources().getQuantityString(R.plurals.Narts, count, args), 
                Toast.LENGTH_SHORT).show();
    }

    final void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * Progress shows only as the title-bar spinner, not a dialog; the task works on the current
     * result and reports success as a Boolean.
     */
    final void loadPage() {
        setProgressBarIndeterminateVisibility(true);
        loadTask = new ArtPickerProcessCallback(this);
        new PageDownloadTask(result, loadTask).execute();
    }

    @Override
    public void onDestroy() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if (saveDialog != null) {
            saveDialog.dismiss();
        }

        // When not retaining, nothing will reuse the adapter's downloaded files and bitmaps, so
        // they are deleted and recycled here.
        if (adapter != null && !retaining) {
            deleteFiles(adapter.files);
            Bitmap[] bitmaps = adapter.bitmaps;
            if (bitmaps != null) {
                for (int i = 0;i < bitmaps.length;i++) {
                    if (bitmaps[i] != null) {
                        bitmaps[i].recycle();
                    }
                }
            }
        }

        if (artGrid != null) {
            // Break link between view and adapter
            artGrid.setAdapter(null);
        }
        if (adapter != null) {
            if (retaining) {
                // Downloads still running keep their results for the next instance
                adapter.retain();
            }
            // Clear out the activity reference
            adapter.setActivity(null);
        }
        // Clear out the activity reference
        if (downloadTask != null) {
            downloadTask.setActivity(null);
        }
        if (saveTask != null) {
            saveTask.setActivity(null);
        }
        if (loadTask != null) {
            loadTask.setActivity(null);
        }

        // Clear out all references we might have to this activity
        artGrid = null;
        adapter = null;
        result = null;
        
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flag that we are retaining
        retaining = true;
        // Preserve state
        return new ArtPickerState(adapter, result, downloadTask, saveTask, loadTask);
    }

    /**
     * Null arrays and entries are skipped, and any exception from a delete is swallowed so the
     * remaining files are still tried.
     */
    static void deleteFiles(File[] files) {
        if (files != null) {
            for (int i = 0;i < files.length;i++) {
                if (files[i] != null) {
                    try {
                        files[i].delete();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    final void updateAdapter() {
        if (adapter != null) {
            // getCount decides emptiness; with no results the adapter is given null rather than an
            // empty list.
            if (result.getCount() > 0) {
                adapter.setItems(result.getItems());
            } else {
                adapter.setItems(null);
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        // Same keys that onCreate reads back from the bundle.
        outcicle.putString("artist", artist);
        outcicle.putLong("artistid", artistId);
        super.onSaveInstanceState(outcicle);
    }
}
