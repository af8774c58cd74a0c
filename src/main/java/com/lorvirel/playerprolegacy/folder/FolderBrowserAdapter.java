/*
 * Binds rows of a folder-listing cursor to list item views. newView builds each row from the skin
 * and caches its child views in a ViewHolder tag, and bindView fills them for each row according
 * to the row's FILE_TYPE value. Filtering goes through runQueryOnBackgroundThread, which asks the
 * activity for a folder query and wraps the result in a FolderCursor. changeCursor stores the new
 * cursor on the activity and refreshes the cached column indexes, which bindView reads without
 * looking them up again. Album folders whose art is missing can start a fetch through the
 * activity's art fetcher.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.BitmapResult;
import com.lorvirel.playerprolegacy.skin.ExpandableListItemViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Adapter for creating Views from file listings in the Folder browser.
 */
final class FolderBrowserAdapter extends SimpleCursorAdapter
        implements SectionIndexer
{

    /**
     * Column indexes are filled by cacheColumnIndexes, and they keep their old values when it is
     * given a null cursor.
     */
    private int fileNameColumn;
    private int dataColumn;
    private int artistColumn;
    private int durationColumn;
    private int trackCountColumn;
    private int fileTypeColumn;
    private int albumIdColumn;
    /**
     * Reused across bindView calls to build the track-count label without a new builder for each
     * row.
     */
    private final StringBuilder textBuilder = new StringBuilder();
    private final Object[] formatArgs = new Object[1];
    /* package */String lastQuery = null;
    private boolean queryActive = false;

    FolderBrowserActivity activity;
    private AsyncQueryHandler queryHandler;
    private final SkinHelper listTheme;
    private final Resources resources;

    private final Drawable defaultIcon;
    private final Drawable folderIcon;
    private final int artSize;
    private final ExpandableListItemViewIds viewIds;
    private final Drawable playingIcon;
    private final Drawable unknownAlbumIcon;
    private final Drawable artFrame;
    private String unknownArtistName;

    public FolderBrowserAdapter(Context context, SkinHelper skinHelper,
            FolderBrowserActivity currentActivity, Cursor cursor, String[] from, int[] to)
    {

        super(context, R.layout.track_list_item_default, cursor, from, to);
        activity = currentActivity;
        queryHandler = new FolderQueryHandler(this, context.getContentResolver());

        listTheme = skinHelper;
        resources = context.getResources();
        defaultIcon = listTheme.getFolderIcon();
        defaultIcon.setFilterBitmap(false);
        defaultIcon.setDither(false);
        folderIcon = listTheme.getFolderMusicIcon();
        folderIcon.setFilterBitmap(false);
        folderIcon.setDither(false);

        // Pixel size requested for per-file artwork in audio rows.
        artSize = resources.getDimensionPixelSize(R.dimen.default_list_dimen);

        viewIds = listTheme.getListItemViews();
        playingIcon = listTheme.getPlayingListIcon();
        unknownAlbumIcon = listTheme.getFolderSongIcon();
        unknownAlbumIcon.setFilterBitmap(false);
        unknownAlbumIcon.setDither(false);
        artFrame = listTheme.getUnknownListArtBg();
        artFrame.setFilterBitmap(false);
        artFrame.setDither(false);

        // Get labels
        unknownArtistName = resources.getString(R.string.unknown_artist_name);

        cacheColumnIndexes(cursor);
    }

    private void cacheColumnIndexes(Cursor cursor)
    {
        // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, so every
        // cursor given to the adapter must carry all seven columns.
        if (cursor != null)
        {
            dataColumn = cursor.getColumnIndexOrThrow("_data");
            fileNameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            durationColumn = cursor.getColumnIndexOrThrow("duration");
            trackCountColumn = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
            fileTypeColumn = cursor.getColumnIndexOrThrow("FILE_TYPE");
            albumIdColumn = cursor.getColumnIndexOrThrow("album_id");
        }
    }

    public final AsyncQueryHandler getQueryHandler()
    {
        return queryHandler;
    }

    public final void setActivity(FolderBrowserActivity currentActivity)
    {
        activity = currentActivity;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        // The holder was attached by newView, so a recycled row already has its child views
        // located.
        ViewHolder holder = (ViewHolder) view.getTag();

        // update the data for the text labels
        String name = cursor.getString(fileNameColumn);
        holder.titleText.setText(name);

        String fileType = cursor.getString(fileTypeColumn);

        // Blank the album ID.
        holder.albumId = -1;
        holder.hasArt = false;
        if (!"PARENT_FOLDER".equals(fileType))
        {
            // Integer division by 1000 means any stored value below 1000 gives 0, which leaves the
            // duration label empty.
            long duration = cursor.getLong(durationColumn) / 1000;
            if (duration == 0)
            {
                holder.durationText.setText("");
            }
            else
            {
                holder.durationText.setText(MusicUtils.makeTimeString(context, duration));
            }
        }
        if ("AUDIO_FILE".equals(fileType))
        {
            String artist = cursor.getString(artistColumn);
            if (MusicUtils.isUnknown(artist))
            {
                holder.artistText.setText(unknownArtistName);
            }
            else
            {
                holder.artistText.setText(artist);
            }
            // Use the file's artwork if there is any, the default song icon otherwise.
            long album_id = cursor.getLong(albumIdColumn);
            String albumArtPath = cursor.getString(dataColumn);
            // The _data path loads artwork from the file at artSize by artSize, together with the
            // row's album ID. A null drawable falls back to the unknown-album song icon.
            Drawable albumArt = ArtworkCache.getDrawableFromFile(context, albumArtPath,
                    Long.valueOf(album_id), artSize, artSize).drawable;
            if (albumArt != null)
            {
                holder.playIcon.setImageDrawable(albumArt);
            }
            else
            {
                holder.playIcon.setImageDrawable(unknownAlbumIcon);
            }
            // If the item is currently being played, set the icon.
            String currentlyPlayingFile = MusicUtils.getCurrentTrackPath();
            String playingPath = cursor.getString(dataColumn);
            // Audio rows that are playing return here so the playing icon stays. Other audio rows
            // fall through to the end, which clears the indicator.
            if (playingPath.equals(currentlyPlayingFile))
            {
                holder.albumArt.setImageDrawable(playingIcon);
                return;
            }
        }
        else if (!"PARENT_FOLDER".equals(fileType))
        {
            int trackCount = cursor.getInt(trackCountColumn);
            textBuilder.delete(0, textBuilder.length());
            formatArgs[0] = trackCount;
            textBuilder.append(resources.getQuantityString(R.plurals.Nsongs, trackCount, formatArgs));
            holder.artistText.setText(textBuilder.toString());
            // If the item is currently being played, set the icon.
            String currentlyPlayingFile = MusicUtils.getCurrentTrackPath();
            // The trailing slash keeps sibling folders from matching. For folder /music/a, a
            // current track /music/ab/x.mp3 does not start with /music/a/, so that row gets no
            // playing icon.
            String folderPath = cursor.getString(dataColumn) + "/";
            if (currentlyPlayingFile != null
                    && currentlyPlayingFile.startsWith(folderPath))
            {
                holder.albumArt.setImageDrawable(playingIcon);
            }
            else
            {
                holder.albumArt.setImageDrawable(null);
            }
            if ("COMPIL_FOLDER".equals(fileType))
            {
                holder.playIcon.setImageDrawable(folderIcon);
            }
            else if ("ALBUM_FOLDER".equals(fileType))
            {
                // Get the album art.
                long albId = cursor.getLong(albumIdColumn);
                holder.albumId = albId; // save the album ID in the holder
                // Loaded at the activity's album art size, not at artSize.
                BitmapResult result = ArtworkCache.getArtistHolder(context,
                        Long.valueOf(albId), activity.albumArtSize, activity.albumArtSize);
                Bitmap albumBitmap = result.bitmap;
                if (albumBitmap == null)
                {
                    // A fetch is dispatched only when the result is flagged fromCache. Either way
                    // the row shows the default album art for now.
                    if (result.fromCache)
                    {
                        // The art is missing. Request it.
                        Intent intent = new Intent();
                        intent.setAction("ALBUM_ART_UPDATE");
                        intent.putExtra("albumid", albId);
                        intent.putExtra("internet", activity.internetAllowed);

                        activity.artFetcher.dispatch(activity, intent);
                    }
                    holder.playIcon.setImageDrawable(activity.defaultAlbumArt);
                }
                else
                {
                    holder.hasArt = true;
                    // The scaled bitmap is centred and stacked between the activity's background
                    // and overlay drawables. Layer 1, the art itself, is inset from the left by
                    // artInset.
                    Bitmap outbmp = FolderBrowserActivity.scaleAlbumArt(activity, albumBitmap);
                    Drawable artDrawable = new BitmapDrawable(resources, outbmp);
                    ((BitmapDrawable) artDrawable).setGravity(Gravity.CENTER);
                    Drawable[] layers = new Drawable[] {
                            activity.artBackground,
                            artDrawable,
                            activity.artOverlay
                    };
                    LayerDrawable artworkDrawable = new LayerDrawable(layers);
                    artworkDrawable.setLayerInset(1, activity.artInset, 0, 0, 0);
                    holder.playIcon.setImageDrawable(artworkDrawable);
                }
            }
            else if ("FOLDER".equals(fileType))
            {
                holder.playIcon.setImageDrawable(folderIcon);
            }
            else if ("UNKNOWN_ALBUM_FOLDER".equals(fileType))
            {
                holder.playIcon.setImageDrawable(activity.defaultAlbumArt);
            }
            else
            {
                holder.playIcon.setImageDrawable(defaultIcon);
            }
            // Folder rows have already set their play indicator, so they skip the clearing at the
            // end.
            return;
        }
        else
        {
            // PARENT_FOLDER rows show only their name, with a blank duration, a blank second line
            // and the default icon.
            holder.durationText.setText("");
            holder.playIcon.setImageDrawable(defaultIcon);
            holder.artistText.setText("");
        }
        holder.albumArt.setImageDrawable(null);
    }

    @Override
    public final void changeCursor(Cursor cursor)
    {
        // A cursor that arrives after the activity has started finishing is closed and then
        // handled as null.
        if (activity.isFinishing() && cursor != null)
        {
            cursor.close();
            cursor = null;
        }
        // The cursor is swapped only when it differs from the activity's folderCursor. Column
        // indexes are cached before super.changeCursor so that the following binds read the new
        // cursor's layout; the superclass closes the old cursor.
        if (cursor != activity.folderCursor)
        {
            activity.folderCursor = cursor;
            cacheColumnIndexes(cursor);
            super.changeCursor(cursor);
        }
    }

    @Override
    public final int getPositionForSection(int section)
    {
        // The index has a single blank section, and every position and section maps to 0.
        return 0;
    }

    @Override
    public final int getSectionForPosition(int pos)
    {
        return 0;
    }

    @Override
    public final Object[] getSections()
    {
        return new String[] {
                " "
        };
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = listTheme.createTrackListItem(parent);

        /*
         * Set up the view holder with the required fields
         */
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(viewIds.firstLineId);
        holder.artistText = (TextView) view.findViewById(viewIds.secondLineId);
        holder.durationText = (TextView) view.findViewById(viewIds.durationId);
        holder.albumArt = (ImageView) view.findViewById(viewIds.playIndicatorId);
        holder.playIcon = (ImageView) view.findViewById(viewIds.iconId);

        // Make the icon the correct size
        ViewGroup.LayoutParams lp = holder.playIcon.getLayoutParams();
        // The icon is sized to the art frame drawable's intrinsic size, and the frame is also set
        // as its background, so every row's icon sits in the same frame.
        lp.width = artFrame.getIntrinsicWidth();
        lp.height = artFrame.getIntrinsicHeight();
        holder.playIcon.setBackgroundDrawable(artFrame);

        holder.playIcon.setPadding(0, 0, 1, 0);
        view.setTag(holder);

        return view;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        String s = constraint.toString();
        // An empty constraint becomes null, so "" and no filter compare equal against lastQuery.
        if ("".equals(s))
        {
            s = null;
        }
        // Once a query has run, the same filter returns the current cursor without a new query.
        // For example, two calls with "" both see null, and the second simply returns getCursor().
        if (queryActive && (s == null && lastQuery == null || s != null && s.equals(lastQuery)))
        {
            return getCursor();
        }
        else
        {
            lastQuery = s;
            queryActive = true;
            // Queries the activity's currentPath. A non-null result is wrapped in a FolderCursor
            // with the activity's display mode and flags; a null result is returned as is.
            Cursor cursor = activity.queryFolder(null, activity.currentPath, s);
            if (cursor != null)
            {
                return new FolderCursor(cursor, activity.currentPath, activity.displayMode,
                        activity.displayFlags);
            }
            return cursor;
        }
    }
}
