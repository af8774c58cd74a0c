/*
 * Shows music genres as the groups of an expandable list and their artists as the children. Genres
 * come from MediaStore, optionally limited to one music folder, through the adapter's async query
 * handler, and the result comes back through updateCursor. A long-press or child click stores the
 * genre or artist in the selected* fields. Later menu actions, the playlist and art dialog
 * callbacks, and onActivityResult read those fields, so a selection must be made before any of
 * them runs. The adapter and delete dialog survive configuration changes as retained state, and
 * helper receivers, handlers and listeners get this activity and call its static helpers.
 */
package com.lorvirel.playerprolegacy.genre;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artist.ArtistArtPickerActivity;
import com.lorvirel.playerprolegacy.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtPickerActivity;
import com.lorvirel.playerprolegacy.artwork.ArtistArtSetTask;
import com.lorvirel.playerprolegacy.artwork.ArtistArtPreloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.GenreArtPreloadTask;
import com.lorvirel.playerprolegacy.artwork.ArtRefreshTask;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
import com.lorvirel.playerprolegacy.dialogs.ArtistArtDialog;
import com.lorvirel.playerprolegacy.dialogs.GenreArtDialog;
import com.lorvirel.playerprolegacy.dialogs.PlaylistActionListener;
import com.lorvirel.playerprolegacy.dialogs.PlaylistPickerDialog;
import com.lorvirel.playerprolegacy.dialogs.SdcardDialog;
import com.lorvirel.playerprolegacy.dialogs.UpdateDialog;
import com.lorvirel.playerprolegacy.dialogs.WelcomeDialog;
import com.lorvirel.playerprolegacy.equalizer.EqualizerActivity;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;
import com.lorvirel.playerprolegacy.tageditor.EditActivity;

