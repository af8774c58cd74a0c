/*
 * Shows a paged grid of candidate artwork for an album or artist and saves the one the user picks.
 * onCreate takes its parameters from the saved bundle or the intent and builds up to nine page
 * buttons. For the album-folder source it works out the album's folder. It then starts a fetch
 * task for the chosen source, or on a configuration change restores the adapter, results and
 * running tasks from an ArtPickerState. The static methods are how the handlers and listeners call
 * back in: fetched results, a save request, save completion and page changes. The outcome is
 * returned as a "success" extra.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.SearchResult;

import java.io.File;

public class ArtPickerActivity extends Activity {
    private GridView gridView;
    ArtPickerAdapter artAdapter;
    String album;
    long albumId;
    String artist;
    long artistId;
    private String albumFolder;
    /**
     * Passed to the album save task only for the album-folder source.
     */
    String file;
    // 25421: album folder, 15421: embedded artwork, 35421: cached artist artwork
    int source;
    /**
     * Fetched results, giving the item count, page count and current page used by the grid and
     * page buttons.
     */
    SearchResult pager;
    /**
     * Set just before this instance's state is handed on, so onDestroy keeps the bitmaps the next
     * instance will use.
     */
    private boolean retainingInstance;
    private boolean fullscreen;
    private Button prevButton;
    private Button nextButton;
    private Button[] pageButtons;
    /**
     * One more than the highest index of a page button present in the layout, at most nine.
     */
    private int pageButtonCount;
    private View spacerOne;
    private View spacerTwo;
    ProgressDialog fetchDialog;
    ProgressDialog saveDialog;
    ArtistArtResultHandler artworkTask;
    BooleanResultHandler saveTask;

    /**
     * Shows a window of up to pageButtonCount consecutive page numbers that keeps the current page
     * near the middle. With 9 buttons and 20 pages, page 3 shows 1 to 9, page 12 shows 8 to 16
     * with 12 fifth, and page 18 shows 12 to 20. With 4 pages, only four buttons are visible.
     */
    final void updatePageButtons() {
        if (pager != null && pager.getPageCount() > 1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            spacerOne.setVisibility(View.VISIBLE);
            spacerTwo.setVisibility(View.VISIBLE);
            // Half the button count rounded up, so 9 buttons give 5, the slot for the centered
            // page.
            final int maxButtonIndex = (pageButtonCount + 1) / 2;
            int counter;
            int first;
            int last = pager.getPageCount();
            int current = pager.getCurrentPage();
            if (current <= maxButtonIndex) {
                first = 1;
                if (last > pageButtonCount) {
                    last = pageButtonCount;
                }
            } else if (current > (last - maxButtonIndex)) {
                first = last - pageButtonCount + 1;
                // Happens when there are fewer pages than buttons, for example 6 pages with page 6
                // current gives 6 - 9 + 1 = -2, clamped to show 1 to 6.
                if (first <= 0) {
                    first = 1;
                }
            } else {
                first = current - maxButtonIndex + 1;
                last = first + pageButtonCount - 1;
            }
            // Each branch limits the window to at most pageButtonCount pages, so the loop stays
            // inside the array.
            counter = last - first + 1;
            for (int i = 0; i < counter; ++i) {
                pageButtons[i].setText(String.valueOf(first + i));
                // The tag carries the page number for the button's click listener.
                pageButtons[i].setTag(Integer.valueOf(first + i));
                pageButtons[i].setVisibility(View.VISIBLE);
                if (first + i == current) {
                    pageButtons[i].setTypeface(null, Typeface.BOLD);
                } else {
                    pageButtons[i].setTypeface(null, Typeface.NORMAL);
                }
            }
            for (int i = counter; i < pageButtonCount; ++i) {
                pageButtons[i].setVisibility(View.GONE);
            }
        } else {
            // With one page or no results, all navigation is hidden.
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            spacerOne.setVisibility(View.GONE);
            spacerTwo.setVisibility(View.GONE);
            for (int i = 0; i < pageButtonCount; ++i) {
                pageButtons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null adapter means this instance is already destroyed, so a late result is ignored.
     * Results with items show a count toast and fill the grid. Empty or null results open dialog
     * 0, which explains that nothing was found.
     */
    static void onArtworkFetched(ArtPickerActivity activity, SearchResult result) {
        activity.artworkTask = null;
        if (activity.artAdapter != null) {
            activity.pager = result;
            if (activity.fetchDialog != null) {
                activity.fetchDialog.dismiss();
                activity.fetchDialog = null;
            }
            if (activity.pager != null && activity.pager.getCount() != 0) {
                int count = activity.pager.getCount();
                Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.Narts, count, count),
                        Toast.LENGTH_SHORT).show();
                activity.updatePageButtons();
                activity.refreshAdapter();
            } else {
                activity.showDialog(0);
            }
        }
    }

    /**
     * Shows a saving dialog, then starts one of four save forms. The album-folder source always
     * uses the album task with the folder file and the chosen file's path. Any other source with
     * an album id passes the chosen path in the folder-file slot and null for the last path. For
     * artists, the embedded source passes imagePath in the first path slot, and every other source
     * passes it in the second.
     */
    static void saveArtwork(ArtPickerActivity activity, File file, String imagePath) {
        if (activity.albumId != -1) {
            activity.saveDialog = ProgressDialog.show(activity, "",
                    activity.getString(R.string.dialog_saving_album_art), true, false);
        } else {
            activity.saveDialog = ProgressDialog.show(activity, "",
                    activity.getString(R.string.dialog_saving_pic), true, false);
        }
        activity.saveTask = new BooleanResultHandler(activity);
        // Checked before albumId, so the folder source takes this form even when an album id is
        // set.
        if (activity.source == 25421) {
            new AlbumArtLoadTask(activity, activity.file, activity.album, activity.albumId,
                    file.getAbsolutePath(), activity.saveTask).execute();
        } else if (activity.albumId != -1) {
            new AlbumArtLoadTask(activity, file.getAbsolutePath(), activity.album, activity.albumId,
                    (String) null, activity.saveTask).execute();
        } else if (activity.source == 15421) {
            new ArtistArtSetTask(activity, activity.artistId, activity.artist, imagePath, null,
                    activity.saveTask).execute();
        } else {
            new ArtistArtSetTask(activity, activity.artistId, activity.artist, null, imagePath,
                    activity.saveTask).execute();
        }
    }

    /**
     * Always returns RESULT_OK, with the boolean outcome in the extra, then closes the picker.
     */
    static void onSaveFinished(ArtPickerActivity activity, Boolean success) {
        activity.saveTask = null;
        if (activity.saveDialog != null) {
            activity.saveDialog.dismiss();
            activity.saveDialog = null;
        }
        Intent intent = new Intent();
        intent.putExtra("success", success);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    final void refreshAdapter() {
        if (artAdapter != null) {
            if (pager != null && pager.getCount() > 0) {
                // Hands the adapter the items of the current results, while empty or missing
                // results clear the grid with null.
                artAdapter.setItems(pager.getItems());
            } else {
                artAdapter.setItems(null);
            }
        }
    }

    static void refreshPage(ArtPickerActivity activity) {
        if (activity.artAdapter != null) {
            activity.updatePageButtons();
            activity.refreshAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A saved bundle wins over the intent. Only the intent path defaults the source to the
        // album-folder value. The album folder is not read back from the bundle; it is recomputed
        // below.
        if (savedInstanceState != null) {
            album = savedInstanceState.getString("album");
            albumId = savedInstanceState.getLong("albumid");
            artist = savedInstanceState.getString("artist");
            artistId = savedInstanceState.getLong("artistid");
            file = savedInstanceState.getString("file");
            source = savedInstanceState.getInt("source");
            fullscreen = savedInstanceState.getBoolean("fullscreen", false);
        } else {
            album = getIntent().getStringExtra("album");
            albumId = getIntent().getLongExtra("albumid", -1);
            artist = getIntent().getStringExtra("artist");
            artistId = getIntent().getLongExtra("artistid", -1);
            file = getIntent().getStringExtra("file");
            source = getIntent().getIntExtra("source", 25421);
            fullscreen = getIntent().getBooleanExtra("fullscreen", false);
        }
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.art_picker);
        // The search box is hidden, as is the attribution view further down.
        findViewById(R.id.artpickersearch).setVisibility(View.GONE);
        prevButton = findViewById(R.id.navigprev);
        prevButton.setOnClickListener(new PreviousPageClickListener(this));
        nextButton = findViewById(R.id.navignext);
        nextButton.setOnClickListener(new NextPageClickListener(this));
        // Layouts may define fewer than nine of these ids. Missing buttons stay null, get no
        // listener, and pageButtonCount stops after the last one found.
        pageButtons = new Button[9];
        pageButtons[0] = findViewById(R.id.navigone);
        pageButtons[1] = findViewById(R.id.navigtwo);
        pageButtons[2] = findViewById(R.id.navigthree);
        pageButtons[3] = findViewById(R.id.navigfour);
        pageButtons[4] = findViewById(R.id.navigfive);
        pageButtons[5] = findViewById(R.id.navigsix);
        pageButtons[6] = findViewById(R.id.navigseven);
        pageButtons[7] = findViewById(R.id.navigeight);
        pageButtons[8] = findViewById(R.id.navignine);
        for (int i = 0; i < 9; ++i) {
            if (pageButtons[i] != null) {
                pageButtonCount = i + 1;
                pageButtons[i].setOnClickListener(new ArtPickerTagListener(this));
            }
        }
        spacerOne = findViewById(R.id.navigspace1);
        spacerTwo = findViewById(R.id.navigspace2);

        gridView = findViewById(R.id.artpickergrid);
        View powered = findViewById(R.id.artpowered);
        if (powered != null) {
            powered.setVisibility(View.GONE);
        }

        if (albumId != -1) {
            setTitle(MusicUtils.getAlbumDisplayName(this, album));
        } else {
            setTitle(MusicUtils.getArtistDisplayName(this, artist));
        }

        if (source == 25421) {
            // Looks up the file path of the album's first track, matched by album id. Its
            // directory, including the trailing slash, becomes albumFolder, so "/music/a/01.mp3"
            // gives "/music/a/". If there are no rows or no slash, albumFolder stays null.
            Cursor cursor = MusicUtils.query(this,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.ALBUM_ID + "=" + String.valueOf(albumId),
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        int end = path.lastIndexOf('/');
                        if (end != -1) {
                            albumFolder = path.substring(0, end + 1);
                        }
                    }
                }
                cursor.close();
            }
        }

        // Null on a fresh start; otherwise this holds the previous instance's adapter, results and
        // any handlers still running.
        ArtPickerState savedState = (ArtPickerState) getLastNonConfigurationInstance();
        if (savedState == null) {
            artAdapter = new ArtPickerAdapter(getApplication(), this);
            gridView.setAdapter(artAdapter);
            // Album ids and the cached source use the album message; everything else uses the
            // artist message.
            if (albumId != -1 || source == 35421) {
                fetchDialog = ProgressDialog.show(this, "",
                        getString(R.string.dialog_fetching_album_artwork), true);
            } else {
                fetchDialog = ProgressDialog.show(this, "",
                        getString(R.string.dialog_fetching_artist_artwork), true);
            }
            artworkTask = new ArtistArtResultHandler(this);
            if (source == 25421) {
                new AlbumFolderArtworkTask(getApplicationContext(), albumFolder, artworkTask).execute();
            } else if (source == 15421) {
                if (albumId != -1) {
                    new EmbeddedArtworkTask(getApplicationContext(), albumId, -1, artworkTask).execute();
                } else {
                    new EmbeddedArtworkTask(getApplicationContext(), -1, artistId, artworkTask).execute();
                }
            } else if (source == 35421) {
                new CachedAlbumArtworkTask(getApplicationContext(), artistId, artworkTask).execute();
            } else {
                // Any other source value aborts onCreate with this exception.
                throw new IllegalArgumentException("No source specified");
            }
        } else {
            // Dialogs are shown again only for tasks still running, and each handler is redirected
            // to this instance. The retained adapter keeps its bitmaps, so nothing is fetched
            // again.
            artworkTask = savedState.artistHandler;
            if (artworkTask != null) {
                if (albumId != -1 || source == 35421) {
                    fetchDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_fetching_album_artwork), true);
                } else {
                    fetchDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_fetching_artist_artwork), true);
                }
                artworkTask.setActivity(this);
            }
            saveTask = savedState.saveHandler;
            if (saveTask != null) {
                if (albumId != -1) {
                    saveDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_saving_album_art), true, false);
                } else {
                    saveDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_saving_pic), true, false);
                }
                saveTask.setActivity(this);
            }
            pager = savedState.artistArt;
            updatePageButtons();
            artAdapter = savedState.adapter;
            artAdapter.setActivity(this);
            gridView.setAdapter(artAdapter);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 builds a dialog; other ids return null.
        AlertDialog dialog = null;
        String msg;
        Resources res = getResources();
        switch (id) {
            case 0:
                msg = null;
                // Same precedence as saveArtwork. If no condition matches, the message stays null.
                if (source == 25421) {
                    msg = String.format(res.getString(R.string.album_folder_artwork_none_msg), albumFolder);
                } else if (albumId != -1) {
                    msg = String.format(res.getString(R.string.album_embedded_artwork_none_msg), album);
                } else if (source == 15421) {
                    msg = String.format(res.getString(R.string.artist_embedded_artwork_none_msg), artist);
                } else if (source == 35421) {
                    msg = String.format(res.getString(R.string.artist_cached_artwork_none_msg), artist);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg)
                        .setTitle(res.getString(R.string.artwork_none_title))
                        .setCancelable(false)
                        .setPositiveButton(res.getString(R.string.technical_error_ack),
                                new ArtPickerCancelListener(this));
                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (fetchDialog != null) {
            fetchDialog.dismiss();
            fetchDialog = null;
        }
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        // Bitmaps are recycled only when the adapter is not being handed to the next instance.
        if (artAdapter != null && !retainingInstance) {
            Bitmap[] bitmaps = artAdapter.bitmaps;
            if (bitmaps != null) {
                for (int i = 0; i < bitmaps.length; ++i) {
                    if (bitmaps[i] != null) {
                        bitmaps[i].recycle();
                    }
                }
            }
        }
        if (gridView != null) {
            // The adapter and handlers are detached, and the fields below are nulled. A callback
            // arriving late finds artAdapter null, so onArtworkFetched ignores its result.
            gridView.setAdapter(null);
        }
        if (artAdapter != null) {
            artAdapter.setActivity(null);
        }
        if (artworkTask != null) {
            artworkTask.setActivity(null);
        }
        if (saveTask != null) {
            saveTask.setActivity(null);
        }
        gridView = null;
        artAdapter = null;
        pager = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Android calls this before onDestroy during a configuration change, so the flag is
        // already set when onDestroy checks it.
        retainingInstance = true;
        return new ArtPickerState(artAdapter, pager, artworkTask, saveTask);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("album", album);
        savedInstanceState.putLong("albumid", albumId);
        // Written here, but onCreate recomputes the folder instead of reading it.
        savedInstanceState.putString("albumfolder", albumFolder);
        savedInstanceState.putString("artist", artist);
        savedInstanceState.putString("file", file);
        savedInstanceState.putLong("artistid", artistId);
        savedInstanceState.putInt("source", source);
        savedInstanceState.putBoolean("fullscreen", fullscreen);
        super.onSaveInstanceState(savedInstanceState);
    }

}
