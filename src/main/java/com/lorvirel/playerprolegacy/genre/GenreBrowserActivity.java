/*
 * Shows the media library's genres as a list and acts on them: play, enqueue, shuffle, browse, add
 * to a playlist, edit tags, search, delete and manage genre art. onCreate builds the list and
 * starts an async query through the adapter's query handler; the resulting cursor comes back
 * through bindCursor, which also starts a one-time art preload. The context menu records the
 * chosen genre in genreId and genreName, and later menu, dialog and activity-result callbacks act
 * on those fields. Broadcast receivers are paired across onCreate/onDestroy and onResume/onPause.
 * The adapter and any pending delete dialog are handed to the next instance on configuration
 * changes.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.CreatePlaylist;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.ViewHolder;
import com.lorvirel.playerprolegacy.artwork.ArtCropperActivity;
import com.lorvirel.playerprolegacy.artwork.ArtLoadTask;
import com.lorvirel.playerprolegacy.artwork.ArtRefreshTask;
import com.lorvirel.playerprolegacy.artwork.ArtworkServiceConnection;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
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

public class GenreBrowserActivity extends FragmentActivity implements
      OnCreateContextMenuListener, PlaylistActionListener, ArtActionListener {
   /**
    * Column order matters: bindCursor reads the id at index 0 and the name at index 1 by position,
    * so reordering this array breaks the art preload.
    */
   private String[] projection = new String[] {
         MediaStore.Audio.Genres._ID,
         MediaStore.Audio.Genres.NAME
   };
   /**
    * Genre targeted by the last context menu, read by the context item, dialog and activity-result
    * callbacks and kept across recreation in onSaveInstanceState.
    */
   long genreId;
   String genreName;
   private boolean isUnknownGenre;
   /**
    * Set when bindCursor finds no cursor; the next successful bind then hides the database error
    * and refreshes the button bar.
    */
   private boolean pendingGenreTab;
   private boolean hasIllustration;
   /**
    * Set only when the adapter is being retained, so onDestroy does not clear a cursor the next
    * instance will reuse.
    */
   private boolean keepCursor;
   /**
    * Ensures the saved scroll position is applied only on the first successful bind of this
    * instance.
    */
   private boolean positionRestored;
   private DeleteDialogController deleteGenre;
   Cursor cursor;
   /**
    * Static so the scroll position outlives a single activity instance within the process; written
    * by saveScrollPosition and read in bindCursor.
    */
   private static int savedPosition;
   private static int savedOffset;
   GenreCursorAdapter adapter;
   boolean hasEqualizer;
   boolean hasEffects;
   boolean isNowPlayingSource;
   ListView list;
   String browseMode;
   Drawable defaultArt;
   int artSize;
   ProgressDialog progressDialog;
   boolean artMode;
   String baseDir;
   private ServiceConnection serviceConnection = new GenreServiceConnection(this);
   private ContextHolder serviceToken;
   ArtworkServiceConnection artworkConnection = new ArtworkServiceConnection();
   private boolean showQuickTour;
   private boolean showUpdate;
   private boolean showSdCardWarning;
   private BroadcastReceiver metaChangedReceiver = new MetaChangedReceiver(this);
   private BroadcastReceiver scannerReceiver = new ScannerReceiver(this);
   private BroadcastReceiver quitReceiver = new QuitReceiver(this);
   private BroadcastReceiver artUpdateReceiver = new GenreArtUpdateReceiver(this);
   NowPlayingViewIds artLoader;
   /**
    * Non-null once the preload has started, which keeps bindCursor from starting a second one;
    * cancelled in onDestroy.
    */
   private GenreArtPreloadTask artTask;
   Handler artHandler = new ArtUpdateHandler(this);
   Handler refreshHandler = new RefreshHandler(this);

   public GenreBrowserActivity() {
   }
   
   /**
    * With a handler, the query runs asynchronously and this returns null, since the cursor is
    * delivered through the handler; without one, it queries synchronously and returns the cursor.
    * Every keyword in filter must match the name.
    */
   Cursor queryGenres(AsyncQueryHandler handler, String filter) {
      String whereclause = null;
      String[] whereargs = null;
      StringBuilder where = new StringBuilder();
      
      // If directory mode is turned on, only show genres
      // that have music files inside the specified dir.
      if(baseDir == null) {
         where.append("(" + MediaStore.Audio.Genres._ID + " IN " +
               "(SELECT DISTINCT " + MediaStore.Audio.Genres.Members.GENRE_ID + " FROM audio_genres_map" + 
               " WHERE " + MediaStore.Audio.Genres.Members.AUDIO_ID + " IN " +
                     "(select " + MediaStore.Audio.Genres.Members._ID + " FROM audio_meta WHERE is_music=1))" +
         " OR name='Podcast')");
         where.append(" AND " + MediaStore.Audio.Genres.NAME + " != ''");
      } else {
         where.append("(" + MediaStore.Audio.Genres._ID + " IN " +
               "(SELECT DISTINCT " + MediaStore.Audio.Genres.Members.GENRE_ID + " FROM audio_genres_map" + 
               " WHERE " + MediaStore.Audio.Genres.Members.AUDIO_ID + " IN " +
               "(select " + MediaStore.Audio.Genres.Members._ID + " FROM " +
               "audio_meta WHERE " + MediaStore.Audio.Genres.Members.DATA + " LIKE ? AND is_music=1))" +
         " OR name='Podcast')");
         where.append(" AND " + MediaStore.Audio.Genres.NAME + " != ''");
         // The trailing slash limits matches to files inside the folder, e.g. baseDir "/mnt/music"
         // gives "/mnt/music/%", which excludes "/mnt/musicold/a.mp3".
         whereargs = new String[] { baseDir + "/%" };
      }
      
      if(filter != null) {
         // Splitting on a single space turns "pop rock" into two LIKE clauses joined by AND, so
         // "Rock Pop" also matches; sqlEscapeString quotes each pattern so an apostrophe in a
         // keyword cannot break the statement.
         String[] keywords = filter.split(" ");
         for(int i = 0; i < keywords.length; i++) {
            where.append(" AND ");
            where.append(MediaStore.Audio.Genres.NAME + " LIKE "
                  + DatabaseUtils.sqlEscapeString("%" + keywords[i] + "%"));
         }
      }
      
      whereclause = where.toString();
      Cursor c = null;
      if(handler != null) {
         // Token 0 and a null cookie; results are ordered by genre name in both paths.
         handler.startQuery(0, null, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                  projection, whereclause, whereargs, MediaStore.Audio.Genres.NAME);
      } else {
         c = MusicUtils.query(this, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                  projection, whereclause, whereargs, MediaStore.Audio.Genres.NAME);
      }
      return c;
   }

   /**
    * count is passed twice: once to pick the plural form and once as the format argument.
    */
   void showArtSuccess(int count) {
      Toast.makeText(this,
            getResources().getQuantityString(R.plurals.genreart_success, count, count),
            Toast.LENGTH_SHORT).show();
   }

   // Applies the configured click action to the genre at the given list position.
   void onGenreItemClick(int position, long id) {
      // browseMode comes from the genre click-action setting; any value other than the three named
      // here is passed on to browseGenre.
      if("browse_tracks".equals(browseMode)) {
         Intent intent = new Intent(Intent.ACTION_PICK);
         // The cursor is moved to the clicked row so the genre name can be read alongside the id
         // supplied by the list.
         cursor.moveToPosition(position);
         String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
         intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
         intent.putExtra("genre", String.valueOf(id));
         intent.putExtra("genrename", name);
         MusicUtils.startBrowseActivity(this, intent, "genre");
      } else if("enqueue".equals(browseMode)) {
         MusicUtils.enqueue(this, MusicUtils.getSongListForGenre(this, id, baseDir));
      } else if("play".equals(browseMode)) {
         MusicUtils.playAll(this, MusicUtils.getSongListForGenre(this, id, baseDir), 0);
      } else {
         cursor.moveToPosition(position);
         MusicUtils.browseGenre(this, browseMode, id,
               cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
      }
   }

   // Refreshes the art of the visible row showing the given genre.
   void updateGenreArt(String name, long id) {
      // Only the currently attached row views are scanned; the loop stops at the first row whose
      // holder matches the id.
      if(adapter != null) {
         int childCount = list.getChildCount();
         for(int i = 0; i < childCount; i++) {
            // Assumes every list child carries a GenreViewHolder tag.
            GenreViewHolder holder = (GenreViewHolder)list.getChildAt(i).getTag();
            if(holder.genreId == id) {
               ImageView icon = holder.icon;
               Drawable art = ArtworkCache.getGenreDrawable(Long.valueOf(id), name, artSize, artSize).drawable;
               icon.setImageDrawable(art);
               // When no art is cached, the default icon goes in as the background so the row
               // still shows a placeholder.
               if(art != null) {
                  icon.setBackgroundDrawable(null);
                  return;
               }
               icon.setBackgroundDrawable(defaultArt);
               return;
            }
         }
      }
   }

   void showArtCleared() {
      Toast.makeText(this, getResources().getString(R.string.genreart_cleared),
            Toast.LENGTH_SHORT).show();
   }

   void showArtFailure() {
      Toast.makeText(this, getResources().getString(R.string.genreart_failure),
            Toast.LENGTH_SHORT).show();
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Restores the context-menu selection so an activity result delivered after recreation still
      // targets the same genre.
      if(savedInstanceState != null) {
         genreId = savedInstanceState.getLong("selectedgenreid");
         genreName = savedInstanceState.getString("selectedgenrename");
         isUnknownGenre = savedInstanceState.getBoolean("isunknowngenre");
         hasIllustration = savedInstanceState.getBoolean("hasillustration");
      }
      
      // requestWindowFeature must run before any content is added to the window, so these calls
      // stay ahead of the view setup below.
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      getWindow().setFormat(PixelFormat.RGBA_8888);
      
      serviceToken = MusicUtils.bindToService(this, serviceConnection);
      IntentFilter f = new IntentFilter();
      f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
      f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
      f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      f.addAction("ACTION_MEDIA_TAG_MODIFIED");
      // With a data scheme set, the filter only matches intents carrying a file: URI, which
      // includes the custom tag-modified action.
      f.addDataScheme("file");
      registerReceiver(scannerReceiver, f);

      IntentFilter iF = new IntentFilter();
      // Registered for the whole lifetime; the quit menu item unregisters it early and nulls the
      // field so onDestroy skips it.
      iF.addAction("com.lorvirel.playerprolegacy.quit");
      registerReceiver(quitReceiver, iF);

      PlayerProSettings settings = PlayerProSettings.createDeferred(this);
      SkinHelper skinHelper = new SkinHelper(this, settings);
      artLoader = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_MODE);

      MusicUtils.updateButtonBar(this, R.id.genretab);
      
      list = (ListView)findViewById(android.R.id.list);
      list.setOnCreateContextMenuListener(this);
      list.setTextFilterEnabled(true);
      list.setOnItemClickListener(new GenreItemClickListener(this));
      
      // These flags are consumed in onStart, which shows at most one of the three dialogs.
      showQuickTour = settings.checkFirstAccess();
      showUpdate = settings.checkVersionUpgrade();
      showSdCardWarning = settings.isSdcardWarning();
      pendingGenreTab = false;
      
      defaultArt = skinHelper.getUnknownAlbumListIcon();
      defaultArt.setFilterBitmap(false);
      defaultArt.setDither(false);
      
      Resources res = getResources();
      artSize = res.getDimensionPixelSize(R.dimen.default_list_dimen);
      
      artMode = settings.isGenreAutoArtDownload();
      
      // baseDir stays null unless folder mode is on, and null means the whole library in
      // queryGenres and every song-list lookup here.
      if(settings.isMusicFolderActivated()) {
         baseDir = settings.getMusicFolder();
      }
      
      browseMode = settings.getGenreClickAction();
      
      String lockOrientation = settings.getLockOrientation();
      if("lock_portrait".equals(lockOrientation)) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else if("lock_landscape".equals(lockOrientation)) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      
      // Non-null only when a previous instance retained its state during a configuration change.
      GenreRetainedState state = (GenreRetainedState)getLastCustomNonConfigurationInstance();
      deleteGenre = (state != null ? state.deleteDialog : null);
      if(deleteGenre != null) {
         // The retained delete controller is rebound to this activity so its dialog keeps working
         // after rotation.
         deleteGenre.resume(this);
      }
        
      adapter = (state != null ? state.adapter : null);
      // With a fresh adapter, the title reads "working" until bindCursor replaces it with the
      // genres title once the async query returns.
      if (adapter == null) {
         adapter = new GenreCursorAdapter(getApplication(), skinHelper,
               this, new String[] {}, new int[] {});
         
         list.setAdapter(adapter);
         setTitle(R.string.working_genres);
         queryGenres(adapter.getQueryHandler(), null);
      } else {
         // A retained adapter is pointed at this activity; if it still holds a cursor it is bound
         // directly, avoiding a new query.
         adapter.setActivity(this);
         list.setAdapter(adapter);
         cursor = adapter.getCursor();
         if(cursor != null) {
            bindCursor(cursor);
         } else {
            queryGenres(adapter.getQueryHandler(), null);
         }
      }
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request codes match those passed to startActivityForResult in this class; unknown codes
      // are ignored.
      switch(requestCode) {
         // A cancel here closes the screen; any other result requeries the genre list.
         case 11:
            if (resultCode == RESULT_CANCELED) {
               finish();
            } else {
               queryGenres(adapter.getQueryHandler(), null);
            }
            break;
            
         // A new playlist created from the playlist picker receives every song of the selected
         // genre; its id is the last path segment of the returned URI.
         case 4:
            if (resultCode == RESULT_OK) {
               Uri uri = data.getData();
               if (uri != null) {
                  long[] tracks = MusicUtils.getSongListForGenre(this, genreId, baseDir);
                  long playlist = Long.parseLong(uri.getLastPathSegment());
                  MusicUtils.addToPlaylist(this, tracks, playlist);
               }
            }
            break;
            
         case 36:
            if(resultCode == RESULT_OK) {
               MusicUtils.handleEditResult(this, data, true);
            }
            break;
          
         // Saves the now-playing queue into the newly created playlist; nothing happens if the
         // queue is null.
         case 53:
            if (resultCode == RESULT_OK) {
               Uri uri = data.getData();
               if (uri != null) {
                  long[] queue = MusicUtils.getQueue();
                  if (queue != null) {
                     long playlist = Integer.parseInt(uri.getLastPathSegment());
                     MusicUtils.addToPlaylist(this, queue, playlist);
                  }
               }
            }
            break;
            
         case 43:
            // The progress dialog cannot be cancelled by the user while the picked image is loaded
            // and saved for the selected genre.
            if(resultCode == RESULT_OK) {
              progressDialog = ProgressDialog.show(this, "",  
                    getString(R.string.dialog_saving_genre_art), true, false);
              new ArtLoadTask(this, genreId, genreName, data.getData(),
                    new GenreArtSaveCallback(this)).execute();
            }
            break;
            
         // The picker (22) and cropper (75) report success through a boolean extra; on success,
         // message 16428 with the genre name and id goes to artHandler.
         case 22:
         case 75:
            if(resultCode == RESULT_OK) {
               if(data.getBooleanExtra("success", false)) {
                  Intent intent = new Intent();
                  intent.putExtra("genre", genreName);
                  intent.putExtra("genreid", genreId);
                  Message msg = artHandler.obtainMessage(16428);
                  msg.obj = intent;
                  artHandler.sendMessage(msg);
               }
            }
            break;
            
         // A settings change can alter the tab layout, so it is reloaded on return.
         case 24:
            if(resultCode == RESULT_OK) {
               MusicUtils.reloadTabLayout(this, R.id.genretab);
            }
            break;
      }
   }
   
   /**
    * Receives each query result. The art preload starts only once per instance and only for a
    * non-empty cursor; afterwards, the branch on the cursor field treats null as an unavailable
    * database.
    */
   public void bindCursor(Cursor newCursor) {
      if(adapter != null) {
         if(newCursor != null && newCursor.getCount() > 0 &&
               artTask == null) {
            long[] ids = new long[newCursor.getCount()];
            String[] names = new String[newCursor.getCount()];
            newCursor.moveToFirst();
            // Index and cursor advance together over exactly getCount rows, so for three genres
            // ids and names each receive three entries.
            for(int ix = 0; ix < ids.length; ) {
               ids[ix] = newCursor.getLong(0);
               names[ix] = newCursor.getString(1);
               ++ix;
               newCursor.moveToNext();
            }
            artTask = (GenreArtPreloadTask)new GenreArtPreloadTask(this, ids, names,
                  1, artSize, artMode).execute();
         }
         
         adapter.changeCursor(newCursor);
         if(cursor == null) {
            MusicUtils.showDatabaseError(this);
            closeContextMenu();
            // Posts an empty message to refreshHandler after one second and marks the tab as
            // pending.
            refreshHandler.sendEmptyMessageDelayed(0, 1000);
            pendingGenreTab = true;
         } else {
            if(!positionRestored) {
               // Restores the static position once, e.g. first visible row 12 with top -30 scrolls
               // back so row 12 sits 30 pixels above the list top.
               list.setSelectionFromTop(savedPosition, savedOffset);
               positionRestored = true;
            }
            if(pendingGenreTab) {
               MusicUtils.hideDatabaseError(this);
               MusicUtils.updateButtonBar(this, R.id.genretab);
               pendingGenreTab = false;
            }
            setTitle(R.string.genres_title);
         }
      }
   }
   
   /**
    * Stores the first visible position and the top pixel offset of the first child; the offset is
    * negative when that row is partly scrolled off.
    */
   private void saveScrollPosition() {
      if(list != null) {
         savedPosition = list.getFirstVisiblePosition();
         // An empty list has no child, so the previous offset is kept.
         if(list.getChildAt(0) != null) {
            View child = list.getChildAt(0);
            savedOffset = child.getTop(); 
         }
      }
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // Menu ids are matched in onOptionsItemSelected; 53 and 24 double as request codes for the
      // activities they start.
      MusicUtils.setMenuIcon(menu.add(0, 49, 0, R.string.play_all),
            R.drawable.ic_menu_play_clip);
      MusicUtils.setMenuIcon(menu.add(0, 9, 0, R.string.shuffle_all),
            R.drawable.ic_menu_shuffle);
      menu.add(0, 8, 0, R.string.party_shuffle);
      MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings),
            R.drawable.ic_menu_preferences);
      // The effects entry appears only when an equalizer or effects are available.
      if (hasEqualizer || hasEffects) {
         MusicUtils.setMenuIcon(menu.add(0, 48, 0, R.string.effectspanel),
               R.drawable.ic_menu_eq);
      }
      MusicUtils.setMenuIcon(menu.add(0, 37, 0, R.string.search_title), 
            R.drawable.ic_menu_search);
      // Saving the queue is offered only when the now-playing source flag is off.
      if(!isNowPlayingSource) {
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
   public boolean onPrepareOptionsMenu(Menu menu) {
      MusicUtils.prepareOptionsMenu(menu);
      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         // The receiver is unregistered and nulled before exiting so onDestroy does not unregister
         // it twice, which would throw IllegalArgumentException.
         case 44:
            unregisterReceiver(quitReceiver);
            quitReceiver = null;
            MusicUtils.exitApp(GenreBrowserActivity.this);
            finish();
            return true;
            
         case 8:
            MusicUtils.togglePartyShuffle();
            break;
            
         case 9:
         case 49:
            // Play all and shuffle all use every genre in the current cursor, expanded to songs
            // under baseDir; the do-while is safe because the count check and moveToFirst ensure a
            // first row.
            if (cursor != null && cursor.getCount() > 0) {
               // This local array shadows the list field inside this case.
               long [] list = new long[cursor.getCount()];
               cursor.moveToFirst();
               int colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
               int ix = 0;
               
               do {
                  list[ix++] = cursor.getLong(colidx);
               } while (cursor.moveToNext());
               
               list = MusicUtils.getSongListForGenres(this, list, baseDir);
               if (item.getItemId() == 49) {
                  MusicUtils.playAll(this, list, 0);
               } else if (item.getItemId() == 9) {
                  MusicUtils.shuffleAll(this, list);
               }
            }
            break;
            
         case 24: {
            Intent intent = new Intent();
            intent.setClass(this, PlayerProSettingsActivity.class);
            startActivityForResult(intent, 24);
            break;
         }
            
         case 48:
            // The equalizer screen takes priority; the effects dialog is shown only when effects
            // exist without an equalizer.
            if (hasEqualizer) {
               Intent intent = new Intent();
               intent.setClass(this, EqualizerActivity.class);
               startActivity(intent);
            } else if(hasEffects){
               showDialog(48);
            }
            break;
            
         case 37:
            onSearchRequested();
            break;
            
         case 53: {
            Intent intent = new Intent();
            intent.setClass(this, CreatePlaylist.class);
            startActivityForResult(intent, 53);
            break;
         }
            
         case 54:
            MusicUtils.clearQueue();
            break;
            
         case 50:
            showDialog(50);
            break;
            
         case android.R.id.home:
            finish();
            break;
            
         default:
            return super.onOptionsItemSelected(item);
      }
      return true;
   }
   
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
      // The action already bound to a plain click is left out of the context menu.
      if(!"play".equals(browseMode)) {
         menu.add(0, 5, 0, R.string.play_selection);
      }
      if(!"enqueue".equals(browseMode)) {
         menu.add(0, 12, 0, R.string.enqueue);
      }
      menu.add(0, 39, 0, R.string.shuffle);
      if(!"browse_tracks".equals(browseMode)) {
         menu.add(0, 27, 0, R.string.browse);
      }
      menu.add(0, 1, 0, R.string.add_to_playlist);

      AdapterContextMenuInfo mi = (AdapterContextMenuInfo) menuInfo;
      // The selected row's id and name are stored in fields because later callbacks, including
      // dialog and activity results, get no menu info.
      cursor.moveToPosition(mi.position);
      genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
      genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
      isUnknownGenre = MusicUtils.isUnknown(genreName);

      if (isUnknownGenre) {
         menu.setHeaderTitle(getString(R.string.unknown_genre_name));
      } else {
         menu.setHeaderTitle(genreName);
         ViewHolder holder = (ViewHolder)mi.targetView.getTag();
         // Records whether the row currently shows art, so the art dialog can offer options
         // accordingly.
         hasIllustration = holder.playIcon.getDrawable() != null;
         menu.add(0, 42, 0, R.string.manage_genre_art);
      }
      menu.add(0, 36, 0, R.string.edit_item);
      if (!isUnknownGenre) {
         // Id 37 here is dispatched by onContextItemSelected, separately from the options-menu
         // item with the same id.
         menu.add(0, 37, 0, R.string.search_title);
      }
      menu.add(0, 10, 0, R.string.delete_item);
   }
   
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         case 5: {
            long [] list = MusicUtils.getSongListForGenre(this, genreId, baseDir);
            MusicUtils.playAll(this, list, 0);
            return true;
         }
            
         case 12: {
            long [] list = MusicUtils.getSongListForGenre(this, genreId, baseDir);
            MusicUtils.enqueue(this, list);
            return true;
         }
            
         case 27:  {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(Uri.EMPTY, "com.lorvirel.playerprolegacy.dir/track");
            intent.putExtra("genre", String.valueOf(genreId));
            intent.putExtra("genrename", genreName);
            MusicUtils.startBrowseActivity(this, intent, "genre");
            return true;
         }
            
         case 39: {
            long [] list = MusicUtils.getSongListForGenre(this, genreId, baseDir);
            MusicUtils.shuffleAll(this, list);
            return true;
         }
            
         case 1: {  
            PlaylistPickerDialog plD = PlaylistPickerDialog.newInstance();
            plD.show(getSupportFragmentManager(), "AddToPlaylistFragment");
            return true;
         }
            
         case 42:
            GenreArtDialog gaD = GenreArtDialog.newInstance(hasIllustration);
            gaD.show(getSupportFragmentManager(), "ManageIllustrationFragment");
            return true;
            
         case 36: {
            long[] songlist = MusicUtils.getSongListForGenre(this, genreId, baseDir);
            Intent intent = new Intent();
            intent.setClass(this, EditActivity.class);
            intent.putExtra("trackids", songlist);
            intent.putExtra("trackgenre", genreName);
            intent.putExtra("genreid", genreId);
            startActivityForResult(intent, 36);
            return true;
         }
            
         case 37:
            Intent intent = new Intent();
            intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = genreName;
            String text = genreName;
            intent.putExtra("android.intent.extra.genre", genreName);
            // The focus extra marks the search as a genre search, and the chooser title is built
            // from the mediasearch string with the genre name.
            intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS,
                  MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE);
            title = getString(R.string.mediasearch, title);
            intent.putExtra(SearchManager.QUERY, text);
            startActivity(Intent.createChooser(intent, title));
            return true;
            
         case 10:
            // The controller is kept in a field so onCreateDialog(10) and the retained state can
            // both reach it.
            long[] list = MusicUtils.getSongListForGenre(this, genreId, baseDir);
            String f = String.format(getString(R.string.delete_genre_desc), genreName);
            deleteGenre = new DeleteDialogController(f, list, this);
            showDialog(10);
            return true;
      }
      return super.onContextItemSelected(item);
   }
   
   @Override
   protected Dialog onCreateDialog(int id) {
      // deleteGenre is null unless a delete was chosen or retained.
      return MusicUtils.createDialog(id, this, deleteGenre);
   }
   
   @Override
   public void onPlaylistAction(int actionId, long playlistId) {
      // 3 adds the genre's songs to an existing playlist, 12 enqueues them, and 4 creates a new
      // playlist whose result is handled in onActivityResult case 4.
      switch(actionId) {
         case 3:
            MusicUtils.addToPlaylist(this, MusicUtils.getSongListForGenre(this, genreId, baseDir), playlistId);
            break;
            
         case 12: 
            MusicUtils.enqueue(this, MusicUtils.getSongListForGenre(this, genreId, baseDir));
            break;
            
         case 4: 
            Intent intent = new Intent();
            intent.setClass(this, CreatePlaylist.class);
            startActivityForResult(intent, 4);
            break;
      }
   }
   
   @Override
   public void onArtAction(int actionId) {
      switch(actionId) {
         // Uses the system content picker for any image type; the chosen URI returns under request
         // code 43.
         case 43: {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,
                  getString(R.string.pick_art_app)), 43);
            break;
         }
            
         case 75: {
            Bundle bundle = new Bundle();
            bundle.putString("genre", genreName);
            bundle.putLong("genreid", genreId);
            Intent intent = new Intent();
            intent.setClass(this, ArtCropperActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 75);
            break;
         }
            
         // Runs a refresh task for the selected genre, and GenreArtCallback receives the outcome.
         case 21:
            new ArtRefreshTask(this, genreId, genreName,
                  new GenreArtCallback(this, genreName, genreId)).execute();
            break;
            
         case 22: {
            Bundle bundle = new Bundle();
            bundle.putString("genre", genreName);
            bundle.putLong("genreid", genreId);
            Intent intent = new Intent();
            intent.setClass(this, GenreArtPickerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 22);
            break;
         }
            
         // Hands the genre to artHandler as message 16427 instead of doing the work here.
         case 23:
            Intent i = new Intent();
            i.putExtra("genre", genreName);
            i.putExtra("genreid", genreId);
            Message msg = artHandler.obtainMessage(16427);
            msg.obj = i;
            artHandler.sendMessage(msg);
            break;
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outcicle) {
      // Keys must match those read back in onCreate.
      outcicle.putLong("selectedgenreid", genreId);
      outcicle.putString("selectedgenrename", genreName);
      outcicle.putBoolean("isunknowngenre", isUnknownGenre);
      outcicle.putBoolean("hasillustration", hasIllustration);
      super.onSaveInstanceState(outcicle);
   }
   
   @Override
   public void onDestroy() {
      // The scroll position is saved before the list loses its adapter, because an empty list
      // would give no position.
      saveScrollPosition();
      MusicUtils.unbindFromService(serviceToken);
      artworkConnection.release(this);
      
      // The cursor is released only when no retained instance will reuse it.
      if(!keepCursor && adapter != null) {
         adapter.changeCursor(null);
      }
      
      if(artTask != null) {
         // Passing false lets a running preload finish its current step instead of being
         // interrupted.
         artTask.cancel(false);
         artTask = null;
      }
      
      if(deleteGenre != null) {
         // Detaching keeps the retained controller from holding this destroyed activity.
         deleteGenre.detach();
      }
      list.setAdapter(null);
      adapter = null;
      unregisterReceiver(scannerReceiver);
      if(quitReceiver != null) {
         unregisterReceiver(quitReceiver);
      }
      super.onDestroy();
   }
   
   @Override
   public void onPause() {
      // These two receivers are registered in onResume, so each pause must unregister both to keep
      // the pairing balanced.
      unregisterReceiver(metaChangedReceiver);
      unregisterReceiver(artUpdateReceiver);
      // Pending messages are dropped so they cannot touch the UI while the activity is paused.
      refreshHandler.removeCallbacksAndMessages(null);
      artHandler.removeCallbacksAndMessages(null);
      saveScrollPosition();
      super.onPause();
   }
   
   @Override
   public void onResume() {
      super.onResume();
      
      IntentFilter iF = new IntentFilter();
      iF.addAction("GENRE_ART_UPDATE");
      registerReceiver(artUpdateReceiver, iF);

      iF = new IntentFilter();
      iF.addAction("com.lorvirel.playerprolegacy.metachanged");
      iF.addAction("com.lorvirel.playerprolegacy.queuechanged");
      registerReceiver(metaChangedReceiver, iF);
      // Called directly with null context and intent to refresh immediately after registering, so
      // the receiver must accept nulls.
      metaChangedReceiver.onReceive(null, null);
      
      MusicUtils.updateNowPlaying(this);
      MusicUtils.selectTab(this, R.id.genretab);
   }
   
   @Override
   protected void onStart() {
      super.onStart();
      // Priority is quick tour, then update notes, then the SD card warning; each flag is cleared
      // so its dialog appears only once per instance.
      if(showQuickTour) {
         showQuickTour = false;
         WelcomeDialog welcome = WelcomeDialog.newInstance();
         welcome.show(getSupportFragmentManager(), "PPOQuickTourFragment");
      } else if (showUpdate) {
         showUpdate = false;
         UpdateDialog update = UpdateDialog.newInstance();
         update.show(getSupportFragmentManager(), "PPOUpdateFragment");
      } else if (showSdCardWarning) {
         showSdCardWarning = false;
         SdcardDialog sdcard = SdcardDialog.newInstance();
         sdcard.show(getSupportFragmentManager(), "PPOSDCardFragment");
      }
   }
   
   // Keeps the adapter and a pending delete dialog across configuration changes.
   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      // Setting this before returning stops onDestroy from clearing the cursor inside the adapter
      // handed to the next instance.
      keepCursor = true;
      return new GenreRetainedState(adapter, deleteGenre);
   }
}