public class GenreArtistBrowserActivity extends FragmentActivity
implements View.OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener
{
	/**
	 * Column order matters: updateCursor reads column 0 as the genre id and column 1 as its name.
	 */
	private String[] projection = new String[] {
			"_id",
			"name"
	};

	/**
	 * Passed to bindToService in onCreate; the token it returns is kept in serviceToken, which
	 * onDestroy unbinds.
	 */
	private ServiceConnection connection = new GenreArtistServiceConnection(this);
	private ContextHolder serviceToken;

	ArtworkServiceConnection artworkLoader = new ArtworkServiceConnection();
	NowPlayingViewIds artworkFetcher;
	
	/**
	 * Read together with hasEqualizerDialog by onCreateOptionsMenu and the effects item: a true
	 * flag chooses the full equalizer activity over the dialog.
	 */
	boolean hasEqualizer;
	boolean hasEqualizerDialog;
	
	/**
	 * When true, onCreateOptionsMenu leaves out the save-queue-as-playlist item.
	 */
	boolean hideSaveNowPlaying;
	
	/**
	 * Pixel size from R.dimen.default_list_dimen, used as both width and height for art lookups
	 * and for the genre art preload.
	 */
	int defaultImageSize;
	/**
	 * Comes from the genre auto art download setting and is passed to the preload task that
	 * updateCursor starts.
	 */
	boolean showImages;
	boolean artistArtEnabled;
	ExpandableListView list;
	Drawable defaultArt;
	/**
	 * Genre cursor read by onCreateContextMenu, onChildClick and the play/shuffle-all items;
	 * updateCursor tests this field, not its argument, to decide whether the query failed.
	 */
	Cursor cursor;
	private boolean showQuickTour;
	private boolean showUpdate;
	private boolean showSdCardInfo;
	/**
	 * Set only when a configuration change hands the adapter to the next instance, so onDestroy
	 * must not clear the adapter's cursor.
	 */
	private boolean keepCursor;
	/**
	 * Set when updateCursor finds no cursor and shows the database error; a later good cursor
	 * hides the error, redraws the button bar and clears it.
	 */
	private boolean pendingGenreTab;
	GenreArtistListAdapter adapter;
	private DeleteDialogController deleteDialog;
	/**
	 * Progress dialogs shown while artist or genre art is saved; onDestroy dismisses any still
	 * open.
	 */
	ProgressDialog artistSaveDialog;
	ProgressDialog genreSaveDialog;
	/**
	 * Artist click action from the settings; onChildClick and onCreateContextMenu compare it with
	 * "browse_tracks", "browse_albums", "enqueue" and "play".
	 */
	String browseMode;
	/**
	 * Appended to "com.lorvirel.playerprolegacy.dir/" as the MIME type when an artist's albums are
	 * browsed.
	 */
	private String albumMimeSubtype;
	/**
	 * Null unless the music folder setting is on; when set, it limits the genre query and every
	 * song list built here.
	 */
	String folderPath;
	
	/**
	 * updateCursor starts a preload only while this is null, so each activity instance runs at
	 * most one; onDestroy cancels it.
	 */
	private GenreArtPreloadTask artLoadTask;
	
	/**
	 * Static, so the scroll position outlives the activity instance; selectionRestored makes each
	 * new instance apply it once.
	 */
	private static int firstVisiblePosition;
	private static int firstVisibleOffset;
	private boolean selectionRestored;

	/**
	 * Selection state. selectedGenreId is -1 when an artist child was long-pressed, and the artist
	 * is then identified by selectedArtistId plus selectedGenreIdForArtist; a genre long-press
	 * sets selectedArtistId to -1.
	 */
	long selectedGenreId;
	String selectedGenreName;
	long selectedArtistId;
	String selectedArtistName;
	private long selectedGenreIdForArtist;
	private String selectedGenreNameForArtist;
	private boolean isUnknownGenre;
	private boolean isUnknownArtist;
	private boolean hasPicture;
	private boolean hasIllustration;
	
	/**
	 * Returns a cursor only for the synchronous path; with a handler it returns null and the rows
	 * arrive through the handler.
	 */
	private Cursor queryGenres(AsyncQueryHandler async, String filter) {
		Cursor ret = null;
		StringBuilder where = new StringBuilder();
		String[] selectionArgs = null;
		// Show all music tracks and podcasts (but not show Recordings)
		if (folderPath == null) {
			where.append("(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1)) OR name='Podcast') AND name != ''");
		} else {
			where.append("(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE _data LIKE ? AND is_music=1)) OR name='Podcast') AND name != ''");
			// Attention: no spaces added, if required a space must be added before
			selectionArgs = new String[] { folderPath + "/%" };
		}
		// Each space-separated keyword adds an AND name LIKE clause. Example: folderPath
		// "/sdcard/Music" and filter "rock pop" give args ["/sdcard/Music/%", "%rock%", "%pop%"].
		// A double space yields an empty keyword, "%%", which matches every name.
		if (filter != null) {
			String[] keywords = filter.split(" ");
			// keywords are passed as arguments after the folder argument, if any
			int offset = (selectionArgs == null) ? 0 : selectionArgs.length;
			String[] args = new String[offset + keywords.length];
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 0, offset);
			}
			for (int i = 0; i < keywords.length; i++) {
				where.append(" AND ");
				where.append(MediaStore.Audio.Genres.NAME + " LIKE ?");
				args[offset + i] = "%" + keywords[i] + "%";
			}
			selectionArgs = args;
		}
		String whereclause = where.toString();
		// Both paths sort by genre name and use the same projection, so updateCursor's column
		// reads hold for either.
		if (async != null) {
			async.startQuery(0, null, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					projection, whereclause, selectionArgs, MediaStore.Audio.Genres.NAME);
		} else {
			ret = MusicUtils.query(this, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					projection, whereclause, selectionArgs, MediaStore.Audio.Genres.NAME);
		}
		return ret;
	}

	// Entry point for the query handler and adapter to run the genre query
	static Cursor runGenreQuery(GenreArtistBrowserActivity activity, AsyncQueryHandler async, String filter) {
		return activity.queryGenres(async, filter);
	}

	/**
	 * Uses a plural resource, so count picks the wording and is also passed as the format
	 * argument.
	 */
	static void showArtistArtSuccess(GenreArtistBrowserActivity activity, int count) {
		Toast.makeText(activity,
				activity.getResources().getQuantityString(R.plurals.artistart_success, count, count),
				Toast.LENGTH_SHORT).show();
	}

	// Updates the icon of the visible row showing the given artist
	static void refreshArtistArt(GenreArtistBrowserActivity activity, String artistName, long artistId) {
		// Only rows currently on screen are looked at; the first visible artist row with this id
		// gets the cached square art, or the default icon when the cache returns none.
		if (activity.adapter != null) {
			int childCount = activity.list.getChildCount();
			for (int i = 0; i < childCount; i++) {
				GenreArtistViewHolder holder = (GenreArtistViewHolder) activity.list.getChildAt(i).getTag();
				// Artist rows are told apart from genre rows by a holder genreId of -1.
				// hasArtistArt is updated as well, because the context menu reads it to set up the
				// art dialog.
				if (holder.genreId == -1 && holder.artistId == artistId) {
					Drawable art = ArtworkCache.getSquareDrawable(Long.valueOf(artistId), artistName,
							activity.defaultImageSize, activity.defaultImageSize).drawable;
					if (art != null) {
						holder.icon.setImageDrawable(art);
						holder.hasArtistArt = true;
						return;
					}
					holder.icon.setImageDrawable(activity.defaultArt);
					holder.hasArtistArt = false;
					return;
				}
			}
		}
	}

	static void showGenreArtSuccess(GenreArtistBrowserActivity activity, int count) {
		Toast.makeText(activity,
				activity.getResources().getQuantityString(R.plurals.genreart_success, count, count),
				Toast.LENGTH_SHORT).show();
	}

	// Updates the icon of the visible row showing the given genre
	static void refreshGenreArt(GenreArtistBrowserActivity activity, String genreName, long genreId) {
		// Genre rows carry an artistId of -1. The icon is set to whatever the cache returns, and
		// hasGenreArt records whether that was non-null for the next context menu.
		if (activity.adapter != null) {
			int childCount = activity.list.getChildCount();
			for (int i = 0; i < childCount; i++) {
				GenreArtistViewHolder holder = (GenreArtistViewHolder) activity.list.getChildAt(i).getTag();
				if (holder.artistId == -1 && holder.genreId == genreId) {
					Drawable art = ArtworkCache.getGenreDrawable(Long.valueOf(genreId), genreName,
							activity.defaultImageSize, activity.defaultImageSize).drawable;
					holder.icon.setImageDrawable(art);
					if (art != null) {
						holder.hasGenreArt = true;
						return;
					}
					holder.hasGenreArt = false;
					return;
				}
			}
		}
	}

	/**
	 * Saves the first visible index and the pixel top of the first child; when the list has no
	 * children, the previous offset is kept.
	 */
	private void saveScrollPosition() {
		if (list != null) {
			firstVisiblePosition = list.getFirstVisiblePosition();
			View first = list.getChildAt(0);
			if (first != null) {
				firstVisibleOffset = first.getTop();
			}
		}
	}

	/**
	 * Shared by the enqueue context item and playlist action 12; the genre branch takes the whole
	 * genre, the other branch only the artist's songs in that genre.
	 */
	private void enqueueSelection() {
		long [] list;
		if (selectedGenreId != -1) {
			list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
		} else {
			list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
		}
		MusicUtils.enqueue(this, list);
	}

	static void showArtistArtCleared(GenreArtistBrowserActivity activity) {
		Toast.makeText(activity, activity.getResources().getString(R.string.artistart_cleared),
				Toast.LENGTH_SHORT).show();
	}

	static void showGenreArtCleared(GenreArtistBrowserActivity activity) {
		Toast.makeText(activity, activity.getResources().getString(R.string.genreart_cleared),
				Toast.LENGTH_SHORT).show();
	}

	static void showGenreArtFailure(GenreArtistBrowserActivity activity) {
		Toast.makeText(activity, activity.getResources().getString(R.string.genreart_failure),
				Toast.LENGTH_SHORT).show();
	}

	static void showArtistArtFailure(GenreArtistBrowserActivity activity) {
		Toast.makeText(activity, activity.getResources().getString(R.string.artistart_failure),
				Toast.LENGTH_SHORT).show();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (icicle != null) {
			selectedArtistId = icicle.getLong("selectedartistid");
			selectedArtistName = icicle.getString("selectedartistname");
			selectedGenreId = icicle.getLong("selectedgenreid");
			selectedGenreName = icicle.getString("selectedgenrename");
			selectedGenreIdForArtist = icicle.getLong("selectedgenreidforartist");
			selectedGenreNameForArtist = icicle.getString("selectedgenrenameforartist");
			isUnknownGenre = icicle.getBoolean("isselectedunknowngenre");
			isUnknownArtist = icicle.getBoolean("isselectedunknownartist");
			hasPicture = icicle.getBoolean("haspicture");
			hasIllustration = icicle.getBoolean("hasillustration");
		}
		
		// Window features must be requested before any content view is set, which is why they come
		// before the skin setup below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		serviceToken = MusicUtils.bindToService(this, connection);
		
		// The file data scheme makes the filter match only broadcasts carrying a file URI, as
		// scanner and mount broadcasts do. This receiver lives from onCreate to onDestroy, while
		// the playback and art receivers follow onResume/onPause.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction("ACTION_MEDIA_TAG_MODIFIED");
		filter.addDataScheme("file");
		registerReceiver(mediaScanReceiver, filter);
		
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.lorvirel.playerprolegacy.quit");
		registerReceiver(quitReceiver, commandFilter);
		
		// The skin helper lays out the screen, so the list view is looked up only after
		// setupMediaPicker.
		PlayerProSettings settings = PlayerProSettings.createDeferred(this);
		SkinHelper skinHelper = new SkinHelper(this, settings);

		artworkFetcher = skinHelper.setupMediaPicker(this, PlayerConstants.GENRE_ART);

		MusicUtils.updateButtonBar(this, R.id.genretab);
		list = (ExpandableListView) findViewById(android.R.id.list);
		list.setOnCreateContextMenuListener(this);
		list.setTextFilterEnabled(true);
		list.setOnChildClickListener(new GenreArtistChildClickListener(this));
		list.setGroupIndicator(null);

		String orientation = settings.getLockOrientation();
		if ("lock_portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("lock_landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		artistArtEnabled = settings.isDisplayArtistArt();
		defaultImageSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
		showImages = settings.isGenreAutoArtDownload();
		defaultArt = skinHelper.getUnknownArtistListIcon();
		
		defaultArt.setFilterBitmap(false);
		defaultArt.setDither(false);

		showQuickTour = settings.checkFirstAccess();
		showUpdate = settings.checkVersionUpgrade();
		showSdCardInfo = settings.isSdcardWarning();
		pendingGenreTab = false;
		
		if (settings.isMusicFolderActivated()) {
			folderPath = settings.getMusicFolder();
		}
		
		browseMode = settings.getArtistClickAction();
		albumMimeSubtype = settings.getAlbumLayout();
		
		// After a configuration change the previous instance's adapter and delete dialog come back
		// here; both are rebound to this activity before use.
		GenreArtistRetainedState retainObj = (GenreArtistRetainedState) getLastCustomNonConfigurationInstance();
		deleteDialog = (retainObj != null) ? retainObj.deleteDialog : null;
		if (deleteDialog != null) {
			deleteDialog.resume(this);
		}
		adapter = (retainObj != null) ? retainObj.adapter : null;
		// On a fresh start the title shows the working text until updateCursor replaces it with
		// the genres title once rows arrive.
		if (adapter == null) {
			adapter = new GenreArtistListAdapter(getApplication(), // context
					settings,
					skinHelper,
					this, // activity
					new String[] {}, // groupFrom
					new int[] {}, // groupTo
					new String[] {}, // childrenFrom
					new int[] {}); // childrenTo
			list.setAdapter(adapter);
			setTitle(R.string.working_genres);
			queryGenres(adapter.getQueryHandler(), null);
		} else {
			adapter.setActivity(this);
			list.setAdapter(adapter);
			// A retained cursor is applied at once; if the adapter had none, the query runs again.
			cursor = adapter.getCursor();
			if (cursor != null) {
				updateCursor(cursor);
			} else {
				queryGenres(adapter.getQueryHandler(), null);
			}
		}
	} // onCreate
	
	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		keepCursor = true;
		return new GenreArtistRetainedState(adapter, deleteDialog); 
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfoIn) {
		int groupPos = -1;
		int childPos = -1;
		int groupId = 0;
		ExpandableListContextMenuInfo mi = (ExpandableListContextMenuInfo) menuInfoIn;
		int type = ExpandableListView.getPackedPositionType(mi.packedPosition);

		if (type == 0) {
			groupPos = ExpandableListView.getPackedPositionGroup(mi.packedPosition);

			menu.add(groupId, 5, 0, R.string.play_selection);
			menu.add(groupId, 12, 0, R.string.enqueue);
			menu.add(groupId, 39, 0, R.string.shuffle);
			menu.add(groupId, 27, 0, R.string.browse);
			menu.add(groupId, 1, 0, R.string.add_to_playlist);

			// Header views count as group positions in the list but not as cursor rows, so they
			// are subtracted before moving the genre cursor.
			int headerViews = list.getHeaderViewsCount();
			groupPos -= headerViews;
			cursor.moveToPosition(groupPos);

			selectedGenreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
			selectedGenreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
			selectedArtistId = -1;
			isUnknownGenre = MusicUtils.isUnknown(selectedGenreName);
			// A genre selection clears the artist id and marks the artist unknown, so artist-only
			// items and branches stay unused.
			isUnknownArtist = true;

			if (isUnknownGenre) {
				menu.setHeaderTitle(getString(R.string.unknown_genre_name));
			} else {
				menu.setHeaderTitle(selectedGenreName);
				// The genre art flag is read from the long-pressed row's holder and handed to
				// GenreArtDialog by item 42.
				hasIllustration = ((GenreArtistViewHolder) mi.targetView.getTag()).hasGenreArt;
				menu.add(groupId, 42, 0, R.string.manage_genre_art);
			}

		} else if (type == 1) {
			groupPos = ExpandableListView.getPackedPositionGroup(mi.packedPosition);
			childPos = ExpandableListView.getPackedPositionChild(mi.packedPosition);

			// Items matching the configured click action are left out, since a plain click already
			// does that.
			if (!"play".equals(browseMode)) {
				menu.add(groupId, 5, 0, R.string.play_selection);
			}
			if (!"enqueue".equals(browseMode)) {
				menu.add(groupId, 12, 0, R.string.enqueue);
			}
			menu.add(groupId, 39, 0, R.string.shuffle);
			if (!"browse_tracks".equals(browseMode)) {
				menu.add(groupId, 27, 0, R.string.browse);
			}
			menu.add(groupId, 1, 0, R.string.add_to_playlist);

			// The child cursor gives the artist name, while the packed id mi.id is stored as the
			// artist id.
			Cursor data = adapter.getChild(groupPos, childPos);
			data.moveToPosition(childPos);
			
			selectedGenreId = -1;
			selectedArtistId = mi.id;
			selectedArtistName = data.getString(data.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));

			int headerViews = list.getHeaderViewsCount();
			groupPos -= headerViews;
			cursor.moveToPosition(groupPos);

			// The parent genre is kept in the ForArtist fields so artist actions can limit songs
			// to that genre.
			selectedGenreIdForArtist = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
			selectedGenreNameForArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
			isUnknownGenre = MusicUtils.isUnknown(selectedGenreNameForArtist);
			isUnknownArtist = MusicUtils.isUnknown(selectedArtistName);

			if (isUnknownArtist) {
				menu.setHeaderTitle(getString(R.string.unknown_artist_name));
			} else {
				menu.setHeaderTitle(selectedArtistName);
				menu.add(groupId, 20, 0, R.string.get_artist_info);
				if (artistArtEnabled) {
					hasPicture = ((GenreArtistViewHolder) mi.targetView.getTag()).hasArtistArt;
					menu.add(groupId, 41, 0, R.string.manage_artist_art);
				}
			}
		}

		// Edit, search and delete are added for every row type, so they work from either branch of
		// the selection fields.
		menu.add(groupId, 36, 0, R.string.edit_item);
		menu.add(groupId, 76, 0, R.string.search_title);
		menu.add(groupId, 10, 0, R.string.delete_item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each case builds its song list from the selection fields: a genre's songs when
		// selectedGenreId is not -1, otherwise the artist's songs in selectedGenreIdForArtist.
		switch (item.getItemId()) {
		case 1: {
			FragmentManager manager = getSupportFragmentManager();
			// The picked playlist comes back through onPlaylistAction, not through a return value
			// here.
			PlaylistPickerDialog dialog = PlaylistPickerDialog.newInstance();
			dialog.show(manager, "AddToPlaylistFragment");
			return true;
		}
		case 5: {
			long[] list;
			if (selectedGenreId != -1) {
				list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			} else {
				list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
			}
			MusicUtils.playAll(this, list, 0);
			return true;
		}
		case 12: {
			enqueueSelection();
			return true;
		}
		case 27: {
			// Ids are passed as strings, and the track browser is chosen by the custom dir/track
			// MIME type.
			Intent intent = new Intent("android.intent.action.PICK");
			intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
			if (selectedGenreId != -1) {
				intent.putExtra("genre", String.valueOf(selectedGenreId));
				intent.putExtra("genrename", selectedGenreName);
			} else {
				intent.putExtra("genre", String.valueOf(selectedGenreIdForArtist));
				intent.putExtra("genrename", selectedGenreNameForArtist);
				intent.putExtra("artist", String.valueOf(selectedArtistId));
				intent.putExtra("artistname", selectedArtistName);
			}
			MusicUtils.startBrowseActivity(this, intent, "genre");
			return true;
		}
		case 36: {
			long[] list;
			Intent intent = new Intent();
			intent.setClass(this, EditActivity.class);
			if (selectedGenreId != -1) {
				list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
				intent.putExtra("trackgenre", selectedGenreName);
				intent.putExtra("genreid", selectedGenreId);
			} else {
				list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
				intent.putExtra("trackgenre", selectedGenreNameForArtist);
				intent.putExtra("trackartist", selectedArtistName);
				intent.putExtra("artistid", selectedArtistId);
			}
			intent.putExtra("trackids", list);
			// Request code 36 brings the edit result back to onActivityResult.
			startActivityForResult(intent, 36);
			return true;
		}
		case 10: {
			String desc;
			long[] list;
			if (selectedGenreId != -1) {
				list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
				desc = String.format(getString(R.string.delete_genre_desc), selectedGenreName);
			} else {
				// Deleting from an artist row collects the artist's songs in this genre, as the
				// description, which names both the artist and the genre, says.
				list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
				desc = String.format(getString(R.string.delete_artist_genre_desc), selectedArtistName, selectedGenreNameForArtist);
			}
			// The controller must exist before showDialog(10), because onCreateDialog passes
			// deleteDialog to MusicUtils.createDialog.
			deleteDialog = new DeleteDialogController(desc, list, this);
			showDialog(10);
			return true;
		}

		case 39: {
			long[] list;
			if (selectedGenreId != -1) {
				list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			} else {
				list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
			}
			MusicUtils.shuffleAll(this, list);
			return true;
		}

		case 20: {
			Bundle b = new Bundle();
			b.putString("artist", selectedArtistName);
			b.putLong("artistid", selectedArtistId);
			Intent intent = new Intent();
			intent.setClass(this, ArtistGetInfoActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			return true;
		}

		case 42: {
			GenreArtDialog dialog = GenreArtDialog.newInstance(hasIllustration);
			dialog.show(getSupportFragmentManager(), "ManageIllustrationFragment");
			return true;
		}

		case 41: {
			ArtistArtDialog dialog = ArtistArtDialog.newInstance(hasPicture);
			dialog.show(getSupportFragmentManager(), "ManagePictureFragment");
			return true;
		}

		// Example: artist "Miles" in genre "Jazz" gives query "Miles Jazz" and a chooser title
		// built from "Miles"; an unknown genre drops the genre part, and an unknown artist
		// searches the genre name alone while still passing the artist extra.
		case 76: {
			String query;
			String title;
			Intent i = new Intent();
			i.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (selectedGenreId != -1) {
				query = title = selectedGenreName;
				i.putExtra(MediaStore.EXTRA_MEDIA_GENRE, selectedGenreName);
				i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE);
			} else {
				if (isUnknownArtist) {
					query = title = selectedGenreNameForArtist;
				} else {
					title = selectedArtistName;
					query = title
							+ ((!isUnknownGenre) ? " " + selectedGenreNameForArtist : "");
				}
				i.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, selectedArtistName);
				i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE);
			}
			title = getString(R.string.mediasearch, title);
			i.putExtra(SearchManager.QUERY, query);
			startActivity(Intent.createChooser(i, title));
			return true;
		}

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * A plain click selects the clicked genre too, so selectedGenreId is not -1 here, unlike the
	 * context menu's artist branch. The group position is used directly as the cursor row.
	 */
	public final boolean onChildClick(int groupPosition, int childPosition, long id) {
		selectedArtistId = id;
		cursor.moveToPosition(groupPosition);
		selectedGenreId = cursor.getLong(cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
		selectedGenreName = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));

		if ("browse_tracks".equals(browseMode)) {
				Cursor data = (Cursor) adapter.getChild(groupPosition,
						childPosition);
				selectedArtistName = data.getString(data
						.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
				Intent intent = new Intent("android.intent.action.PICK");
				intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
				intent.putExtra("artist", String.valueOf(selectedArtistId));
				intent.putExtra("artistname", selectedArtistName);
				intent.putExtra("genre", String.valueOf(selectedGenreId));
				intent.putExtra("genrename", selectedGenreName);
				MusicUtils.startBrowseActivity(this, intent, "genre");
		} else if ("browse_albums".equals(browseMode)) {
			Cursor data = (Cursor) adapter.getChild(groupPosition, childPosition);
			Intent intent = new Intent("android.intent.action.PICK");
			if (data.getInt(data
					.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)) > 1) {
				selectedArtistName = data.getString(data
						.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
				intent.putExtra("genre", String.valueOf(selectedGenreId));
				intent.putExtra("genrename", selectedGenreName);
				intent.putExtra("artist", String.valueOf(selectedArtistId));
				intent.putExtra("artistname", selectedArtistName);
				intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/" + albumMimeSubtype);
			} else {
				intent.putExtra("genre", String.valueOf(selectedGenreId));
				intent.putExtra("genrename", selectedGenreName);
				Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", selectedGenreId);
				Cursor idQuery = MusicUtils.query(this, uri,
						new String[] { MediaStore.Audio.AudioColumns.ALBUM_ID },
						MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + selectedArtistId,
						null, MediaStore.Audio.Media.TITLE_KEY);
				if (idQuery != null && idQuery.moveToFirst()) {
					intent.putExtra("album", String.valueOf(idQuery
							.getLong(0)));
				}
				if (idQuery != null) {
					idQuery.close();
				}
				intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
			}
			intent.putExtra("withtabs", false);
			MusicUtils.startBrowseActivity(this, intent, "genre");
		} else if ("enqueue".equals(browseMode)) {
			long[] list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreId, folderPath);
			MusicUtils.enqueue(this, list);
		} else if ("play".equals(browseMode)) {
			long[] list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreId, folderPath);
			MusicUtils.playAll(this, list, 0);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those passed to startActivityForResult in this activity, including
		// onArtAction's codes.
		switch (requestCode) {
		case 36: {
			if (resultCode == Activity.RESULT_OK) {
				MusicUtils.handleEditResult(this, data, true);
			}
			break;
		}
		// Request 4 is the new-playlist screen opened from onPlaylistAction; the playlist id is
		// the last segment of the returned URI.
		case 4: {
			if (resultCode == Activity.RESULT_OK) {
				long[] list;
				Uri uri = data.getData();
				if (uri != null) {
					if (selectedGenreId != -1) {
						list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
					} else if (selectedArtistId != -1) {
						list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
					} else {
						list = null;
					}
					MusicUtils.addToPlaylist(this, list,
							Long.parseLong(uri.getLastPathSegment()));
				}
			}
			break;
		}
		// Cancel closes this screen; any other result re-runs the genre query.
		case 11: {
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				queryGenres(adapter.getQueryHandler(), null);
			}
			break;
		}
		// Genre art picked (22) or cropped (75) is reported to resultHandler with the genre name
		// and id, but only when the result carries success true.
		case 22:
		case 75: {
			if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
				Intent intent = new Intent();
				intent.putExtra("genre", selectedGenreName);
				intent.putExtra("genreid", selectedGenreId);
				Message msg = resultHandler.obtainMessage(MSG_ADDGENREART, intent);
				resultHandler.sendMessage(msg);
			}
			break;
		}
		case 43: {
			// An image chosen from another app is saved as genre art in the background;
			// genreSaveDialog stays up until the listener handles the result or onDestroy
			// dismisses it.
			if (resultCode == RESULT_OK) {
				genreSaveDialog = ProgressDialog.show(this, "",
						getString(R.string.dialog_saving_genre_art), true, false);
				new ArtLoadTask(this, Long.valueOf(selectedGenreId), selectedGenreName,
						data.getData(), new GenreArtSaveListener(this)).execute();
			}
			break;
		}
		case 24: {
			if (resultCode == RESULT_OK) {
				MusicUtils.reloadTabLayout(this, R.id.genretab);
			}
			break;
		}
		// Every artist art source (picker, both ArtPickerActivity sources, cropper) ends in the
		// same add-artist-art message.
		case 29:
		case 31:
		case 45:
		case 74: {
			if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
				Intent intent = new Intent();
				intent.putExtra("artist", selectedArtistName);
				intent.putExtra("artistid", selectedArtistId);
				Message msg = resultHandler.obtainMessage(MSG_ADDARTISTART, intent);
				resultHandler.sendMessage(msg);
			}
			break;
		}
		case 30: {
			if (resultCode == RESULT_OK) {
				artistSaveDialog = ProgressDialog.show(this, "",
						getString(R.string.dialog_saving_pic), true, false);
				new ArtistArtSetTask(this, selectedArtistId, selectedArtistName,
						data.getData(), new ArtistArtSaveListener(this)).execute();
			}
			break;
		}
		// Saves the current play queue into the playlist just created from options item 53.
		case 53: {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					long[] list = MusicUtils.getQueue();
					if (list != null) {
						MusicUtils.addToPlaylist(this, list,
								Integer.parseInt(uri.getLastPathSegment()));
					}
				}
			}
		}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids 10 (delete), 48 (effects) and 50 (sleep timer) are all built by MusicUtils,
		// with the delete controller passed along.
		return MusicUtils.createDialog(id, this, deleteDialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all),
				R.drawable.ic_menu_play_clip);
		MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all),
				R.drawable.ic_menu_shuffle);
		menu.add(0, 8, 0, R.string.party_shuffle);
		MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings),
				R.drawable.ic_menu_preferences);
		// The effects item appears when either equalizer form is available; item 48 then picks
		// between them.
		if (hasEqualizer || hasEqualizerDialog) {
			MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel),
					R.drawable.ic_menu_eq);
		}
		MusicUtils.setMenuIcon(menu.add(0, 76, 0, R.string.search_title),
				R.drawable.ic_menu_search);
		if (!hideSaveNowPlaying) {
			MusicUtils.setMenuIcon(menu.add(0, 53, 0, R.string.save_now_playing),
					R.drawable.ic_menu_save);
		}
		MusicUtils.setMenuIcon(menu.add(0, 54, 0, R.string.clear_now_playing),
				R.drawable.ic_menu_clear_playlist);
		MusicUtils.setMenuIcon(menu.add(0, 50, 0, R.string.sleep_timer_title),
				R.drawable.ic_menu_more);
		MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit),
				R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public void onDestroy() {
		// Teardown order: save the scroll position, unbind the service, release the artwork
		// loader, and dismiss progress dialogs so they do not outlive their window.
		saveScrollPosition();
		MusicUtils.unbindFromService(serviceToken);
		artworkLoader.release(this);
		if (artistSaveDialog != null) {
			artistSaveDialog.dismiss();
			artistSaveDialog = null;
		}
		if (genreSaveDialog != null) {
			genreSaveDialog.dismiss();
			genreSaveDialog = null;
		}
		// Unless retained, clearing the cursor lets the adapter release it.
		if (!keepCursor && adapter != null) {
			adapter.changeCursor(null);
		}
		if (deleteDialog != null) {
			deleteDialog.detach();
		}
		// cancel(false) does not interrupt the preload thread; the task is only marked cancelled.
		if (artLoadTask != null) {
			artLoadTask.cancel(false);
			artLoadTask = null;
		}
		list.setAdapter((ExpandableListAdapter) null);
		adapter = null;
		unregisterReceiver(mediaScanReceiver);
		// Null when the quit menu item already unregistered it; unregistering twice would throw
		// IllegalArgumentException.
		if (quitReceiver != null) {
			unregisterReceiver(quitReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 8: {
			MusicUtils.togglePartyShuffle();
			return true;
		}

		// Play all and shuffle all gather every genre id in cursor order and expand them to songs;
		// three genre rows give a three-element id array before expansion. The cursor is left past
		// its last row.
		case 49:
		case 9: {
			if (cursor != null && cursor.getCount() > 0) {
				long[] list = new long[cursor.getCount()];
				cursor.moveToFirst();
				int column = cursor.getColumnIndexOrThrow("_id");
				for (int i = 0; i < list.length; i++) {
					list[i] = cursor.getLong(column);
					cursor.moveToNext();
				}
				list = MusicUtils.getSongListForGenres(this, list, folderPath);
				if (item.getItemId() == 49) {
					MusicUtils.playAll(this, list, 0);
				} else if (item.getItemId() == 9) {
					MusicUtils.shuffleAll(this, list);
				}
			}
			return true;
		}
		case 76:
			onSearchRequested();
			return true;
		case 24: {
			Intent intent = new Intent();
			intent.setClass(this, PlayerProSettingsActivity.class);
			startActivityForResult(intent, 24);
			return true;
		}
		case 44:
			// Unregistering here and nulling the field keeps onDestroy from unregistering the
			// receiver a second time.
			unregisterReceiver(quitReceiver);
			quitReceiver = null;
			MusicUtils.exitApp((Context) this);
			finish();
			return true;
		case 53: {
			Intent intent = new Intent();
			intent.setClass(this, CreatePlaylist.class);
			startActivityForResult(intent, 53);
			return true;
		}
		case 54: {
			MusicUtils.clearQueue();
			return true;
		}
		case 50: {
			showDialog(50);
			return true;
		}
		case 48: {
			if (hasEqualizer) {
				Intent intent = new Intent();
				intent.setClass(this, EqualizerActivity.class);
				startActivity(intent);
			} else if (hasEqualizerDialog) {
				showDialog(48);
			}
			return true;
		}
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Gets message 0 one second after updateCursor finds no cursor.
	 */
	Handler delayedHandler = new GenreArtistDelayedHandler(this);

	@Override
	public void onPause() {
		// Undoes onResume's registrations, and drops queued messages so neither handler acts while
		// the activity is in the background.
		unregisterReceiver(playbackReceiver);
		unregisterReceiver(artUpdateReceiver);
		delayedHandler.removeCallbacksAndMessages(null);
		resultHandler.removeCallbacksAndMessages(null);
		saveScrollPosition();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MusicUtils.prepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private BroadcastReceiver playbackReceiver = new GenreArtistPlaybackReceiver(this);

	private BroadcastReceiver mediaScanReceiver = new GenreArtistScanReceiver(this);

	private BroadcastReceiver quitReceiver = new GenreArtistQuitReceiver(this);

	private BroadcastReceiver artUpdateReceiver = new GenreArtistArtUpdateReceiver(this);

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ARTIST_ART_UPDATE");
		filter.addAction("GENRE_ART_UPDATE");
		registerReceiver(artUpdateReceiver, filter);
		
		IntentFilter f = new IntentFilter();
		f.addAction("com.lorvirel.playerprolegacy.metachanged");
		f.addAction("com.lorvirel.playerprolegacy.queuechanged");
		registerReceiver(playbackReceiver, f);
		// Called directly with null context and intent to refresh state at once, so the receiver
		// must accept nulls.
		playbackReceiver.onReceive(null, null);

		MusicUtils.setSpinnerState(this);
		MusicUtils.selectTab(this, R.id.genretab);
	}

	/**
	 * Message codes handled by resultHandler; onArtAction also sends it the literal codes 18530
	 * and 18527.
	 */
	private static final int MSG_ADDGENREART = 18528;
	private static final int MSG_ADDARTISTART = 18531;
	
	Handler resultHandler = new GenreArtistResultHandler(this);

	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		// Keys must match those read back in onCreate.
		outcicle.putLong("selectedartistid", selectedArtistId);
		outcicle.putString("selectedartistname", selectedArtistName);
		outcicle.putLong("selectedgenreid", selectedGenreId);
		outcicle.putString("selectedgenrename", selectedGenreName);
		outcicle.putLong("selectedgenreidforartist", selectedGenreIdForArtist);
		outcicle.putString("selectedgenrenameforartist", selectedGenreNameForArtist);
		outcicle.putBoolean("isselectedunknowngenre", isUnknownGenre);
		outcicle.putBoolean("isselectedunknownartist", isUnknownArtist);
		outcicle.putBoolean("haspicture", hasPicture);
		outcicle.putBoolean("hasillustration", hasIllustration);
		super.onSaveInstanceState(outcicle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// At most one dialog per start, and each flag is cleared once shown. With first access and
		// an upgrade both pending, the first start shows the welcome dialog and a later start
		// shows the update dialog.
		if (showQuickTour) {
			showQuickTour = false;
			WelcomeDialog dialog = WelcomeDialog.newInstance();
			dialog.show(getSupportFragmentManager(), "PPOQuickTourFragment");
		} else if (showUpdate) {
			showUpdate = false;
			UpdateDialog dialog = UpdateDialog.newInstance();
			dialog.show(getSupportFragmentManager(), "PPOUpdateFragment");
		} else if (showSdCardInfo) {
			showSdCardInfo = false;
			SdcardDialog dialog = SdcardDialog.newInstance();
			dialog.show(getSupportFragmentManager(), "PPOSDCardFragment");
		}
	}
	
	public final void updateCursor(Cursor cursor) {
		if (adapter != null) {
			// Genre ids and names are copied by column position, relying on the projection order,
			// and the preload starts only once per instance.
			if (cursor != null && cursor.getCount() > 0 && artLoadTask == null) {
				long[] genreIds = new long[cursor.getCount()];
				String[] genreNames = new String[cursor.getCount()];
				cursor.moveToFirst();
				for (int i = 0; i < genreIds.length; i++) {
					genreIds[i] = cursor.getLong(0);
					genreNames[i] = cursor.getString(1);
					cursor.moveToNext();
				}
				artLoadTask = new GenreArtPreloadTask(this, genreIds, genreNames, 1,
						defaultImageSize, showImages);
				artLoadTask.execute();
			}
			
			adapter.changeCursor(cursor);
			// With no cursor the database error is shown, any open context menu closed and a retry
			// scheduled in 1000 ms; pendingGenreTab records this for the next good cursor.
			if (this.cursor == null) {
				MusicUtils.showDatabaseError(this);
				closeContextMenu();
				delayedHandler.sendEmptyMessageDelayed(0, 1000);
				pendingGenreTab = true;
			} else {
				// The saved scroll position is applied on the first good cursor only, so later
				// requeries do not jump the list.
				if (!selectionRestored) {
					list.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
					selectionRestored = true;
				}
				if (pendingGenreTab) {
					MusicUtils.hideDatabaseError(this);
					MusicUtils.updateButtonBar(this, R.id.genretab);
					pendingGenreTab = false;
				}
				setTitle(R.string.genres_title);
			}
		}
	}

	@Override
	public void onPlaylistAction(int action, long playlistId) {
		// Action 3 adds to an existing playlist, 4 opens the new-playlist screen whose result
		// arrives as request 4, and 12 enqueues the selection.
		switch (action) {
		case 3: {
			long[] list;
			if (selectedGenreId != -1) {
				list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			} else {
				list = MusicUtils.getSongListForArtistInGenre(this, selectedArtistId, selectedGenreIdForArtist, folderPath);
			}
			MusicUtils.addToPlaylist(this, list, playlistId);
			break;
		}
		case 4: {
			Intent intent = new Intent();
			intent.setClass(this, CreatePlaylist.class);
			startActivityForResult(intent, 4);
			break;
		}
		case 12:
			enqueueSelection();
			break;
		}
	}

	@Override
	public void onArtAction(int action) {
		Intent intent;
		Bundle b;
		Message msg;
		// Action codes come from the art dialogs; the ones that start activities reuse the code as
		// the request code that onActivityResult handles.
		switch (action) {
		case 17:
			// Both background tasks get a listener holding the name and id as they were when the
			// task started.
			new ArtistArtPreloadTask(this, selectedArtistId, selectedArtistName,
					new ArtistArtTaskListener(this, selectedArtistName, selectedArtistId)).execute();
			break;
		case 19:
			intent = new Intent();
			intent.putExtra("artist", selectedArtistName);
			intent.putExtra("artistid", selectedArtistId);
			msg = resultHandler.obtainMessage(18530, intent);
			resultHandler.sendMessage(msg);
			break;
		case 21:
			new ArtRefreshTask(this, selectedGenreId, selectedGenreName,
					new GenreArtTaskListener(this, selectedGenreName, selectedGenreId)).execute();
			break;
		case 22:
			b = new Bundle();
			b.putString("genre", selectedGenreName);
			b.putLong("genreid", selectedGenreId);
			intent = new Intent();
			intent.setClass(this, GenreArtPickerActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 22);
			break;
		case 23:
			intent = new Intent();
			intent.putExtra("genre", selectedGenreName);
			intent.putExtra("genreid", selectedGenreId);
			msg = resultHandler.obtainMessage(18527, intent);
			resultHandler.sendMessage(msg);
			break;
		case 29:
			b = new Bundle();
			b.putString("artist", selectedArtistName);
			b.putLong("artistid", selectedArtistId);
			intent = new Intent();
			intent.setClass(this, ArtistArtPickerActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 29);
			break;
		case 30:
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 30);
			break;
		case 31:
			b = new Bundle();
			b.putString("artist", selectedArtistName);
			b.putLong("artistid", selectedArtistId);
			// Items 31 and 45 open the same picker and differ only in this source value and the
			// request code.
			b.putInt("source", 15421);
			intent = new Intent();
			intent.setClass(this, ArtPickerActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 31);
			break;
		case 43:
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 43);
			break;
		case 45:
			b = new Bundle();
			b.putString("artist", selectedArtistName);
			b.putLong("artistid", selectedArtistId);
			b.putInt("source", 35421);
			intent = new Intent();
			intent.setClass(this, ArtPickerActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 45);
			break;
		case 74:
			crop_artistArt();
			break;
		case 75:
			crop_genreArt();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The cropper's result returns as request 74 and follows the other artist art successes.
	 */
	private void crop_artistArt() {
		Bundle b = new Bundle();
		b.putString("artist", selectedArtistName);
		b.putLong("artistid", selectedArtistId);
		Intent intent = new Intent();
		intent.setClass(this, ArtCropperActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 74);
	}

	/**
	 * Uses the selected genre, so it applies only after a genre row was long-pressed; the result
	 * returns as request 75.
	 */
	private void crop_genreArt() {
		Bundle b = new Bundle();
		b.putString("genre", selectedGenreName);
		b.putLong("genreid", selectedGenreId);
		Intent intent = new Intent();
		intent.setClass(this, ArtCropperActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 75);
	}
}
