/*
 * Shows an album's description, links, track list and attributions beside its art. The text is
 * fetched by an AlbumInfoTask whose result reaches showAlbumInfo through InfoLoadCallback. Art
 * then comes either from a download task reporting to ArtworkLoadCallback or from the album's
 * stored art. An InstanceState object holds the pending callback, the bitmaps and the built text,
 * and it is handed across configuration changes. This lets onCreate either reattach to a running
 * load or redraw without fetching again. onDestroy detaches the callback so a late result is
 * dropped.
 */
package com.lorvirel.playerprolegacy.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtDownloadTask;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.AlbumInfoTask;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkDetails;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkInfo;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkLink;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkProvider;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.util.List;

/**
 * Activity for getting information about albums.
 */
public class AlbumGetInfoActivity extends Activity {
	/**
	 * Shared with the callbacks and retained across configuration changes. Its loadCallback is
	 * non-null only while the info load is still pending.
	 */
	InstanceState state;
	private boolean fullscreen;
	private String artistName;
	private String albumName;
	private long albumId;
	private ProgressDialog progressDialog;
	ScrollView infoScroll;
	ImageView artView;
	ImageView altArtView;
	private TextView descriptionView;
	private int smallDescSize;
	private int mediumDescSize;
	private int largeDescSize;
	private ColorStateList primaryTextColor;
	private ColorStateList secondaryTextColor;
	/**
	 * Square edge in pixels for the main and alternate art, read from dimension resources in
	 * onCreate.
	 */
	int mainArtSize;
	int altArtSize;

	@Override
	public void onCreate(final Bundle icicle) {
		// Arguments come from the saved bundle after a restart and otherwise from the launching
		// intent; from the intent, albumid is -1 when absent.
		if (icicle != null) {
			albumName = icicle.getString("album");
			artistName = icicle.getString("artist");
			albumId = icicle.getLong("albumid");
			fullscreen = icicle.getBoolean("fullscreen", false);
		} else {
			albumName = getIntent().getStringExtra("album");
			artistName = getIntent().getStringExtra("artist");
			albumId = getIntent().getLongExtra("albumid", -1);
			fullscreen = getIntent().getBooleanExtra("fullscreen", false);
		}
		super.onCreate(icicle);

		// The media store's unknown-artist placeholder is treated as having no artist for the
		// lookup.
		if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
			artistName = null;
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if(fullscreen) {
			// The window flag bit is applied before setContentView, and only when fullscreen was
			// requested.
			getWindow().setFlags(0x00000400, 0x00000400);
		}
		
		setContentView(R.layout.get_info);

		infoScroll = (ScrollView) findViewById(R.id.info);
		artView = (ImageView) findViewById(R.id.art);
		altArtView = (ImageView) findViewById(R.id.altart);
		descriptionView = (TextView) findViewById(R.id.description);

		View poweredBy = findViewById(R.id.poweredby);
		poweredBy.setOnClickListener(new PoweredByClickListener(this));

		Resources res = getResources();
		smallDescSize = res.getDimensionPixelSize(R.dimen.get_info_description_small);
		mediumDescSize = res.getDimensionPixelSize(R.dimen.get_info_description_medium);
		largeDescSize = res.getDimensionPixelSize(R.dimen.get_info_description_large);
		primaryTextColor = ColorStateList.valueOf(res.getColor(R.color.get_info_text_primary_color));
		secondaryTextColor = ColorStateList.valueOf(res.getColor(R.color.get_info_text_secondary_color));
		mainArtSize = res.getDimensionPixelSize(R.dimen.get_info_image_main);
		altArtSize = res.getDimensionPixelSize(R.dimen.get_info_image_alt);

		setTitle(albumName);

		// A non-null value means this instance replaces one destroyed by a configuration change
		// and inherits its state.
		state = (InstanceState) getLastNonConfigurationInstance();

		if (state != null) {
			// The earlier load is still running. Progress is shown again and its callback is
			// pointed at this instance so the result lands here.
			if (state.loadCallback != null) {
				infoScroll.setVisibility(View.INVISIBLE);
				progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
				state.loadCallback.setActivity(this);
			} else {
				artView.setImageBitmap(state.mainArt);
				altArtView.setImageBitmap(state.altArt);
				descriptionView.setText(state.description);
				descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
				// Background art is applied through post, so it runs on a later pass of the UI
				// thread's queue after onCreate returns.
				infoScroll.post(new UpdateArtRunnable(this));
			}
		} else {
			infoScroll.setVisibility(View.INVISIBLE);
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
	
			// First start: the content stays hidden behind a progress dialog until the info task
			// reports through the new callback.
			state = new InstanceState();
			state.loadCallback = new InfoLoadCallback(this);
			new AlbumInfoTask(albumName, artistName, state.loadCallback).execute();
		}
	}

