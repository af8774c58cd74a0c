/*
 * Feeds the artist art picker's grid: getView binds each cell and, on first display, starts an
 * AlbumArtDownloadTask. Its ArtistArtCallback carries the position and the currentToken value at
 * that moment. updateItem pushes a finished bitmap into a visible cell by matching the position
 * tag that getView stores on each view. setItems resets all per-position arrays, so items,
 * bitmaps, loading and files stay the same length. Thumbnails that are not yet loaded show a
 * progress circle until a bitmap arrives.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtDownloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.io.File;
import java.util.List;

/**
 * Grid of candidate artist pictures. Each thumbnail is downloaded when its cell is first shown;
 * the downloaded file, bitmap and loading flag are kept per position.
 */
public final class ArtistArtAdapter extends BaseAdapter {
    /**
     * Swapped through setActivity when the adapter outlives a configuration change, so updateItem
     * always looks up the current grid.
     */
    ArtistArtPickerActivity activity;
    List items;
    File[] files;
    Bitmap[] bitmaps;
    /**
     * True from the moment a download starts for a position, so rebinding a cell while its
     * thumbnail is in flight starts no second download.
     */
    boolean[] loading;
    /**
     * Decoded once here and kept for cells whose thumbnail cannot be loaded.
     */
    Bitmap placeholder;
    /**
     * Bumped by setItems so that downloads started for an older list are recognised as stale.
     */
    int currentToken;
    boolean retaining;
    private Context context;
    private int itemSize;
    private int thumbSize;
    private StringBuilder caption;

    public ArtistArtAdapter(Context context, ArtistArtPickerActivity activity) {
        this.activity = activity;
        this.context = context;
        // thumbSize is both the requested download size and the caption width; itemSize is the
        // square size of the whole cell.
        thumbSize = ArtworkHelper2.getPickGridItemSize(context);
        itemSize = ArtworkHelper2.getGridColumnWidth(context);
        Resources res = context.getResources();
        placeholder = BitmapFactory.decodeResource(res, R.drawable.pickart_failed);
        caption = new StringBuilder();
    }

    // Shows the loaded bitmap in the grid cell of the given position, if it is on screen
    static void updateItem(ArtistArtAdapter adapter, int position, Bitmap bitmap) {
        // Does nothing once the activity or its grid is gone, or when no visible cell carries the
        // position; a cell scrolled back into view later gets its bitmap from getView instead.
        if (adapter.activity != null && adapter.activity.artGrid != null) {
            GridView grid = adapter.activity.artGrid;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View child = grid.getChildAt(i);
                // The tag is the Integer stored by getView, so it is unboxed and compared by
                // value, and only cells currently attached to the grid are searched.
                if (position == (Integer) child.getTag()) {
                    child.findViewById(R.id.progress_circle).setVisibility(View.GONE);
                    ImageView icon = (ImageView) child.findViewById(R.id.icon);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageBitmap(bitmap);
                    return;
                }
            }
        }
    }

    public final void setActivity(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setItems(List items) {
        this.items = items;
        // A null list gives zero-length arrays, which matches getCount returning 0.
        int count = items != null ? items.size() : 0;
        bitmaps = new Bitmap[count];
        loading = new boolean[count];
        // The previous list's downloaded files are removed before the array is replaced.
        ArtistArtPickerActivity.deleteFiles(files);
        files = new File[count];
        // Downloads started before this call still carry the old token value, so their results can
        // be told apart from those for the new list.
        currentToken++;
        notifyDataSetChanged();
    }

    /**
     * Called while the adapter is handed to the next activity instance: downloads still running
     * keep their results for it.
     */
    public final void retain() {
        retaining = true;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // With no items there is nothing to bind; getCount is 0 then, so the grid should not ask.
        if (items == null) {
            return null;
        }
        // Sizing and the click listener are set only on newly inflated views; recycled views keep
        // them.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.art_picker_grid_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            view.setOnClickListener(new ArtistArtClickListener(this));
            ((TextView) view.findViewById(R.id.line1)).setWidth(thumbSize);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.line1);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_circle);
        // The position tag is what updateItem and the click listener use to find this cell's item,
        // so it is reset on every bind of a recycled view.
        view.setTag(position);
        ArtworkImage image = (ArtworkImage) items.get(position);
        // The shared builder is cleared and refilled, giving captions such as "300 x 300" from the
        // image's width and height.
        caption.delete(0, caption.length());
        caption.append(image.getWidth()).append(" x ").append(image.getHeight());
        name.setText(caption.toString());
        Bitmap bitmap = bitmaps[position];
        if (bitmap != null) {
            progress.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            icon.setImageBitmap(bitmap);
        } else {
            progress.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            // Only the first bind of a position starts a download; later binds just show the
            // progress circle until a bitmap arrives.
            if (!loading[position]) {
                loading[position] = true;
                try {
                    new AlbumArtDownloadTask(image.getUrl(), image.getWidth(), image.getHeight(), thumbSize,
                            thumbSize, true, new ArtistArtCallback(this, position, currentToken)).execute();
                } catch (Exception e) {
                    Log.e("ArtistArtPickerActivity", "Failed to trigger async task: ", e);
                    // The flag is cleared when the task cannot be started, so the next bind of
                    // this position tries again.
                    loading[position] = false;
                }
            }
        }
        return view;
    }
}
