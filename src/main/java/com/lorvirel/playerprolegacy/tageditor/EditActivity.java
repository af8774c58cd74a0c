/*
 * Hosts the tag editor for either one track or a group of tracks. onCreate reads ids and starting
 * values from saved state or the launching intent and fills the form. For a single track id it
 * starts ReadTagFileTask with TagLoadCallback; for an id array it starts TrackGetCommonTagTask
 * with MetadataCallback. Those callbacks, and the saver created on save, keep a reference to the
 * activity; EditSession hands them across configuration changes, and onDestroy sets the reference
 * to null. A save runs in a background task under a progress dialog and ends in finish(success,
 * num), which returns both values as extras.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.reference.GenreTypes;

public class EditActivity extends Activity {
	
    /**
     * Non-null only for a group edit; populateFields and tagEditorSave use it to choose between
     * the single-file and multi-file layouts.
     */
    private long[] trackIds;
    /**
     * -1 when no single track was given. Together with albumId, artistId and genreId,
     * ArtworkRunnable reads it, and the first id that is not -1 picks the artwork source.
     */
    long trackId;
    long albumId;
    long artistId;
    long genreId;
    String trackPath;
    /**
     * Tags of the single track once ReadTagFileTask delivers them. It stays null for a group edit,
     * and tagEditorSave checks it first to tell the modes apart.
     */
    AudioFile audioFile;
    private EditText titleField;
    EditText albumField;
    EditText artistField;
    EditText albumArtistField;
    AutoCompleteTextView genreField;
    EditText yearField;
    private EditText trackNumField;
    private EditText commentField;
    private EditText lyricsField;
    /**
     * Shown only for a group edit; a field is sent to the group save only while its box is
     * checked.
     */
    private CheckBox albumCheck;
    private CheckBox artistCheck;
    private CheckBox albumArtistCheck;
    private CheckBox genreCheck;
    private CheckBox yearCheck;
    private CheckBox trackNumCheck;
    private CheckBox commentCheck;
    /**
     * Values as last loaded; tagEditorSave compares the edited text with them to detect changes
     * and passes both old and new values to the commit task.
     */
    private String titleValue;
    private String albumValue;
    String artistValue;
    private String albumArtistValue;
    String genreValue;
    private String year;
    private String track;
    private String comment;
    private String lyrics;
    /**
     * One dialog serves every progress message. showProgress creates it on first use, and finish
     * and onDestroy dismiss it and set it back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives message 1 from MultiTrackSaver after the scan finishes or times out; ResultHandler
     * then closes the editor.
     */
    final Handler messageHandler = new ResultHandler(this);
    /**
     * The saver currently running, either TagMediaScanner or MultiTrackSaver. ResultHandler reads
     * its scanned path and result when finishing.
     */
    ScanController saveProgress;
    TagLoadCallback tagLoadCallback;
    MetadataCallback metadataCallback;
    View rootView;

    static {
        // Puts jaudiotagger into its Android mode once, when the class loads, before any file is
        // read here.
        TagOptionSingleton.getInstance().setAndroid(true);
    }

    /**
	 * Populates widgets on the Activity with values from the audio file.
	 */
    final void populateFields() {

        if (audioFile != null) {
            // If the file has no tag, a default one is created, so the reads below always run
            // against a tag object.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            // Each key is read in its own try, so one failing key blanks only that value.
            try {
                titleValue = tag.getFirst(FieldKey.TITLE);
            } catch (Exception e) {
                titleValue = "";
            }
            try {
                albumValue = tag.getFirst(FieldKey.ALBUM);
            } catch (Exception e) {
                albumValue = "";
            }
            try {
                artistValue = tag.getFirst(FieldKey.ARTIST);
            } catch (Exception e) {
                artistValue = "";
            }
            try {
                albumArtistValue = tag.getFirst(FieldKey.ALBUM_ARTIST);
            } catch (Exception e) {
                albumArtistValue = "";
            }
            try {
                genreValue = tag.getFirst(FieldKey.GENRE);
            } catch (Exception e) {
                genreValue = "";
            }
            try {
                comment = tag.getFirst(FieldKey.COMMENT);
            } catch (Exception e) {
                comment = "";
            }
            try {
                track = tag.getFirst(FieldKey.TRACK);
            } catch (Exception e) {
                track = "";
            }
            try {
                year = tag.getFirst(FieldKey.YEAR);
            } catch (Exception e) {
                year = "";
            }

            // Normalises track and year through an int parse. For example, " 07 " becomes "7". A
            // value such as "3/12" or "2004-05-01" fails to parse and becomes empty.
            try {
                track = String.valueOf(Integer.valueOf(track.trim()).intValue());
            } catch (Exception e) {
                track = "";
            }
            try {
                year = String.valueOf(Integer.valueOf(year.trim()).intValue());
            } catch (Exception e) {
                year = "";
            }
            
            // Translate the genre
            if (genreValue.startsWith("(")) {
            	// Replaces a numeric reference such as "(17)" with the name GenreTypes holds for
            	// that id. Non-numeric text, or text with no closing parenthesis, is left as read.
            	int closeParen = genreValue.indexOf(")");
            	if (closeParen != -1) {
            		String num = genreValue.substring(1, closeParen);
            		try {
            			int numVal = Integer.valueOf(num);
            			// Ids of 0 or at or above getMaxGenreId are not translated.
            			if (numVal > 0 && numVal < GenreTypes.getMaxGenreId()) {
            				genreValue = GenreTypes.getInstanceOf().getValueForId(numVal);
            			}
            		} catch (Exception e) {
            			// Couldn't translate
            		}
            	}
            }

            try {
                lyrics = tag.getFirst(FieldKey.LYRICS);
            } catch (Exception e) {
                lyrics = "";
            }
        }

        // For a group edit, the title and lyrics rows are hidden, so those two fields are never
        // offered for group saving, and the per-field checkboxes appear.
        if (trackIds != null) {
        	// Multi-file edit
            findViewById(R.id.tracktitlegroup).setVisibility(View.GONE);
            findViewById(R.id.tracklyricsgroup).setVisibility(View.GONE);
            albumCheck.setVisibility(View.VISIBLE);
            artistCheck.setVisibility(View.VISIBLE);
            albumArtistCheck.setVisibility(View.VISIBLE);
            genreCheck.setVisibility(View.VISIBLE);
            yearCheck.setVisibility(View.VISIBLE);
            trackNumCheck.setVisibility(View.VISIBLE);
            commentCheck.setVisibility(View.VISIBLE);
        } else {
        	// Single-file edit
        	if (lyrics != null) {
        		lyricsField.setText(lyrics);
        	}
        }

		// A null value comes from a missing intent extra or a tag not yet loaded, and it leaves
		// the widget untouched. For a group edit, each present value also pre-checks its box, so
		// that field will be written unless the user unchecks it.
		if (titleValue != null) {
            titleField.setText(titleValue);
        }
		if (albumValue != null) {
            albumField.setText(albumValue);
            if (trackIds != null) {
            	albumCheck.setChecked(true);
            }
        }
		if (artistValue != null) {
            artistField.setText(artistValue);
            if (trackIds != null) {
            	artistCheck.setChecked(true);
            }
        }
		if (albumArtistValue != null) {
            albumArtistField.setText(albumArtistValue);
            if (trackIds != null) {
            	albumArtistCheck.setChecked(true);
            }
        }
        if (genreValue != null) {
            genreField.setText(genreValue);
            if (trackIds != null) {
            	genreCheck.setChecked(true);
            }
        }
        if (year != null) {
            yearField.setText(year);
            if (trackIds != null) {
            	yearCheck.setChecked(true);
            }
        }
        if (track != null) {
            trackNumField.setText(track);
            if (trackIds != null) {
            	trackNumCheck.setChecked(true);
            }
        }
        if (comment != null) {
            commentField.setText(comment);
            if (trackIds != null) {
            	commentCheck.setChecked(true);
            }
        }
    }

	/**
	 * State 0 means writing tags and state 1 means updating the media store; any other state does
	 * nothing. The percent appears only when trackPath is null, the group case: progress 40 is
	 * formatted as "40%". The first call creates the dialog and later calls only change its
	 * message, so one dialog spans both phases.
	 */
	final void showProgress(int state, int progress) {
    	if (progressDialog == null) {
    		if (state == 0) {
    			if (trackPath != null) {
    				progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_tags), true, false);
    			} else {
    				progressDialog = ProgressDialog.show(this, "", String.format(getString(R.string.dialog_saving_progress_song_tags), 
    						progress + "%"), true, false);
    			}
    		} else if (state == 1) {
    			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_updating_mediastore),
    					true, false);
    		}
    	} else {
    		if (state == 0) {
    			if (trackPath != null) {
    				progressDialog.setMessage(getString(R.string.dialog_saving_tags));
    			} else {
			 		progressDialog.setMessage(String.format(getString(R.string.dialog_saving_progress_song_tags), 
			 				progress + "%"));
	    		}
			} else if (state == 1) {
				progressDialog.setMessage(getString(R.string.dialog_updating_mediastore));
			}
    	}
    }

    /**
	 * Hide the on-screen keyboard.
	 */
    private void hideKeyboard() {
        // Called before cancel or save so the keyboard does not stay open while the activity
        // closes.
        InputMethodManager imm = (InputMethodManager) EditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(albumField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(artistField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(albumArtistField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(genreField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(trackNumField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yearField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(lyricsField.getWindowToken(), 0);
    }

	public void finish(boolean success) {
        // Reports -1 as the "num" extra.
        finish(success, -1);
    }

	public void finish(boolean success, int selChange) {
        // Dismisses the progress dialog before closing. The result code is always RESULT_OK, so
        // callers must read the "success" extra to see a failure; "num" carries 0 for no change or
        // the saver's result.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("success", success);
        resultIntent.putExtra("num", selChange);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Saved state wins over the intent. onSaveInstanceState writes only trackpath, trackid and
        // trackids, so after a restore the value strings are null and albumId, artistId and
        // genreId fall back to -1. The form is then refilled from the retained session or a fresh
        // read.
        if (savedInstanceState != null) {
            trackId = savedInstanceState.getLong("trackid");
            trackIds = savedInstanceState.getLongArray("trackids");
            trackPath = savedInstanceState.getString("trackpath");
            titleValue = savedInstanceState.getString("tracktitle");
            albumValue = savedInstanceState.getString("trackalbum");
            artistValue = savedInstanceState.getString("trackartist");
            albumArtistValue = savedInstanceState.getString("trackalbumartist");
            genreValue = savedInstanceState.getString("trackgenre");
            year = savedInstanceState.getString("trackyear");
            track = savedInstanceState.getString("tracknum");
            comment = savedInstanceState.getString("trackcomment");
            lyrics = savedInstanceState.getString("tracklyrics");
            albumId = savedInstanceState.getLong("albumid", -1);
            artistId = savedInstanceState.getLong("artistid", -1);
            genreId = savedInstanceState.getLong("genreid", -1);
        } else {
            trackId = intent.getLongExtra("trackid", -1);
            trackIds = intent.getLongArrayExtra("trackids");
            trackPath = intent.getStringExtra("trackpath");
            titleValue = intent.getStringExtra("tracktitle");
            albumValue = intent.getStringExtra("trackalbum");
            artistValue = intent.getStringExtra("trackartist");
            albumArtistValue = intent.getStringExtra("trackalbumartist");
            genreValue = intent.getStringExtra("trackgenre");
            year = intent.getStringExtra("trackyear");
            track = intent.getStringExtra("tracknum");
            comment = intent.getStringExtra("trackcomment");
            lyrics = intent.getStringExtra("tracklyrics");
            albumId = intent.getLongExtra("albumid", -1);
            artistId = intent.getLongExtra("artistid", -1);
            genreId = intent.getLongExtra("genreid", -1);
        }

        super.onCreate(savedInstanceState);

        if (intent.getBooleanExtra("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.edit_tags);

        setTitle(getString(R.string.tageditor_title));
        TextView t = (TextView) findViewById(R.id.editinfo);
        // Single mode names the file's path in the header; a group gets a generic message.
        if (trackId != -1) {
        	t.setText(String.format(getString(R.string.tageditor_single), trackPath));
        } else if (trackIds != null) {
        	t.setText(getString(R.string.tageditor_multiple));
        }

        titleField = (EditText) findViewById(R.id.tracktitle);
        albumField = (EditText) findViewById(R.id.trackalbum);
        artistField = (EditText) findViewById(R.id.trackartist);
        albumArtistField = (EditText) findViewById(R.id.trackalbumartist);
        genreField = (AutoCompleteTextView) findViewById(R.id.trackgenre);
        // The genre box suggests jaudiotagger's genre names in alphabetical order but still
        // accepts any typed text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.edit_dropdown_item, GenreTypes.getInstanceOf().getAlphabeticalValueList());
        genreField.setAdapter(adapter);
        yearField = (EditText) findViewById(R.id.trackyear);
        trackNumField = (EditText) findViewById(R.id.tracknum);
        commentField = (EditText) findViewById(R.id.trackcomment);
        lyricsField = (EditText) findViewById(R.id.tracklyrics);
        albumCheck = (CheckBox) findViewById(R.id.trackalbum_check);
        artistCheck = (CheckBox) findViewById(R.id.trackartist_check);
        albumArtistCheck = (CheckBox) findViewById(R.id.trackalbumartist_check);
        genreCheck = (CheckBox) findViewById(R.id.trackgenre_check);
        yearCheck = (CheckBox) findViewById(R.id.trackyear_check);
        trackNumCheck = (CheckBox) findViewById(R.id.tracknum_check);
        commentCheck = (CheckBox) findViewById(R.id.trackcomment_check);

        // Keeps the soft keyboard hidden when the editor opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A retained session exists only after a configuration change. The loaded AudioFile is
        // reused, and the first pending callback or saver found, checked in this order, is
        // re-pointed at this instance instead of starting a new task.
        EditSession session = (EditSession) getLastNonConfigurationInstance();
        if (session != null) {
            audioFile = session.audioFile;
            populateFields();
            if (session.tagLoadCallback != null) {
            	tagLoadCallback = session.tagLoadCallback;
            	tagLoadCallback.setActivity(this);
            } else if (session.metadataCallback != null) {
            	metadataCallback = session.metadataCallback;
            	metadataCallback.setActivity(this);
            } else if (session.saveProgress != null) {
            	saveProgress = session.saveProgress;
                saveProgress.setActivity(this);
                // Rebuilds the progress dialog, which onDestroy dismissed, from the saver's
                // current phase and percent.
                showProgress(saveProgress.getState(), saveProgress.getLimit());
            }
        } else {
        	// Fresh start: the form first shows intent values, then the background read overwrites
        	// them when its callback fires.
        	populateFields();
        	if (trackId != -1) {
        		tagLoadCallback = new TagLoadCallback(this);
        		new ReadTagFileTask(this, trackPath, tagLoadCallback).execute();
        	} else if (trackIds != null) {
        		metadataCallback = new MetadataCallback(this);
        		new TrackGetCommonTagTask(this, trackIds, metadataCallback).execute();
        	}
        }

        // Posting to the root view runs the artwork load on the UI thread after onCreate returns,
        // once the view is attached.
        rootView = findViewById(R.id.root);
        rootView.post(new ArtworkRunnable(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	Resources r = getResources();

		// Dialog 0 is the load-error alert that TagLoadCallback shows when reading the file yields
		// nothing. It cannot be cancelled, so its button, which closes the editor, is the only way
		// out.
		switch (id) {
        case 0:
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
            alertbBuilder.setMessage(String.format(r.getString(R.string.edittrack_error), trackPath))
                 .setTitle(r.getString(R.string.edittrack_error_title))
                 .setCancelable(false)
                 .setPositiveButton(r.getString(R.string.edittrack_error_ack), new ErrorDismissListener(this));
            dialog = alertbBuilder.create();
            break;
		}
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Detaching lets background tasks finish without touching this destroyed instance; a
        // successor re-attaches them through EditSession.
        if (saveProgress != null) {
            saveProgress.setActivity(null);
        }
        if (tagLoadCallback != null) {
        	tagLoadCallback.setActivity(null);
        }
        if (metadataCallback != null) {
        	metadataCallback.setActivity(null);
        }

        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the tag object and pending callbacks travel to the next instance; the form text is
        // rebuilt from audioFile by populateFields.
        return new EditSession(this, audioFile, tagLoadCallback, metadataCallback, saveProgress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only which tracks are being edited is saved here, and the values are reloaded after a
        // restore.
        outState.putString("trackpath", trackPath);
        outState.putLong("trackid", trackId);
        outState.putLongArray("trackids", trackIds);

        super.onSaveInstanceState(outState);
    }

    public void tagEditorCancel(View v) {
        hideKeyboard();
        finish();
    }

    public void tagEditorSave(View v) {
        hideKeyboard();
        // Single mode needs a loaded tag. Before ReadTagFileTask delivers one, audioFile is null,
        // and with trackIds also null the save ends as a failure.
        if (audioFile != null) {
        	String t = titleField.getText().toString();
        	String al = albumField.getText().toString();
        	String ar = artistField.getText().toString();
        	String aa = albumArtistField.getText().toString();
        	String g = genreField.getText().toString();
        	String y = yearField.getText().toString();
        	String n = trackNumField.getText().toString();
        	String c = commentField.getText().toString();
        	String l = lyricsField.getText().toString();
        	
            // When every edited field equals its loaded value, the editor closes with success and
            // 0 as the change count, and nothing is written.
            if (titleValue.equals(t) && albumValue.equals(al) && artistValue.equals(ar) && albumArtistValue.equals(aa) &&
                    genreValue.equals(g) && track.equals(n) && year.equals(y) && comment.equals(c) && lyrics.equals(l)) {
            	finish(true, 0);
            } else {
            	// The progress argument -1 is unused here because trackPath is set in single mode,
            	// so the plain saving message shows.
            	showProgress(0, -1);
                TagMediaScanner callback = new TagMediaScanner(this, trackPath);
                // Stored before the task starts, so ResultHandler and a configuration change can
                // reach it.
                saveProgress = callback;
                new TrackCommitTagTask(this, audioFile, trackId, titleValue, t, albumValue, al, artistValue, ar, 
                		albumArtistValue, aa, genreValue, g, year, y, track, n, comment, c, lyrics, l, callback).execute();
            }
        } else if (trackIds != null) {
        	// Unchecked fields are passed on as null; if all seven are null, nothing is written.
        	String al = null;
        	if (albumCheck.isChecked()) {
        		al = albumField.getText().toString();
        	}
        	String ar = null;
        	if (artistCheck.isChecked()) {
        		ar = artistField.getText().toString();
        	}
        	String aa = null;
        	if (albumArtistCheck.isChecked()) {
        		aa = albumArtistField.getText().toString();
        	}
        	String g = null;
        	if (genreCheck.isChecked()) {
        		g = genreField.getText().toString();
        	}
        	String y = null;
        	if (yearCheck.isChecked()) {
        		y = yearField.getText().toString();
        	}
        	String n = null;
        	if (trackNumCheck.isChecked()) {
        		n = trackNumField.getText().toString();
        	}
        	String c = null;
        	if (commentCheck.isChecked()) {
        		c = commentField.getText().toString();
        	}
        	
        	if (al == null && ar == null && aa == null && g == null && y == null && n == null && c == null) {
        		// Nothing to save
        		finish(true, 0);
        	} else {
        		// A group save starts its dialog at "0%".
        		showProgress(0, 0);
                MultiTrackSaver callback = new MultiTrackSaver(this, trackIds);
                saveProgress = callback;
                new GroupCommitTagTask(this, trackIds, al, ar, aa, g, y, n, c, callback).execute();
        	}
        } else {
        	// With neither a loaded file nor a track group, the editor closes reporting failure.
        	finish(false);
        }
    }
}