	/**
	 * Returns the primary TextAppearanceSpan that describes the style of major
	 * textual content.
	 */
	private Object primarySpan() {
		return new TextAppearanceSpan("normal", Typeface.NORMAL, mediumDescSize, primaryTextColor, null);
	}
	
	/**
	 * Returns the secondary TextAppearanceSpan that describes the style of
	 * incidental textual content.
	 */
	private Object secondarySpan() {
		return new TextAppearanceSpan("normal", Typeface.NORMAL, smallDescSize, secondaryTextColor, null);
	}
	
	/** Shows the loaded album information, or an error dialog when there is none. */
	public final void showAlbumInfo(final ArtworkInfo info) {
		// A null result means the lookup failed, and the DEFAULT sentinel means nothing was found.
		// Both end in a dialog instead of content.
		if (info == null) {
			dismissProgress();
			showDialog(DIALOG_ERROR);
		} else if (info == ArtworkInfo.DEFAULT) {
			dismissProgress();
			showDialog(DIALOG_NOT_FOUND);
		} else {
			AlbumArtDownloadTask bitmapTask = null;
			Resources res = getResources();

			// Picks the first image present in LARGE, MEDIUM, SMALL order. For example, with no
			// large image but a medium one, the medium one is used.
			ImageSize[] prefSizes = { ImageSize.LARGE, ImageSize.MEDIUM, ImageSize.SMALL };
			ArtworkImage img = null;
			for (ImageSize size : prefSizes) {
				img = info.getImage(size);
				if (img != null) {
					break;
				}
			}

			// A download starts only for a non-empty URL. It scales the image to a mainArtSize
			// square, and its callback later dismisses progress and reveals the content.
			if (img != null && img.getUrl() != null && img.getUrl().length() > 0) {
				bitmapTask = new AlbumArtDownloadTask(img.getUrl(), img.getWidth(), img.getHeight(), mainArtSize, mainArtSize, false, new ArtworkLoadCallback(this));
				bitmapTask.execute();
			}

			/*
			 * If there's no download task then load the art stored for this album.
			 */
			if (bitmapTask == null) {
				// Without a download the album's stored art is used, which is null if loading it
				// failed.
				Bitmap bitmap = loadAlbumArt(mainArtSize, mainArtSize);

				artView.setImageBitmap(bitmap);
				state.mainArt = bitmap;
				showArt();
			}

			SpannableStringBuilder sb = new SpannableStringBuilder();

			// Each section records its start offset before appending, so setSpan styles only that
			// section. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from inheriting the style.
			sb.append("\n");
			int x = sb.length();
			if (info.getDescription() != null) {
				sb.append(info.getDescription());
			} else {
				sb.append(res.getString(R.string.album_info_na));
			}
			// The description gets the largest text size. Missing values here and below show the
			// not-available string.
			sb.setSpan(new TextAppearanceSpan("normal", Typeface.NORMAL, largeDescSize, primaryTextColor, null), x, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("\n");

			int xx = sb.length();
			if (info.getUrl() != null) {
				sb.append(info.getUrl());
			} else {
				sb.append(res.getString(R.string.album_info_na));
			}
			sb.setSpan(primarySpan(), xx, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("\n\n");

			/* Release date */
			xx = sb.length();
			sb.append(res.getString(R.string.album_info_release_date));
			sb.append("  ");
			sb.setSpan(secondarySpan(), xx, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			xx = sb.length();
			// The release-date row shows the info's primary credit, or the not-available string
			// when that is null or empty.
			String releaseDate = info.getPrimaryCredit();
			if (releaseDate != null && releaseDate.length() != 0) {
				sb.append(releaseDate);
			} else {
				sb.append(res.getString(R.string.album_info_na));
			}
			sb.setSpan(secondarySpan(), xx, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("\n\n");

			List<ArtworkLink> links = info.getLinks();
			if (links != null && links.size() > 0) {
				/* For each link */
				for (int i = 0; i < links.size(); i++) {
					ArtworkLink link = links.get(i);

					int start = sb.length();
					String url = link.getUrl();
					if (url != null && url.length() != 0) {
						// Newlines become <br> before Html.fromHtml, which would otherwise fold
						// them into plain whitespace.
						sb.append(Html.fromHtml(url.replaceAll("\n", "<br>")));
					} else {
						sb.append(res.getString(R.string.album_info_na));
					}

					sb.setSpan(secondarySpan(), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sb.append("\n\n\n");
			}

			List<ArtworkDetails> tracks = info.getTracks();
			if (tracks != null && tracks.size() > 0) {
				/* Tracks */
				xx = sb.length();
				sb.append(res.getString(R.string.album_info_tracks));
				sb.setSpan(primarySpan(), xx, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append("\n\n");

				/* For each track */
				for (int i = 0; i < tracks.size(); i++) {
					ArtworkDetails trackDetails = tracks.get(i);

					xx = sb.length();
					String trackName = trackDetails.getTitle();
					sb.append(trackName);
					// Single-character titles get four spaces of padding instead of two before the
					// author.
					if (trackName.length() == 1) {
						sb.append("    ");
					} else {
						sb.append("  ");
					}
					// The author is linked to the track's license URL when there is one.
					sb.append(makeLink(trackDetails.getLicense(), trackDetails.getAuthor()));
					sb.setSpan(secondarySpan(), xx, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// A newline separates tracks, but none follows the last one, which gets the
					// three-newline section gap instead.
					if (i != tracks.size() - 1) {
						sb.append("\n");
					}
				}

				sb.append("\n\n\n");
			}

			// Genre (if available)
			List<ArtworkProvider> providers = info.getAttributions();
			// Each attribution becomes a "- " line linking the provider name to its license URL,
			// and all lines are styled as one secondary span.
			if (providers != null && providers.size() > 0) {
				xx = sb.length();
				sb.append(res.getString(R.string.artist_info_genres));
				sb.setSpan(primarySpan(), xx, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append("\n\n");
				int start = sb.length();
				for (int i = 0; i < providers.size(); i++) {
					ArtworkProvider provider = providers.get(i);
					sb.append("- ").append(makeLink(provider.getLicense(), provider.getProvider()));
					sb.append("\n");
				}
				sb.setSpan(secondarySpan(), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				sb.append("\n\n");
			}

			descriptionView.setText(sb);
			// LinkMovementMethod makes the anchors built by makeLink clickable.
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

			// Kept so a recreated activity can redisplay the text without another lookup.
			state.description = sb;

			// Without a download the page is complete now; otherwise ArtworkLoadCallback reveals
			// it when the art arrives.
			if (bitmapTask == null) {
				dismissProgress();
				infoScroll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads the album's stored art at the given size. Any exception is logged and yields null.
	 */
	Bitmap loadAlbumArt(int width, int height) {
		Bitmap bitmap = null;
		try {
			bitmap = AlbumArtHelper.getAlbumArt(this, Long.valueOf(albumId), width, height);
		} catch (Exception exc) {
			Log.e(TAG, "Failed to retrieve album art: ", exc);
		}

		return bitmap;
	}
	
	/**
	 * Returns content as plain text when url is null or empty, and otherwise as an HTML anchor.
	 * For example, url "u" with content "c" gives a link labelled c.
	 */
	private static Spanned makeLink(String url, String content) {
		if (url == null || url.length() == 0) {
			return new SpannableString(content);
		} else {
			return Html.fromHtml("<a href=\"" + url + "\">" + content + "</a>");
		}
	}

	/**
	 * Clearing the field makes repeat calls from onDestroy and the callbacks into no-ops.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Applies the main art, or the alternate art if main art is not present,
	 * to the info view.
	 */
	final void showArt() {
		// Falls back to the alternate art when there is no main art; both may be null.
		Bitmap bitmap = state.mainArt != null ? state.mainArt : state.altArt;
		MusicUtils.setBackgroundArt(infoScroll, bitmap);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		Resources res = getResources();
		AlertDialog.Builder builder;

		// Both dialogs are non-cancelable, and their only button finishes the activity. An unknown
		// id returns null.
		switch (id) {
		case DIALOG_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(res.getString(R.string.technical_error)).setTitle(res.getString(R.string.technical_error_title)).setCancelable(false).setPositiveButton(res.getString(R.string.technical_error_ack), new ErrorDialogClickListener(this));
			dialog = builder.create();
			break;

		case DIALOG_NOT_FOUND:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(res.getString(R.string.album_info_not_found)).setTitle(res.getString(R.string.album_info_not_found_title)).setCancelable(false).setPositiveButton(res.getString(R.string.album_info_ack), new NotFoundDialogClickListener(this));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		dismissProgress();

		// Detaches the callback so a load finishing after destruction is ignored. A successor
		// instance reattaches it in onCreate.
		if (state != null && state.loadCallback != null) {
			state.loadCallback.setActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The same state object, including any pending callback, is passed to the next instance's
		// onCreate.
		return state;
	}

	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		// These keys mirror the ones read in onCreate.
		outcicle.putString("album", albumName);
		outcicle.putString("artist", artistName);
		outcicle.putLong("albumid", albumId);
		outcicle.putBoolean("fullscreen", fullscreen);
		super.onSaveInstanceState(outcicle);
	}

	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_NOT_FOUND = 1;
	private static final String TAG = "AlbumGetInfoActivity";
}
