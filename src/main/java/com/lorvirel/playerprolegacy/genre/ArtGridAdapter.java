/*
 * Feeds a GridView of candidate artwork images, each an ArtworkImageMap, for
 * GenreArtPickerActivity. getView picks one image size per item, shows its pixel dimensions and,
 * the first time a position is bound, starts an AlbumArtDownloadTask whose ArtLoadCallback carries
 * that position and the current generation. showArt is given a position and a bitmap and fades the
 * bitmap into whichever visible cell carries that position in its tag. setItems resizes the
 * per-position arrays to the new item count and bumps generation. Both click handling and showArt
 * find a cell's position through that tag.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.io.File;
import java.util.List;

public final class ArtGridAdapter extends BaseAdapter {
    private Context context;
    GenreArtPickerActivity activity;
    /**
     * Raw list whose elements are ArtworkImageMap; getItem and getView cast them.
     */
    List items;
    /**
     * Loaded bitmap per position, null until loaded; while null, getView shows the progress circle
     * instead of the icon.
     */
    Bitmap[] bitmaps;
    /**
     * Per-position flag so each position starts at most one download; it is cleared again if
     * starting the task throws.
     */
    boolean[] requested;
    
    /**
     * Incremented by every setItems and handed to each ArtLoadCallback, so a callback records
     * which item list it was started for.
     */
    int generation;
    /**
     * The pickart_failed drawable scaled to an artWidth by artWidth square.
     */
    Bitmap placeholder;

    /**
     * Side length the downloads are decoded to, and the width of the size label.
     */
    private int artWidth;
    /**
     * Width and height given to every grid cell.
     */
    private int artSize;
    /**
     * Builder reused for every cell's "W x H" label; getView clears it before each use.
     */
    private StringBuilder sizeText;
    int animTime;
    boolean retaining;
    
    /**
     * One entry per position; ArtItemClickListener saves an item only when its entry is non-null.
     */
    File files[];
    
    public ArtGridAdapter(Context context, GenreArtPickerActivity activity) {
        this.context = context;
        this.activity = activity;
        artWidth = ArtworkHelper2.getPickGridItemSize(context);
        artSize = ArtworkHelper2.getGridColumnWidth(context);
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.pickart_failed);
        // createScaledBitmap can return the source itself when no scaling is needed, so the
        // decoded resource is recycled only when a separate copy was made.
        placeholder = Bitmap.createScaledBitmap(bitmap, artWidth, artWidth, true);
        if (placeholder != bitmap) {
            bitmap.recycle();
        }
        // System medium animation duration, used for both the progress fade-out and the icon
        // fade-in.
        animTime = res.getInteger(android.R.integer.config_mediumAnimTime);
        retaining = false;
        sizeText = new StringBuilder();
    }

    // Fades the loaded bitmap into the visible grid cell showing the given position.
    void showArt(int position, Bitmap bitmap) {
        // With no activity or no grid the bitmap is simply not shown.
        if (activity != null) {
            GridView grid = activity.artGrid;
            if (grid != null) {
                int childCount = grid.getChildCount();
                // Only on-screen children are searched; each holds the position it was last bound
                // to, so a position scrolled out of view finds no match and nothing is drawn.
                for (int n = 0; n < childCount; n++) {
                    View child = grid.getChildAt(n);
                    if (position == ((Integer) child.getTag()).intValue()) {
                        ProgressBar progressBar = child.findViewById(R.id.progress_circle);
                        // The progress circle fades to alpha 0 and ProgressHideListener sets it
                        // GONE when the fade ends.
                        ViewPropertyAnimator.animate(progressBar).alpha(0.0F).setDuration(animTime)
                                .setListener(new ProgressHideListener(this, progressBar));
                        ImageView icon = child.findViewById(R.id.icon);
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageBitmap(bitmap);
                        // The icon fade passes a null listener, so no end action runs for it.
                        ViewPropertyAnimator.animate(icon).alpha(1.0F).setDuration(animTime).setListener((Animator.AnimatorListener) null);
                        return;
                    }
                }
            }
        }
    }
    
    public final void retain() {
        retaining = true;
    }

    /**
     * showArt uses whatever activity is set here; null makes showArt do nothing.
     */
    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setItems(List items) {
        this.items = items;
        // A null list is treated as empty: zero-length arrays and getCount of 0.
        int count = (items == null) ? 0 : items.size();
        bitmaps = new Bitmap[count];
        requested = new boolean[count];

        // The previous array's files are deleted before the array is replaced.
        GenreArtPickerActivity.deleteFiles(files);
        files = new File[count];

        // Callbacks built with the old value can now be told apart from ones for the new list.
        generation++;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // An out-of-range position throws from List.get.
        return (items != null) ? (ArtworkImageMap) items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Stays null, and is returned as null, when no items are set.
        View view = null;
        
        if (items != null) {
            ImageView icon;
            TextView line1;
            ProgressBar progressBar;
            // A fresh cell is sized to artSize square and given its click listener once; the
            // listener reads the position from the tag at click time, so it stays correct when the
            // view is recycled for another position.
            if (convertView == null) {
                LayoutInflater inflater =
                    (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView =
                    inflater.inflate(
                        R.layout.art_picker_grid_item, parent, false);
                
                ViewGroup.LayoutParams layoutParams =
                    convertView.getLayoutParams();
                layoutParams.width = artSize;
                layoutParams.height = artSize;
                convertView.setOnClickListener(new ArtItemClickListener(this));
                
                icon = convertView.findViewById(R.id.icon);
                line1 = convertView.findViewById(R.id.line1);
                line1.setWidth(artWidth);
                progressBar = convertView.findViewById(R.id.progress_circle);
            } else {
                icon = convertView.findViewById(R.id.icon);
                line1 = convertView.findViewById(R.id.line1);
                progressBar = convertView.findViewById(R.id.progress_circle);
            }
            
            // Must be set on every bind, because showArt and ArtItemClickListener identify the
            // cell's position from this tag.
            convertView.setTag(position);
            
            ArtworkImageMap artImageMap = (ArtworkImageMap)items.get(position);
            // Size preference is MEDIUM, then LARGE, ORIGINAL and SMALL; each map must hold at
            // least one of them, since image is dereferenced below without a null check.
            ArtworkImage image = artImageMap.getImage(ImageSize.MEDIUM);
            if (image == null) {
                image = artImageMap.getImage(ImageSize.LARGE);
                if (image == null) {
                    image = artImageMap.getImage(ImageSize.ORIGINAL);
                    if (image == null) {
                        image = artImageMap.getImage(ImageSize.SMALL);
                    }
                }
            }
            
            // For an image of 300 by 200 the label reads "300 x 200".
            sizeText.delete(0, sizeText.length());
            sizeText.append(image.getWidth());
            sizeText.append(" x ");
            sizeText.append(image.getHeight());
            line1.setText(sizeText.toString());
            
            // Not loaded yet: the progress circle is shown and the icon hidden at alpha 0, ready
            // for showArt to fade it in.
            if (bitmaps[position] == null) {
                ViewHelper.setAlpha(progressBar, 1.0f);
                progressBar.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(icon, 0.0f);
                icon.setVisibility(View.GONE);
                
                // The first bind of a position requests the image decoded to an artWidth square.
                if (!requested[position]) {
                    requested[position] = true;
                    try {
                        AlbumArtDownloadTask task =
                            new AlbumArtDownloadTask(
                                image.getUrl(),
                                image.getWidth(),
                                image.getHeight(),
                                artWidth,
                                artWidth,
                                true,
                                new ArtLoadCallback(this, position, generation));
                        task.execute();
                    } catch (Exception e) {
                        // Clearing the flag lets a later getView for this position try again.
                        requested[position] = false;
                    }
                }
            } else {
                // Already loaded: the icon is shown at full alpha with no animation.
                progressBar.setVisibility(View.GONE);
                
                ViewHelper.setAlpha(icon, 1.0f);
                icon.setVisibility(View.VISIBLE);
                icon.setImageBitmap(bitmaps[position]);
            }
            
            view = convertView;
        }
        
        return view;
    }
}
