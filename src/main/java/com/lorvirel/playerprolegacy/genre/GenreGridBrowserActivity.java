/*
 * Shows the device's music genres in a grid, lets the user play, queue, edit, delete or add them
 * to playlists, and manages per-genre artwork. onCreate binds the playback service, registers
 * receivers, and either reuses an adapter retained across a configuration change or starts an
 * asynchronous genre query. The loaded cursor comes back through onCursorLoaded, which hands it to
 * the adapter and starts a one-time art preload. A long press records the genre in the selected*
 * fields, and the context menu, art and playlist callbacks and activity results then act on that
 * stored selection. Menu item ids double as request codes for startActivityForResult, and their
 * results return through onActivityResult.
 */
package com.lorvirel.playerprolegacy.genre;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ViewHolder;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtRefreshTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.GenreArtPreloadTask;
import com.lorvirel.playerprolegacy.dialogs.ArtActionListener;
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

@SuppressWarnings("deprecation")
public class GenreGridBrowserActivity extends FragmentActivity implements PlaylistActionListener, ArtActionListener {
	String sortOrder;
	String sortDirection;
	boolean hasEffectsDialog;
	boolean hasEqualizerActivity;
	boolean hideSaveNowPlaying;
	String defaultClickAction;
	private ContextHolder serviceToken;
	private boolean showQuickTour;
	private boolean showUpdateNotice;
	private boolean showSdCardNotice;
	private boolean initialSelectionDone;
	private boolean needsTabRefresh;
	/**
	 * Static so the scroll position outlives the activity instance; it is written on pause and
	 * destroy and applied once per instance when the first cursor loads.
	 */
	private static int savedFirstPosition;
	/**
	 * Column order matters: onCursorLoaded reads the id at index 0 and the name at index 1.
	 */
	private String[] genreProjection = new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME };
	GenreGridAdapter genreAdapter;
	Cursor genreCursor;
	GridView genreGrid;

	String folderPath;
	boolean artEnabled;
	Drawable defaultArt;
	int artSize;
	private GenreArtPreloadTask artLoadTask;
	ProgressDialog artSaveDialog;
	NowPlayingViewIds genreArtLoader;
	/**
	 * Set only when the adapter is handed over for a configuration change, so onDestroy leaves the
	 * cursor open for the next instance.
	 */
	private boolean retainingConfig;
	private DeleteDialogController deleteTask;

	/**
	 * The genre chosen by the last long press; set in onCreateContextMenu, saved in
	 * onSaveInstanceState, and read by the context-menu, art, playlist and activity-result
	 * handlers.
	 */
	String selectedGenreName;
	long selectedGenreId;
	boolean unknownGenreSelected;
	private boolean hasIllustration;

	/**
	 * Builds the genre selection and either starts it on the given AsyncQueryHandler, returning
	 * null so the cursor arrives later, or runs it synchronously when async is null. A genre
	 * qualifies if some music track maps to it or it is named Podcast, and empty names are always
	 * dropped; with a music folder set, only tracks whose path starts with folderPath plus a slash
	 * count.
	 */
	Cursor queryGenres(AsyncQueryHandler async, String filter) {
		String whereClause;
		String[] selectionArgs;

		StringBuilder b = new StringBuilder();
		if (folderPath == null) {
			whereClause = "(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE is_music=1))"
					+ " OR name='Podcast') AND name != ''";
			selectionArgs = null;
		} else {
			whereClause = "(_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (select _id FROM audio_meta WHERE _data LIKE ? AND is_music=1))"
					+ " OR name='Podcast') AND name != ''";
			selectionArgs = new String[] { folderPath + "/%" };
		}

		// Each space-separated keyword adds one AND name LIKE ? term. Example: folderPath /music
		// and filter "rock alt" give the arguments /music/%, %rock%, %alt% in that order, matching
		// the placeholder order. Two spaces in a row yield an empty keyword, whose %% pattern
		// matches any name.
		if (filter != null) {
			String[] keywords = filter.split(" ");
			// keywords are bound as arguments, not written into the SQL
			List<String> args = new ArrayList<String>();
			// The folder argument must stay first because its placeholder comes before the keyword
			// placeholders in the clause.
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			for (int i = 0; i < keywords.length; i++) {
				b.append(" AND ");
				b.append("name LIKE ?");
				args.add("%" + keywords[i] + "%");
			}
			selectionArgs = args.toArray(new String[args.size()]);
		}
		whereClause += b.toString();

		// start the query
		if (async != null) {
			async.startQuery(0, null, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, whereClause,
					selectionArgs, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
			return null;
		}
		return MusicUtils.query(this, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, whereClause,
				selectionArgs, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
	}

	void showGenreArtSuccess(int count) {
		Toast.makeText(this, getResources().getQuantityString(R.plurals.genreart_success, count, count),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reloads the art of the visible grid item showing the given genre.
	 */
	void updateGenreArt(String genre, long genreId) {
		// Only children currently attached to the grid are scanned, so an off-screen genre is not
		// touched; the first holder with a matching id is updated and the loop stops.
		if (genreAdapter != null) {
			int childCount = genreGrid.getChildCount();
			for (int i = 0; i < childCount; i++) {
				GenreGridViewHolder holder = (GenreGridViewHolder) genreGrid.getChildAt(i).getTag();
				if (holder.itemId == genreId) {
					ImageView artView = holder.playIcon;
					Drawable art = ArtworkCache.getFolderDrawable(this, Long.valueOf(genreId), genre, artSize,
							artSize).drawable;
					artView.setImageDrawable(art);
					// With art present the default background is removed; without it, the skin's
					// unknown-genre art from onCreate shows as the background instead.
					if (art != null) {
						artView.setBackgroundDrawable(null);
					} else {
						artView.setBackgroundDrawable(defaultArt);
					}
					holder.checked = true;
					return;
				}
			}
		}
	}

	void showGenreArtCleared() {
		Toast.makeText(this, getResources().getString(R.string.genreart_cleared), Toast.LENGTH_SHORT).show();
	}

	void showGenreArtFailure() {
		Toast.makeText(this, getResources().getString(R.string.genreart_failure), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Remember the first visible position of the grid.
	 */
	private void saveScrollPosition() {
		savedFirstPosition = genreGrid.getFirstVisiblePosition();
	}

	/**
	 * Retain the genre list on a configuration change.
	 */
	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Must be set before destruction so onDestroy skips closing the cursor; the adapter and
		// any pending delete controller are picked up again in onCreate through
		// getLastCustomNonConfigurationInstance.
		retainingConfig = true;
		return new GenreGridBinding(genreAdapter, deleteTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Intent newIntent;
		Uri uri;
		long[] list;

		// Request codes 22, 75 and 43 come from onArtAction, 53 and 24 from the options menu, 36
		// from the context menu, and 4 from onPlaylistAction.
		switch (requestCode) {
		case 22:
		case 75:
			if (resultCode == RESULT_OK) {
				// Only a result that reports success posts message 16428 to artResultHandler,
				// carrying the selected genre's name and id in an Intent.
				if (intent.getBooleanExtra("success", false)) {
					newIntent = new Intent();
					newIntent.putExtra("genre", selectedGenreName);
					newIntent.putExtra("genreid", selectedGenreId);
					Message msg = artResultHandler.obtainMessage(16428);
					msg.obj = newIntent;
					artResultHandler.sendMessage(msg);
				}
			}
			break;

		case 43:
			if (resultCode == RESULT_OK) {
				// A non-cancelable indeterminate progress dialog stays up while ArtLoadTask takes
				// the picked image for the selected genre.
				artSaveDialog = ProgressDialog.show(GenreGridBrowserActivity.this, "", getString(R.string.dialog_saving_genre_art), true, false);
				new ArtLoadTask(GenreGridBrowserActivity.this, selectedGenreId, selectedGenreName, intent.getData(), new GenreGridDialogCallback(this, (byte) 0)).execute();
			}
			break;

		case 53:
			if (resultCode == RESULT_OK) {
				uri = intent.getData();
				if (uri != null) {
					// Saves the current play queue into the playlist just created; the playlist id
					// is the last path segment of the returned URI, which Integer.parseInt
					// requires to be numeric.
					list = MusicUtils.getQueue();
					if (list != null) {
						MusicUtils.addToPlaylist(this, list, (long) Integer.parseInt(uri.getLastPathSegment()));
					}
				}
			}
			break;

		case 24:
			if (resultCode == RESULT_OK) {
				MusicUtils.reloadTabLayout(this, R.id.genretab);
			}
			break;

		case 36:
			if (resultCode == RESULT_OK) {
				MusicUtils.handleEditResult(this, intent, true);
			}
			break;

		case 4:
			if (resultCode == RESULT_OK) {
				uri = intent.getData();
				if (uri != null) {
					// Adds the selected genre's songs to the playlist just created through
					// onPlaylistAction's action 4; the id is parsed from the URI's last path
					// segment.
					MusicUtils.addToPlaylist(this, MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath), Long.parseLong(uri.getLastPathSegment()));
				}
			}
			break;

		case 11:
			// A cancelled result closes the activity; any other result reruns the unfiltered genre
			// query.
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				queryGenres(genreAdapter.getQueryHandler(), null);
			}
			break;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnectionListener(this);

	ArtworkServiceConnection artRegistry = new ArtworkServiceConnection();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the long-pressed genre so results and dialogs that outlive a recreation still
		// act on it.
		if (savedInstanceState != null) {
			selectedGenreId = savedInstanceState.getLong("selectedgenreid");
			selectedGenreName = savedInstanceState.getString("selectedgenrename");
			unknownGenreSelected = savedInstanceState.getBoolean("isselectedunknowngenre");
			hasIllustration = savedInstanceState.getBoolean("hasillustration");
		}

		// Window features must be requested before content is set, which the platform enforces, so
		// these calls stay ahead of the skin setup below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		//Get the service token
		serviceToken = MusicUtils.bindToService(this, serviceConnection);

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction("ACTION_MEDIA_TAG_MODIFIED");
		// With a data scheme added, the filter matches only broadcasts whose data is a file URI,
		// so the custom tag-modified action must also carry one to be received.
		f.addDataScheme("file");
		registerReceiver(mediaScanReceiver, f);

		f = new IntentFilter();
		f.addAction("com.lorvirel.playerprolegacy.quit");
		// Registered for the whole lifetime; the quit menu item unregisters it early and nulls the
		// field, which is why onDestroy checks for null.
		registerReceiver(quitReceiver, f);

		PlayerProSettings settings = PlayerProSettings.createImmediate(this);
		SkinHelper skin = new SkinHelper(this, settings);
		genreArtLoader = skin.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_GRID);

		MusicUtils.updateButtonBar(this, R.id.genretab);
		genreGrid = (GridView) findViewById(R.id.grid);
		genreGrid.setTextFilterEnabled(true);
		genreGrid.setOnCreateContextMenuListener(this);

		sortOrder = settings.getArtistSorting(true);
		sortDirection = String.valueOf(settings.isArtistSortingReversed(true));

		genreGrid.setOnItemClickListener(itemClickListener);
		showQuickTour = settings.checkFirstAccess();
		showUpdateNotice = settings.checkVersionUpgrade();
		showSdCardNotice = settings.isSdcardWarning();

		needsTabRefresh = false;

		artSize = ArtworkHelper2.getGridItemSize(this);
		defaultArt = skin.getUnknownGridArt(artSize);
		artEnabled = settings.isGenreAutoArtDownload();
		// folderPath stays null unless a music folder is activated, and null selects the
		// unrestricted query in queryGenres.
		if (settings.isMusicFolderActivated()) {
			folderPath = settings.getMusicFolder();
		}

		defaultClickAction = settings.getGenreClickAction();
		String lockSetting = settings.getLockOrientation();
		if ("lock_portrait".equals(lockSetting)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("lock_landscape".equals(lockSetting)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		//Restore saved state or, if none exists, requery.
		GenreGridBinding binding = (GenreGridBinding) getLastCustomNonConfigurationInstance();
		// A retained binding supplies the delete controller and adapter from the previous
		// instance; resume reattaches the controller to this activity.
		deleteTask = binding != null ? binding.config : null;
		if (deleteTask != null) {
			deleteTask.resume(this);
		}
		genreAdapter = binding != null ? binding.adapter : null;
		if (genreAdapter == null) {
			genreAdapter = new GenreGridAdapter(getApplication(), skin,
					this, new String[] {}, new int[] {});
			genreGrid.setAdapter(genreAdapter);
			setTitle(R.string.working_genres);
			queryGenres(genreAdapter.getQueryHandler(), null);
		} else {
			// A retained adapter is rebound to this activity; if it already holds a cursor,
			// onCursorLoaded runs at once instead of querying again.
			genreAdapter.setActivity(this);
			genreGrid.setAdapter(genreAdapter);
			genreCursor = genreAdapter.getCursor();
			if (genreCursor != null) {
				onCursorLoaded(genreCursor);
			} else {
				queryGenres(genreAdapter.getQueryHandler(), null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Order matters: the scroll position is read while the grid still has its adapter, which
		// is cleared further down.
		saveScrollPosition();

		MusicUtils.unbindFromService(serviceToken);
		artRegistry.release(this);

		//If this is not a configuration change, close the cursor.
		if (!retainingConfig && genreAdapter != null) {
			// On a real finish, changeCursor(null) makes the adapter close its cursor; on a
			// configuration change the cursor is left for the next instance.
			genreAdapter.changeCursor(null);
		}

		//Cancel art load tasks if running.
		if (artLoadTask != null) {
			artLoadTask.cancel(false);
			artLoadTask = null;
		}

		if (deleteTask != null) {
			// The delete controller is detached rather than dropped, since a retained instance may
			// resume it in the next onCreate.
			deleteTask.detach();
		}

		genreGrid.setAdapter(null);
		genreAdapter = null;
		unregisterReceiver(mediaScanReceiver);
		if (quitReceiver != null) {
			unregisterReceiver(quitReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// At most one notice is shown per start, in the order quick tour, update, SD card; each
		// flag is cleared before showing so it does not repeat. A flag left set waits for a later
		// onStart of the same instance.
		if (showQuickTour) {
			showQuickTour = false;
			WelcomeDialog.newInstance().show(getSupportFragmentManager(), "PPOQuickTourFragment");
		} else if (showUpdateNotice) {
			showUpdateNotice = false;
			UpdateDialog.newInstance().show(getSupportFragmentManager(), "PPOUpdateFragment");
		} else if (showSdCardNotice) {
			showSdCardNotice = false;
			SdcardDialog.newInstance().show(getSupportFragmentManager(), "PPOSDCardFragment");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter f = new IntentFilter();
		f.addAction("GENRE_ART_UPDATE");
		// Receivers registered here are unregistered in onPause, so they run only while the
		// activity is in the foreground.
		registerReceiver(genreArtReceiver, f);

		f = new IntentFilter();
		f.addAction("com.lorvirel.playerprolegacy.metachanged");
		f.addAction("com.lorvirel.playerprolegacy.queuechanged");
		registerReceiver(metaChangedReceiver, f);
		// Called directly with null context and intent so the now-playing state is refreshed at
		// once instead of waiting for the next broadcast.
		metaChangedReceiver.onReceive(null, null);
		MusicUtils.updateNowPlaying(this);
		MusicUtils.selectTab(this, R.id.genretab);
	}

	@Override
	public void onPause() {
		unregisterReceiver(metaChangedReceiver);
		unregisterReceiver(genreArtReceiver);
		// Pending messages are dropped so neither the delayed tab refresh nor a queued art result
		// runs while the activity is paused.
		tabDelayHandler.removeCallbacksAndMessages(null);
		artResultHandler.removeCallbacksAndMessages(null);
		saveScrollPosition();
		super.onPause();
	}

	/*
	 * This listener gets called when the user selects a list item.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	private BroadcastReceiver metaChangedReceiver = new GenreGridMetaChangedReceiver(this);

	private BroadcastReceiver mediaScanReceiver = new MediaScanReceiver(this);

	private BroadcastReceiver quitReceiver = new QuitReceiver(this);

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MusicUtils.prepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids are shared with onOptionsItemSelected, and 24 and 53 are also the request codes
		// for the activities they start.
		MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all), R.drawable.ic_menu_play_clip);
		MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all), R.drawable.ic_menu_shuffle);
		menu.add(0, 8, 0, R.string.party_shuffle);
		MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
		// The effects entry appears only when one of the two effect flags is set;
		// onOptionsItemSelected prefers the equalizer activity when both are.
		if (hasEqualizerActivity || hasEffectsDialog) {
			MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel), R.drawable.ic_menu_eq);
		}
		MusicUtils.setMenuIcon(menu.add(0, 37, 0, R.string.search_title), R.drawable.ic_menu_search);
		if (!hideSaveNowPlaying) {
			MusicUtils.setMenuIcon(menu.add(0, 53, 0, R.string.save_now_playing), R.drawable.ic_menu_save);
		}
		MusicUtils.setMenuIcon(menu.add(0, 54, 0, R.string.clear_now_playing), R.drawable.ic_menu_clear_playlist);
		MusicUtils.setMenuIcon(menu.add(0, 50, 0, R.string.sleep_timer_title), R.drawable.ic_menu_more);
		MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit), R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 49:
		case 9: {
			// Collects every genre id from the loaded cursor in cursor order, then expands them
			// into one song list; for example three genres give a three-element id array before
			// expansion. With no cursor or no rows nothing plays, but the item still counts as
			// handled. This moves the shared cursor, which the context menu also positions.
			if (genreCursor != null && genreCursor.getCount() > 0) {
				long[] list = new long[genreCursor.getCount()];
				genreCursor.moveToFirst();
				int idx = genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
				for (int i = 0; i < list.length; i++) {
					list[i] = genreCursor.getLong(idx);
					genreCursor.moveToNext();
				}

				list = MusicUtils.getSongListForGenres(this, list, folderPath);
				// Shuffle and play-all share the same list; only the final call differs.
				if (item.getItemId() == 9) {
					MusicUtils.shuffleAll(this, list);
				} else {
					MusicUtils.playAll(this, list, 0);
				}
			}
			return true;
		}

		case 8:
			MusicUtils.togglePartyShuffle();
			return true;

		case 24: {
			Intent intent = new Intent();
			intent.setClass(this, PlayerProSettingsActivity.class);
			startActivityForResult(intent, 24);
			return true;
		}

		case 48:
			if (hasEqualizerActivity) {
				Intent intent = new Intent();
				intent.setClass(this, EqualizerActivity.class);
				startActivity(intent);
			} else if (hasEffectsDialog) {
				showDialog(48);
			}
			return true;

		case 37:
			onSearchRequested();
			return true;

		case android.R.id.home:
			finish();
			return true;

		case 53: {
			Intent intent = new Intent();
			intent.setClass(this, CreatePlaylist.class);
			startActivityForResult(intent, 53);
			return true;
		}

		case 54:
			MusicUtils.clearQueue();
			return true;

		case 50:
			showDialog(50);
			return true;

		case 44:
			// Unregistering and nulling the quit receiver first keeps onDestroy from unregistering
			// it a second time.
			unregisterReceiver(quitReceiver);
			quitReceiver = null;
			MusicUtils.exitApp(this);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
		// Entries matching the configured default click action are left out; for example, with
		// "play" as the default the menu starts with Enqueue.
		if (!"play".equals(defaultClickAction)) {
			menu.add(0, 5, 0, R.string.play_selection);
		}

		if (!"enqueue".equals(defaultClickAction)) {
			menu.add(0, 12, 0, R.string.enqueue);
		}

		menu.add(0, 39, 0, R.string.shuffle);
		if (!"browse_tracks".equals(defaultClickAction)) {
			menu.add(0, 27, 0, R.string.browse);
		}
		menu.add(0, 1, 0, R.string.add_to_playlist);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
		// Positions the shared cursor at the long-pressed item and stores its id, name and unknown
		// flag; later actions read these fields, not the menu info.
		genreCursor.moveToPosition(menuInfo.position);
		selectedGenreId = genreCursor.getLong(genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
		selectedGenreName = genreCursor.getString(genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
		unknownGenreSelected = MusicUtils.isUnknown(selectedGenreName);
		if (unknownGenreSelected) {
			menu.setHeaderTitle(getString(R.string.unknown_genre_name));
		} else {
			menu.setHeaderTitle(selectedGenreName);
			// Records whether the pressed item's icon currently shows a drawable, later passed to
			// GenreArtDialog; unknown genres get neither art management nor search.
			hasIllustration = ((ViewHolder) menuInfo.targetView.getTag()).playIcon.getDrawable() != null;
			menu.add(0, 42, 0, R.string.manage_genre_art);
		}
		menu.add(0, 36, 0, R.string.edit_item);
		if (!unknownGenreSelected) {
			menu.add(0, 37, 0, R.string.search_title);
		}
		menu.add(0, 10, 0, R.string.delete_item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are built by MusicUtils from the id; the delete dialog depends on deleteTask, so
		// the delete action sets it before calling showDialog(10).
		return MusicUtils.createDialog(id, this, deleteTask);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		long[] list;
		Intent newIntent;

		switch (item.getItemId()) {
		case 5: {
			list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			MusicUtils.playAll(this, list, 0);
			return true;
		}

		case 12:
			list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			MusicUtils.enqueue(this, list);
			return true;

		case 39:
			list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			MusicUtils.shuffleAll(this, list);
			return true;

		case 27: {
			// Opens the track browser for the selected genre; the id travels as a string extra,
			// not a long.
			newIntent = new Intent(Intent.ACTION_PICK);
			newIntent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
			newIntent.putExtra("genre", String.valueOf(selectedGenreId));
			newIntent.putExtra("genrename", selectedGenreName);
			MusicUtils.startBrowseActivity(this, newIntent, "genre");
			return true;
		}

		case 1: {
			PlaylistPickerDialog.newInstance().show(getSupportFragmentManager(), "AddToPlaylistFragment");
			return true;
		}

		case 10: {
			// The song list and message are fixed at menu time and held by the new
			// DeleteDialogController, which the retained binding carries across a configuration
			// change.
			long[] deletelist = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			String msgfmt = getString(R.string.delete_genre_desc);
			String desc = String.format(msgfmt, selectedGenreName);
			deleteTask = new DeleteDialogController(desc, deletelist, this);
			showDialog(10);
			return true;
		}

		case 36:
			list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			newIntent = new Intent();
			newIntent.setClass(this, EditActivity.class);
			// EditActivity receives every track id of the genre together with the genre name and
			// id; its result comes back under request code 36.
			newIntent.putExtra("trackids", list);
			newIntent.putExtra("trackgenre", selectedGenreName);
			newIntent.putExtra("genreid", selectedGenreId);
			startActivityForResult(newIntent, 36);
			return true;

		case 42:
			GenreArtDialog.newInstance(hasIllustration).show(getSupportFragmentManager(), "ManageIllustrationFragment");
			return true;

		case 37: {
			newIntent = new Intent();
			newIntent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String title = selectedGenreName;
			String query = selectedGenreName;

			// A media-search intent with genre focus; the chooser lets the user pick which app
			// answers the genre-name query, and FLAG_ACTIVITY_NEW_TASK starts it in a new task.
			newIntent.putExtra(MediaStore.EXTRA_MEDIA_GENRE, selectedGenreName);
			newIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE);

			String titleString = getString(R.string.mediasearch, title);
			newIntent.putExtra(SearchManager.QUERY, query);
			startActivity(Intent.createChooser(newIntent, titleString));
			return true;
		}

		default: {
			return super.onContextItemSelected(item);
		}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outcicle) {		
		// Keys must match those read in onCreate; the saved selection lets activity results
		// arriving after recreation still target the right genre.
		outcicle.putLong("selectedgenreid", selectedGenreId);
		outcicle.putString("selectedgenrename", selectedGenreName);
		outcicle.putBoolean("isselectedunknowngenre", unknownGenreSelected);
		outcicle.putBoolean("hasillustration", hasIllustration);
		super.onSaveInstanceState(outcicle);
	}

	/**
	 * Receives the delayed message 0 that onCursorLoaded sends after a database error.
	 */
	Handler tabDelayHandler = new GenreGridRefreshHandler(this);

	/**
	 * Receives messages 16427 and 16428 carrying a genre name and id in an Intent; onPause clears
	 * its queue.
	 */
	Handler artResultHandler = new GenreGridMessageHandler(this);

	private BroadcastReceiver genreArtReceiver = new GenreArtReceiver(this);

	/**
	 * Feeds a newly loaded genre cursor to the adapter. The first non-empty cursor per instance
	 * starts GenreArtPreloadTask with every genre id and name; later cursors start no second task.
	 * A null genreCursor field is taken as a database error: the error is shown, any context menu
	 * closed, message 0 sent to tabDelayHandler after 1000 ms, and needsTabRefresh set so the next
	 * good load hides the error and rebuilds the tab bar.
	 */
	public final void onCursorLoaded(Cursor cursor) {
		if (genreAdapter != null) {
			if (cursor != null && cursor.getCount() > 0) {
				if (artLoadTask == null) {
					long[] items = new long[cursor.getCount()];
					String[] names = new String[cursor.getCount()];

					cursor.moveToFirst();
					for (int i = 0; i < items.length; i++) {
						items[i] = cursor.getLong(0);
						names[i] = cursor.getString(1);
						cursor.moveToNext();
					}
					artLoadTask = new GenreArtPreloadTask(this, items, names, 0, artSize, artEnabled);
					artLoadTask.execute();
				}
			}
			genreAdapter.changeCursor(cursor);

			if (genreCursor == null) {
				// Ensure there is no context menu open on this list
				MusicUtils.showDatabaseError(this);
				closeContextMenu();

				tabDelayHandler.sendEmptyMessageDelayed(0, 1000);
				needsTabRefresh = true;
			} else {
				// The saved scroll position is applied once per instance, so later requeries do
				// not jump the grid back.
				if (!initialSelectionDone) {
					genreGrid.setSelection(savedFirstPosition);
					initialSelectionDone = true;
				}

				if (needsTabRefresh) {
					MusicUtils.hideDatabaseError(this);
					MusicUtils.updateButtonBar(this, R.id.genretab);
					needsTabRefresh = false;
				}

				setTitle(R.string.genres_title);
			}
		}
	}

	@Override
	public final void onArtAction(int action) {
		Bundle b;
		Intent intent;
		Message msg;

		// Action 21 runs ArtRefreshTask, 22 and 75 open the picker and cropper activities whose
		// results reach onActivityResult under the same codes, 23 posts message 16427, and 43 asks
		// any image app for content.
		switch (action) {
		case 21:
			new ArtRefreshTask(this, selectedGenreId, selectedGenreName, new GenreGridSelectionTask(this, selectedGenreName, selectedGenreId)).execute();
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
			msg = artResultHandler.obtainMessage(16427);
			msg.obj = intent;
			artResultHandler.sendMessage(msg);
			break;
		case 43:
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 43);
			break;
		case 75:
			b = new Bundle();
			b.putString("genre", selectedGenreName);
			b.putLong("genreid", selectedGenreId);
			intent = new Intent();
			intent.setClass(this, ArtCropperActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, 75);
			break;
		}
	}

	@Override
	public final void onPlaylistAction(int action, long id) {
		// Action 3 adds the selected genre's songs to playlist id, 4 creates a playlist first and
		// finishes in onActivityResult under request code 4, and 12 enqueues the songs; the id
		// argument is used only by action 3. The list declared under case 3 is in scope for the
		// whole switch, so case 12 assigns it afresh.
		switch (action) {
		case 3:
			long[] list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			MusicUtils.addToPlaylist(this, list, id);
			break;
		case 4:
			Intent intent = new Intent();
			intent.setClass(this, CreatePlaylist.class);
			startActivityForResult(intent, 4);
			break;
		case 12:
			list = MusicUtils.getSongListForGenre(this, selectedGenreId, folderPath);
			MusicUtils.enqueue(this, list);
			break;
		}
	}
}
