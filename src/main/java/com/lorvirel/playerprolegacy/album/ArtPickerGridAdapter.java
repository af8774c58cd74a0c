/*
 * Shows candidate artwork images in a grid, each captioned with its width and height. The first
 * bind of a cell without a bitmap starts an AlbumArtDownloadTask. Its ArtLoadCallback fills the
 * parallel files, bitmaps and loading arrays at that position and calls showLoadedBitmap to fade
 * the image in. setItems resizes those arrays and bumps a generation counter, so downloads still
 * running for an old list are discarded. Each cell carries its position as the view tag, which
 * both the click listener and showLoadedBitmap rely on.
 */
package com.lorvirel.playerprolegacy.album;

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

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtDownloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.io.File;
import java.util.List;

public final class ArtPickerGridAdapter extends BaseAdapter {

    /**
     * May be null; showLoadedBitmap then does nothing, and ArtLoadCallback treats results as stale
     * unless animateIn is set.
     */
    AlbumArtPickerActivity activity;
    /**
     * Indexed by list position and reallocated by setItems; loading marks positions with a
     * download in flight.
     */
    File[] files;
    Bitmap[] bitmaps;
    boolean[] loading;
    Bitmap failedBitmap;
    boolean animateIn;
    /**
     * Counts setItems calls; each download callback carries the value that was current when its
     * download started.
     */
    int generation;
    int animDuration;
    private Context context;
    private int itemSize;
    private int thumbSize;
    private List items;
    private StringBuilder captionBuilder;

    public ArtPickerGridAdapter(Context context, AlbumArtPickerActivity currentactivity) {
        activity = currentactivity;
        this.context = context;
        thumbSize = ArtworkHelper2.getPickGridItemSize(context);
        itemSize = ArtworkHelper2.getGridColumnWidth(context);

        Resources resources = context.getResources();
        Bitmap decoded = BitmapFactory.decodeResource(resources, R.drawable.pickart_failed);
        // createScaledBitmap can return its source when no scaling is needed, so the decoded
        // bitmap is recycled only when a new one was made.
        failedBitmap = Bitmap.createScaledBitmap(decoded, thumbSize, thumbSize, true);
        if (failedBitmap != decoded)
            decoded.recycle();

        animDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        animateIn = false;

        captionBuilder = new StringBuilder();
    }

    // Fades the loaded bitmap into the grid cell showing the given position
    static void showLoadedBitmap(ArtPickerGridAdapter adapter, int position, Bitmap bitmap) {
        // The cell is found by comparing each visible child's tag with the position; if none
        // matches, nothing is animated and the next getView shows the stored bitmap directly.
        if (adapter.activity != null) {
            GridView grid = adapter.activity.artGrid;
            if (grid != null) {
                int childCount = grid.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grid.getChildAt(i);
                    if (position == (Integer) child.getTag()) {
                        ProgressBar progressBar = (ProgressBar) child.
                                findViewById(R.id.progress_circle);
                        // The progress circle fades out and HideProgressAnimListener sets it GONE
                        // at the end, while the icon fades in from the zero alpha that getView
                        // gave it.
                        ViewPropertyAnimator.animate(progressBar).alpha(0.0F).setDuration(
                                (long) adapter.animDuration).setListener(
                                new HideProgressAnimListener(adapter, progressBar));
                        ImageView imageView = (ImageView) child.findViewById(R.id.icon);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                        ViewPropertyAnimator.animate(imageView).alpha(1.0F).setDuration((long) adapter.animDuration
                        ).setListener((Animator.AnimatorListener) null);
                        return;
                    }
                }
            }
        }
    }

    public final void setActivity(AlbumArtPickerActivity currentactivities) {
        activity = currentactivities;
    }

    public final void setItems(List items) {
        this.items = items;
        int itemCount = 0;
        if (items != null)
            itemCount = items.size();
        bitmaps = new Bitmap[itemCount];
        loading = new boolean[itemCount];
        // Temp files of the previous list are deleted before the arrays are replaced; the files
        // array is still null on the first call.
        AlbumArtPickerActivity.deleteFiles(files);
        files = new File[itemCount];
        // Bumping the generation makes ArtLoadCallback discard results from downloads started for
        // the previous list.
        generation++;
        notifyDataSetChanged();
    }

    public final void setAnimateIn(boolean animateIn) {
        this.animateIn = animateIn;
    }

    @Override
    public final int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public final Object getItem(int index) {
        if (items != null) {
            return (ArtworkImage) items.get(index);
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        // Without items getCount is 0 and this method returns null.
        if (items != null) {
            ProgressBar progress;
            TextView caption;
            ImageView icon;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.art_picker_grid_item, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                // The listener is attached once per inflated view and reads the position from the
                // tag, which is set again on every bind.
                view.setOnClickListener(new ArtItemClickListener(this));

                icon = (ImageView) view.findViewById(R.id.icon);
                caption = (TextView) view.findViewById(R.id.line1);
                caption.setWidth(thumbSize);
                progress = (ProgressBar) view.findViewById(R.id.progress_circle);
            } else {
                icon = (ImageView) view.findViewById(R.id.icon);
                caption = (TextView) view.findViewById(R.id.line1);
                progress = (ProgressBar) view.findViewById(R.id.progress_circle);
            }

            view.setTag(index);
            ArtworkImage item = (ArtworkImage) items.get(index);
            // One builder is reused for every caption, e.g. "640 x 480".
            captionBuilder.delete(0, captionBuilder.length());
            captionBuilder.append(item.getWidth());
            captionBuilder.append(" x ");
            captionBuilder.append(item.getHeight());

            caption.setText(captionBuilder.toString());
            Bitmap bitmap = bitmaps[index];
            // A stored bitmap, including the failed image, is shown at once at full alpha with no
            // animation.
            if (bitmap != null) {
                progress.setVisibility(View.GONE);
                ViewHelper.setAlpha(icon, 1.0F);
                icon.setVisibility(View.VISIBLE);
                icon.setImageBitmap(bitmap);
            } else {
                ViewHelper.setAlpha(progress, 1.0F);
                progress.setVisibility(View.VISIBLE);

                ViewHelper.setAlpha(icon, 0.0F);
                icon.setVisibility(View.GONE);

                // The loading flag stops a second download for a cell rebound while the first is
                // still running; the generation passed along lets the callback detect a list
                // change.
                if (!loading[index]) {
                    loading[index] = true;
                    try {
                        AlbumArtDownloadTask task = new AlbumArtDownloadTask(item.getUrl(),
                                item.getWidth(), item.getHeight(), thumbSize, thumbSize, true,
                                new ArtLoadCallback(this, index, generation));
                        task.execute();
                    } catch (Exception e) {
                        Log.e("AlbumArtPickerActivity", "Failed to trigger async task: ", e);
                        loading[index] = false;
                    }
                }
            }
        } else {
            view = null;
        }
        return view;
    }
}
