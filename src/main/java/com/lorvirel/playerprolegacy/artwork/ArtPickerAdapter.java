/*
 * Shows a list of artwork images as a grid of square thumbnails, each captioned with its pixel
 * size or a not-available text. setItems swaps the list, rebuilds a per-position bitmap cache and
 * refreshes the grid; getView then fills each row from that cache, decoding on first sight. Each
 * newly inflated row gets an ArtPickerClickListener that reads the row's position tag and asks the
 * activity to save that file. The decode options and caption builder are single shared objects
 * reused by every getView call.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;

import java.io.File;
import java.util.List;

public final class ArtPickerAdapter extends BaseAdapter {
	private Context context;
	ArtPickerActivity activity;
	List items;
	private BitmapFactory.Options decodeOptions;
	Bitmap[] bitmaps;
	private Bitmap failedBitmap;
	private StringBuilder sizeText;
	private String naText;
	private int textWidth, itemSize;

	public ArtPickerAdapter(Context context, ArtPickerActivity activity) {
		super();
		this.activity = activity;
		this.context = context;
		Resources r = context.getResources();
		failedBitmap = BitmapFactory.decodeResource(r, R.drawable.pickart_failed);
		textWidth = ArtworkHelper2.getPickGridItemSize(context);
		itemSize = ArtworkHelper2.getGridColumnWidth(context);
		sizeText = new StringBuilder();
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
		// four-byte format.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		naText = r.getString(R.string.pickart_na);
	}

	public void setActivity(ArtPickerActivity activity) {
		this.activity = activity;
	}

	public void setItems(List items) {
		this.items = items;
		// The cache array always matches the list's length, so positions index both; a null list
		// gives an empty array and getCount returns 0. Every previously decoded thumbnail is
		// dropped.
		this.bitmaps = new Bitmap[items == null ? 0 : items.size()];
		notifyDataSetChanged();
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View row, ViewGroup parent) {
		ImageView picture;
		TextView name;

		if (items != null) {
			// Only freshly inflated rows are sized to itemSize by itemSize and given a listener
			// and text width; recycled rows keep theirs.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.art_picker_grid_item, parent, false);
				ViewGroup.LayoutParams params = row.getLayoutParams();
				params.width = itemSize;
				params.height = itemSize;
				row.setOnClickListener(new ArtPickerClickListener(this));
				picture = (ImageView)row.findViewById(R.id.icon);
				name = (TextView)row.findViewById(R.id.line1);
				name.setWidth(textWidth);
			}
			else {
				picture = (ImageView)row.findViewById(R.id.icon);
				name = (TextView)row.findViewById(R.id.line1);
			}
			ProgressBar progressBar = (ProgressBar)row.findViewById(R.id.progress_circle);
			progressBar.setVisibility(View.GONE);

			// The click listener reads the position back from the tag
			row.setTag(position);

			ArtworkImage artwork = (ArtworkImage)items.get(position);
			// A cached entry may be failedBitmap, so a failed position is not decoded again until
			// setItems runs.
			Bitmap bmp = bitmaps[position];
			if (bmp != null) {
				picture.setImageBitmap(bmp);
			}
			else {
				byte[] coverBytes;
				Bitmap bitmap = null;
				String localPath = artwork.getLocalPath();
				File localFile = new File(localPath);
				if (localFile.exists()) {
					// For these two source values the stored width and height are trusted, so no
					// bounds pass is needed.
					if (activity.source == 25421 || activity.source == 35421) {
						// The size is already known, so decode straight from the file
						decodeOptions.inJustDecodeBounds = false;
						bitmap = BitmapHelper.decodeScaledFile(localFile, artwork.getWidth(), artwork.getHeight(), textWidth, textWidth, decodeOptions);
					}
					else {
						// Read the bytes first to learn the size
						coverBytes = ArtworkRetriever.getEmbeddedArt(context, localPath);
						// The bounds-only pass fills outWidth and outHeight without allocating
						// pixels, and the size is saved on the artwork for the caption below.
						decodeOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length, decodeOptions);
						artwork.setWidth(decodeOptions.outWidth);
						artwork.setHeight(decodeOptions.outHeight);
						// The options object is shared, so the flag must be reset; left true, the
						// next decode would return no bitmap.
						decodeOptions.inJustDecodeBounds = false;
						bitmap = BitmapHelper.decodeBytesScaled(coverBytes, decodeOptions.outWidth, decodeOptions.outHeight, textWidth, textWidth, decodeOptions);
					}
				}

				// If we still don't have anything, just show a failure image
				if (bitmap == null) {
					bitmap = failedBitmap;
				}
				bitmaps[position] = bitmap;
				picture.setImageBitmap(bitmap);
			}
			// For example a 640 by 480 image is captioned "640 x 480"; a zero in either dimension
			// shows naText instead.
			if (artwork.getWidth() != 0 && artwork.getHeight() != 0) {
				sizeText.delete(0, sizeText.length());
				sizeText.append(artwork.getWidth());
				sizeText.append(" x ");
				sizeText.append(artwork.getHeight());
			}
			else {
				sizeText.delete(0, sizeText.length());
				sizeText.append(naText);
			}
			name.setText(sizeText.toString());
		}
		else {
			// With no list there is nothing to show, so null is returned.
			row = null;
		}
		return row;
	}
}
