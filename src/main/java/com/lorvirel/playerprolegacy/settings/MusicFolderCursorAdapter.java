/*
 * Shows the rows of a folder listing cursor in the music folder picker, giving folders and the
 * ".." row a folder icon. It owns the query handler whose results reach the preference's
 * setFolderCursor. When a cursor is swapped in, the preference's folderCursor and the column
 * indexes are kept in step with it.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ViewHolder;

/* package */
final class MusicFolderCursorAdapter extends SimpleCursorAdapter {

    /**
     * Created with this adapter, so completed folder queries are routed back through it to the
     * preference.
     */
    private AsyncQueryHandler queryHandler;

    /**
     * The preference whose folderCursor this adapter updates and which receives query results.
     */
    MusicFolderPreference preference;

    /**
     * Column indexes are looked up when a cursor is swapped in; bindView relies on them being
     * current.
     */
    private int fileNameColumn;

    private int fileTypeColumn;

    private final Drawable folderIcon;

    /**
     * Constructor of <code>MusicFolderCursorAdapter</code>.
     */
    public MusicFolderCursorAdapter(Context context, MusicFolderPreference parent, Cursor cursor, String[] from,
            int[] to) {

        super(context, R.layout.music_folder_selector_list_item, cursor, from, to);
        // Passing this adapter lets the handler reach preference.setFolderCursor when a query
        // completes.
        this.queryHandler = new MusicFolderQueryHandler(this, context.getContentResolver());
        this.preference = parent;
        Resources r = context.getResources();
        this.folderIcon = r.getDrawable(R.drawable.list_folder_pref);
    }

    /**
     * @return The AsyncQueryHandler instance for this adapter.
     */
    public final AsyncQueryHandler getQueryHandler() {
        return this.queryHandler;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The tag is the ViewHolder set in newView, so every bound view must come from newView.
        ViewHolder vh = (ViewHolder)view.getTag();

        String fileName;
        fileName = cursor.getString(this.fileNameColumn);
        vh.titleText.setText(fileName);

        String fileType;
        fileType = cursor.getString(this.fileTypeColumn);
        // The parent row and subfolders both get the folder icon; audio files hide it.
        if ("PARENT_FOLDER".equals(fileType)) {
            vh.playIcon.setVisibility(View.VISIBLE);
            vh.playIcon.setImageDrawable(this.folderIcon);
        } else if ("FOLDER".equals(fileType)) {
            vh.playIcon.setVisibility(View.VISIBLE);
            vh.playIcon.setImageDrawable(this.folderIcon);
        } else {
            vh.playIcon.setVisibility(View.GONE);
            // Recycled views can carry a folder icon from an earlier row, so it is cleared as well
            // as hidden.
            vh.playIcon.setImageDrawable(null);
        }
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Passing the cursor already in use does nothing, so it is not swapped or closed again.
        if (cursor != this.preference.folderCursor) {
            this.preference.folderCursor = cursor;
            // For a null cursor the previous column indexes stay, and the list is cleared.
            if (cursor != null) {
                this.fileNameColumn = cursor.getColumnIndexOrThrow(FolderListCursor.FILE_NAME);
                this.fileTypeColumn = cursor.getColumnIndexOrThrow(FolderListCursor.FILE_TYPE);
            }
            // The preference's reference is updated before the swap, and the superclass closes the
            // previous cursor.
            super.changeCursor(cursor);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        ViewHolder vh = new ViewHolder();
        vh.titleText = (TextView)v.findViewById(R.id.line1);
        vh.playIcon = (ImageView)v.findViewById(R.id.icon);
        // CENTER shows the icon at its own size without scaling it.
        vh.playIcon.setScaleType(ImageView.ScaleType.CENTER);
        v.setTag(vh);
        return v;
    }
}
