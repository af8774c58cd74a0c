/*
 * The dialog opens on the saved folder, or on the external storage root when none is saved, and
 * asks the media store asynchronously for every song whose path lies under that folder. The
 * adapter's query handler returns the result, and setFolderCursor wraps it in a FolderListCursor
 * for the current folder and shows the path. The checkbox and item click listeners are handed this
 * preference, whose package-visible fields they can reach. OK saves the folder and the activation
 * flag to the settings, and every close drops the cursor.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.preference.DialogPreference;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;

import java.io.File;

/**
 * Chooses the music folder: a folder browser over the songs of the media library, and a checkbox
 * that restricts the library to the chosen folder. Stored as "music_folder" and
 * "music_folder_activation".
 */
public class MusicFolderPreference extends DialogPreference {
    boolean checkboxChecked;
    ListView listView;
    Cursor folderCursor;
    File currentFolder;
    MusicFolderCursorAdapter adapter;
    private TextView pathText;
    private final PlayerProSettings settings;

    public MusicFolderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.settings = PlayerProSettings.createImmediate(context);
        setDialogLayoutResource(R.layout.music_folder);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        String folder = this.settings.getMusicFolder();
        this.currentFolder = folder != null ? new File(folder) : Environment.getExternalStorageDirectory();
        this.checkboxChecked = this.settings.isMusicFolderActivated();
        this.pathText = (TextView) view.findViewById(R.id.music_folder_path);
        this.listView = (ListView) view.findViewById(R.id.music_folder_list);
        // The folder list is enabled only while the restriction checkbox is ticked.
        this.listView.setEnabled(this.checkboxChecked);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.music_folder_checkbox);
        checkBox.setChecked(this.checkboxChecked);
        checkBox.setOnCheckedChangeListener(new MusicFolderCheckedListener(this));
        // There is no cursor until the query returns, so the adapter starts out empty.
        this.folderCursor = null;
        this.adapter = new MusicFolderCursorAdapter(getContext(), this, null,
                new String[] { FolderListCursor.FILE_NAME }, new int[] { R.id.line1 });
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MusicFolderItemClickListener(this));
        queryFolder(this.adapter.getQueryHandler(), this.currentFolder);
    }

    /** Queries the songs below the folder; the handler hands the result to setFolderCursor. */
    void queryFolder(AsyncQueryHandler handler, File folder) {
        String path = folder.getPath();
        // The trailing separator stops a folder from matching its namesakes: "/sdcard/Music"
        // becomes "/sdcard/Music/%", which does not match "/sdcard/Music2/a.mp3".
        String prefix = path.endsWith(File.separator) ? path : path + File.separator;
        // Results are sorted by path, and the cursor carries only the id and file path columns.
        handler.startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA },
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { prefix + "%" },
                MediaStore.Audio.Media.DATA);
    }

    /** Lists the subfolders and songs directly inside the current folder. */
    void setFolderCursor(Cursor songCursor) {
        this.adapter.changeCursor(new FolderListCursor(songCursor, this.currentFolder));
        this.pathText.setText(this.currentFolder.getPath());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // currentFolder is set in onBindDialogView, so it is null only if the dialog view was
        // never bound.
        if (positiveResult && this.currentFolder != null) {
            this.settings.setMusicFolder(this.currentFolder.getPath());
            this.settings.setMusicFolderActivation(this.checkboxChecked);
        }
        if (this.adapter != null) {
            // changeCursor(null) closes the old cursor, so every close releases the query result.
            this.adapter.changeCursor(null);
        }
    }
}
