/*
 * Lets the user pick genre artwork from search results. onCreate starts a search for the genre
 * name, or after a configuration change takes back the adapter, the results and any running tasks
 * from RetainedState. The static onDownloadComplete, onFetchComplete and onSaveComplete methods
 * take a task's outcome and update the count toast, the page buttons and the grid, or finish with
 * a result Intent. onDestroy calls setActivity(null) on each running task callback and nulls
 * artAdapter, and while artAdapter is null the completion methods leave the UI alone. Downloaded
 * files and bitmaps are deleted and recycled only when the activity is destroyed without being
 * retained.
 */
package com.lorvirel.playerprolegacy.genre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.artwork.ArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.GenreArtGetAllTask;
import com.lorvirel.playerprolegacy.artwork.PageDownloadTask;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;

import java.io.File;
import java.util.List;

/**
 * This activity provides the UI to select genre artwork from the available
 * set of returned artwork from the server.
 */
public class GenreArtPickerActivity
    extends
        Activity
{

    /**
     * Read from the saved instance state when there is one, otherwise from the launching Intent's
     * genre and genreid extras, with genreId -1 if the extra is absent.
     */
    String genreName;
    long genreId;

    // Layout items
    /* package */EditText searchText;
    /* package */GridView artGrid;
    /* package */ArtGridAdapter artAdapter;
    private View leftSpacer;
    private View rightSpacer;
    private Button prevButton;
    private Button[] pageButtons;
    private Button nextButton;
    private int pageCount;
    /* package */SearchResult artResults;
    /* package */ProgressDialog downloadDialog;
    /* package */ArtDownloadCallback downloadTask;
    /* package */ProgressDialog saveDialog;
    /* package */ArtSaveCallback saveTask;
    /* package */ArtFetchCallback fetchTask;

    /**
     * Set by onRetainNonConfigurationInstance, which runs before onDestroy on a configuration
     * change. While it is true, onDestroy keeps the downloaded files and bitmaps for the next
     * instance.
     */
    private boolean retaining; //Used to determine whether the onDestroy() is due to restart or finishing

    /**
     * Updates the page button states based on the search results.
     */
    final void updatePageButtons()
    {
        if (artResults != null && artResults.getPageCount() > 1)
        {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            leftSpacer.setVisibility(View.VISIBLE);
            rightSpacer.setVisibility(View.VISIBLE);

            int startPage = 1; // The first button page
            int lastPage = 1; // The last button page
            // This reads the field pageCount, the number of buttons, because the local pageCount
            // is only declared on the next line. With 9 buttons this gives (9 + 1) / 2 = 5.
            int pagesToDisplay = (pageCount + 1) / 2; // Ideal number of pages to display
            int pageCount = artResults.getPageCount(); // Total number of pages returned
            int currentPage = artResults.getCurrentPage(); // The page being shown

            // With 9 buttons and 20 pages: page 3 shows 1 to 9; page 18 is past 20 - 5 = 15 and
            // shows 12 to 20; page 10 shows 6 to 14, with the current page fifth.
            if (currentPage <= pagesToDisplay)
            {
                // There is room to show all of the first pages.
                lastPage = pageCount > this.pageCount ? this.pageCount : pageCount;
            }
            else if (currentPage > pageCount - pagesToDisplay)
            {
                // There isn't room to show all of the last pages, shift the first page
                startPage = pageCount - this.pageCount + 1;
                // With 7 pages and 9 buttons, current page 6 gives 7 - 9 + 1 = -1, which is
                // clamped to 1, so pages 1 to 7 show.
                startPage = startPage > 0 ? startPage : 1;
                lastPage = pageCount;
            }
            else
            {
                // Start shifting the pages so that the current page is centered
                startPage = currentPage - pagesToDisplay + 1;
                lastPage = startPage + this.pageCount - 1;
            }
            int buttonCount = lastPage - startPage + 1;
            for (int i = 0; i < buttonCount; i++)
            {
                pageButtons[i].setText(String.valueOf(startPage + i));
                pageButtons[i].setTag(Integer.valueOf(startPage + i));
                pageButtons[i].setVisibility(View.VISIBLE);
                if (startPage + i == currentPage)
                {
                    pageButtons[i].setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    pageButtons[i].setTypeface(null, Typeface.NORMAL);
                }
            }
            // Buttons beyond the range shown are hidden so that labels left from an earlier page
            // set do not appear.
            for (int i = buttonCount; i < this.pageCount; i++)
            {
                pageButtons[i].setVisibility(View.GONE);
            }
        }
        else
        {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            leftSpacer.setVisibility(View.GONE);
            rightSpacer.setVisibility(View.GONE);
            for (int i = 0; i < this.pageCount; i++)
            {
                pageButtons[i].setVisibility(View.GONE);
            }
        }
    }

    // Save the chosen art in the background
    static void saveArt(GenreArtPickerActivity activity, ArtworkImageMap art)
    {
        // The save dialog cannot be cancelled. The ArtSaveCallback is kept in saveTask so it can
        // be moved to a new instance after a configuration change.
        activity.saveDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.dialog_saving_genre_art), true, false);
        activity.saveTask = new ArtSaveCallback(activity);
        new ArtLoadTask(activity, Long.valueOf(activity.genreId), activity.genreName, art,
                activity.saveTask).execute();
    }

    static void onDownloadComplete(GenreArtPickerActivity activity, SearchResult results)
    {
        activity.downloadTask = null;
        // onDestroy sets artAdapter to null, so a download that finishes after the activity is
        // gone only clears downloadTask.
        if (activity.artAdapter != null)
        {
            activity.artResults = results;
            if (activity.downloadDialog != null)
            {
                activity.downloadDialog.dismiss();
            }
            if (results == null)
            {
                // A null result shows the error dialog with id 0, which onCreateDialog builds.
                activity.showDialog(0);
            }
            else
            {
                activity.showArtCount();
                activity.updatePageButtons();
                activity.refreshArtGrid();
            }
        }
    }

    static void onFetchComplete(GenreArtPickerActivity activity, Boolean success)
    {
        // The spinner is turned off whether the page fetch succeeded or not; a failure only adds a
        // short error toast.
        activity.setProgressBarIndeterminateVisibility(false);
        activity.fetchTask = null;
        if (activity.artAdapter != null)
        {
            if (success)
            {
                activity.showArtCount();
                activity.updatePageButtons();
                activity.refreshArtGrid();
            }
            else
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.artpicker_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Start a download task in the background
    final void startDownload(String artistName)
    {
        // Show the progress indicator
        downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
        downloadTask = new ArtDownloadCallback(this);
        GenreArtGetAllTask task =
            new GenreArtGetAllTask(artistName, downloadTask);
        task.execute();
    }

    /**
     * Shows a toast with the number of the art images retrieved.
     */
    final void showArtCount()
    {
        // A zero count gives 0 without reading the item list.
        int artCount = artResults.getCount() > 0 ? artResults.getItems().size() : 0;
        Object[] formatArgs = new Object[1];
        formatArgs[0] = Integer.valueOf(artCount);
        String text =
            getResources().getQuantityString(R.plurals.Narts, artCount, formatArgs);
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    static void hideKeyboard(GenreArtPickerActivity activity)
    {
        ((InputMethodManager) activity.getSystemService("input_method"))
                .hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);
    }

    static void onSaveComplete(GenreArtPickerActivity activity, Boolean success)
    {
        activity.saveTask = null;
        if (activity.saveDialog != null)
        {
            activity.saveDialog.dismiss();
        }
        Intent intent = new Intent();
        // The result code is RESULT_OK whether or not the save succeeded; the boolean success
        // extra tells the two apart.
        intent.putExtra("success", success);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    // Delete the given files
    static void deleteFiles(File[] files)
    {
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (files[i] != null)
                {
                    // Each delete is wrapped on its own, so one failing file does not stop the
                    // rest.
                    try
                    {
                        files[i].delete();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }
    }

    final void refreshArtGrid()
    {
        if (artAdapter != null)
        {
            if (artResults.getCount() > 0)
            {
                artAdapter.setItems(artResults.getItems());
            }
            else
            {
                // With no results the grid is given a null list.
                artAdapter.setItems((List) null);
            }
        }
    }

    // Fetch more results for the current search in the background
    static void fetchNextPage(GenreArtPickerActivity activity)
    {
        activity.setProgressBarIndeterminateVisibility(true);
        activity.fetchTask = new ArtFetchCallback(activity);
        // The page task works on the current artResults, which onFetchComplete then reads to
        // refresh the count, the buttons and the grid.
        new PageDownloadTask(activity.artResults, activity.fetchTask).execute();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        if (icicle != null)
        {
            genreName = icicle.getString("genre");
            genreId = icicle.getLong("genreid");
        }
        else
        {
            genreName = getIntent().getStringExtra("genre");
            genreId = getIntent().getLongExtra("genreid", -1);
        }

        super.onCreate(icicle);

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.art_picker);

        // Set up the filter control
        searchText = (EditText) findViewById(R.id.artpickertext);
        searchText.append(genreName);
        searchText.setOnKeyListener(new SearchKeyListener(this));
        // The soft keyboard stays hidden when the picker opens, even though the search field
        // already holds the genre name.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button submitButton = (Button) findViewById(R.id.artpickersubmit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        prevButton = (Button) findViewById(R.id.navigprev);
        prevButton.setOnClickListener(new PrevClickListener(this));
        nextButton = (Button) findViewById(R.id.navignext);
        nextButton.setOnClickListener(new NextClickListener(this));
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
        for (int i = 0; i < pageButtons.length; i++)
        {
            // A page button missing from the layout is skipped, and pageCount ends one past the
            // index of the last button found.
            if (pageButtons[i] != null)
            {
                pageCount = i + 1;
                pageButtons[i].setOnClickListener(new PageClickListener(this));
            }
        }
        leftSpacer = findViewById(R.id.navigspace1);
        rightSpacer = findViewById(R.id.navigspace2);
        artGrid = (GridView) findViewById(R.id.artpickergrid);
        View attribution = findViewById(R.id.artpowered);
        // The attribution view is hidden when the layout has one.
        if (attribution != null)
        {
            attribution.setVisibility(View.GONE);
        }

        setTitle(genreName);
        setProgressBarIndeterminateVisibility(false);

        // A non-null value means this instance replaces one torn down by a configuration change,
        // and RetainedState carries that instance's adapter, results and unfinished tasks.
        RetainedState data = (RetainedState) getLastNonConfigurationInstance();
        if (data == null)
        {
            // brand new
            artAdapter = new ArtGridAdapter(getApplication(), this);
            artGrid.setAdapter(artAdapter);
            // A new picker immediately searches for the genre name.
            startDownload(genreName);
        }
        else
        {
            // Restore tasks and listeners - same class instances, just transfer them to the new instances
            downloadTask = data.downloadTask;
            // Each task still running gets its progress indicator shown again and is handed this
            // instance through setActivity.
            if (downloadTask != null)
            {
                downloadDialog = ProgressDialog.show(this, "", getString(
                        R.string.dialog_downloading), true);
                downloadTask.setActivity(this);
            }
            saveTask = data.saveTask;
            if (saveTask != null)
            {
                saveDialog = ProgressDialog.show(this, "", getString(
                        R.string.dialog_saving_genre_art), true, false);
                saveTask.setActivity(this);
            }
            fetchTask = data.fetchTask;
            if (fetchTask != null)
            {
                setProgressBarIndeterminateVisibility(true);
                fetchTask.setActivity(this);
            }

            artResults = data.results;
            // Page buttons are rebuilt from the retained results before the retained adapter is
            // reattached to the grid.
            updatePageButtons();
            artAdapter = data.adapter;
            artAdapter.setActivity(this);
            artGrid.setAdapter(artAdapter);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Resources res = getResources();
        Dialog dialog = null;
        switch (id)
        {
            // Technical-error alert shown after a failed download. It cannot be cancelled, and its
            // single button goes to ErrorDialogListener.
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(res.getString(R.string.technical_error))
                        .setTitle(res.getString(R.string.technical_error_title))
                        .setCancelable(false)
                        .setPositiveButton(res.getString(R.string.technical_error_ack),
                                new ErrorDialogListener(this));
                dialog = builder.create();
                break;
            default:
                break;
        }
        // Any other id returns null.
        return dialog;
    }

    /**
     * Called just before the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        // Progress dialogs are dismissed on every destroy, retained or not; onCreate shows new
        // ones for tasks that are still running.
        if (downloadDialog != null)
        {
            downloadDialog.dismiss();
        }
        if (saveDialog != null)
        {
            saveDialog.dismiss();
        }
        if (artAdapter != null && !retaining)
        {
            // delete the downloaded files and recycle the bitmaps
            deleteFiles(artAdapter.files);
            Bitmap[] bitmaps = artAdapter.bitmaps;
            if (bitmaps != null)
            {
                for (int i = 0; i < bitmaps.length; i++)
                {
                    if (bitmaps[i] != null)
                    {
                        bitmaps[i].recycle();
                    }
                }
            }
        }

        // The grid lets go of the adapter first; a retained adapter is then told to retain before
        // its activity is cleared.
        if (artGrid != null)
        {
            artGrid.setAdapter(null);
        }
        if (artAdapter != null)
        {
            if (retaining)
            {
                artAdapter.retain();
            }
            artAdapter.setActivity((GenreArtPickerActivity) null);
        }
        // Each task callback is given a null activity, the same call onCreate uses to hand it a
        // new one after a restart.
        if (downloadTask != null)
        {
            downloadTask.setActivity(null);
        }
        if (saveTask != null)
        {
            saveTask.setActivity(null);
        }
        if (fetchTask != null)
        {
            fetchTask.setActivity(null);
        }

        // Clearing artAdapter is what makes the completion methods skip their UI updates if a task
        // finishes later.
        artGrid = null;
        artAdapter = null;
        artResults = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retaining = true;
        // The same adapter, results and task callbacks go to the next instance, which reads them
        // back in onCreate.
        return new RetainedState(artAdapter, artResults, downloadTask, saveTask, fetchTask);
    }

    /**
     * Called when we are destroyed so we can store our
     * instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the genre name and id are saved in the bundle; search results are not.
        outState.putString("genre", genreName);
        outState.putLong("genreid", genreId);
        super.onSaveInstanceState(outState);
    }
}
