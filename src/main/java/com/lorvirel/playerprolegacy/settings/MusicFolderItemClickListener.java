/*
 * Handles taps in the music folder list: ".." moves to the parent folder and a subfolder opens it.
 * The list is then reloaded through the adapter's query handler, while taps on files are ignored.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/* package */
final class MusicFolderItemClickListener implements AdapterView.OnItemClickListener {
    final MusicFolderPreference preference;

    /* package */
    MusicFolderItemClickListener(final MusicFolderPreference parent) {
        this.preference = parent;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        String fileName;
        File f;
        // Assumes the list position equals the cursor row, which holds because the adapter shows
        // the cursor's rows in order.
        this.preference.folderCursor.moveToPosition(position);
        fileName = this.preference.folderCursor.getString(this.preference.folderCursor
                .getColumnIndexOrThrow(FolderListCursor.FILE_NAME));
        if (fileName.equals("..")) {
            // The ".." row only exists when the current folder has a parent, so the parent is not
            // null here.
            f = this.preference.currentFolder.getParentFile();
        } else {
            f = new File(this.preference.currentFolder, fileName);
        }

        // Only directories change the folder; tapping an audio file, or a path that is not a
        // directory on disk, does nothing.
        if (f.isDirectory()) {
            this.preference.currentFolder = f;
            // Scrolls back to the top so the new listing starts at its first row.
            this.preference.listView.setSelectionFromTop(0, 0);
            // The query runs asynchronously; the list changes only once the handler delivers the
            // new cursor.
            this.preference.queryFolder(this.preference.adapter.getQueryHandler(), this.preference.currentFolder);
        }
    }
}
