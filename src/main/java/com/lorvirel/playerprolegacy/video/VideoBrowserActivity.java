/*
 * Lists library videos sorted by title and plays them in VideoPlayerActivity. It also handles its
 * context menu, options menu and delete dialog. onCreate binds the playback service, builds the
 * skinned list and starts an asynchronous query. onVideosLoaded swaps the cursor into the adapter.
 * The row chosen for the context menu is kept in selectedId and selectedTitle and saved across
 * recreation. onDestroy undoes onCreate in turn: it unbinds, cancels the query, detaches the
 * delete task, drops the cursor and unregisters the quit receiver.
 */
package com.lorvirel.playerprolegacy.video;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import com.lorvirel.playerprolegacy.ContextHolder;
import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.PlayerConstants;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprolegacy.skin.NowPlayingViewIds;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * The videos of the library (mime type dir/video), by title; a tap plays them from the one tapped.
 */
public class VideoBrowserActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener {

    /**
     * Column order matters: onCreateContextMenu reads the id at index 0 and the title at index 1,
     * while the adapter looks its columns up by name.
     */
    private static final String[] projection = new String[] {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DURATION
    };

    private ListView listView;
    private VideoListAdapter adapter;
    private NowPlayingViewIds nowPlayingView;
    /**
     * Token from bindToService, handed back to unbindFromService in onDestroy.
     */
    private ContextHolder serviceToken;
    /**
     * Set when the delete item is chosen; onCreateDialog gives it to createDialog, and onDestroy
     * detaches it.
     */
    private DeleteDialogController deleteTask;
    /**
     * The row the context menu was opened on. It is restored from the saved state, so a delete or
     * play survives recreation.
     */
    private long selectedId;
    private String selectedTitle;
    private QueryHandler queryHandler;
    private BroadcastReceiver quitReceiver = new QuitReceiver(this);

    /** Shows the videos that the query found. */
    private static final class QueryHandler extends AsyncQueryHandler {
        /**
         * A static class with an explicit reference to the activity, in place of an inner class.
         */
        final VideoBrowserActivity activity;

        QueryHandler(VideoBrowserActivity activity) {
            super(activity.getContentResolver());
            this.activity = activity;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            activity.onVideosLoaded(cursor);
        }
    }

    /** Closes the screen when the app quits. */
    private static final class QuitReceiver extends BroadcastReceiver {
        final VideoBrowserActivity activity;

        QuitReceiver(VideoBrowserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature must run before any content view is set, so both feature requests
        // come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // When opened inside the tab layout (the withtabs extra), the title bar is hidden.
        if (getIntent().getBooleanExtra("withtabs", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (icicle != null) {
            selectedId = icicle.getLong("selectedid");
            selectedTitle = icicle.getString("selectedtitle");
        }
        // Binds with no callback; the now-playing bar is refreshed in onResume instead.
        serviceToken = MusicUtils.bindToService(this, null);
        // Registered here and unregistered in onDestroy, so the screen closes on quit at any point
        // in its life.
        registerReceiver(quitReceiver, new IntentFilter("com.lorvirel.playerprolegacy.quit"));
        SkinHelper skinHelper = new SkinHelper(this, PlayerProSettings.createDeferred(this));
        nowPlayingView = skinHelper.setupMediaPicker(this, PlayerConstants.MEDIA_PICKER_LIST);
        MusicUtils.updateButtonBar(this, R.id.videotab);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        // Created with no cursor; onVideosLoaded fills it in.
        adapter = new VideoListAdapter(getApplication(), skinHelper);
        listView.setAdapter(adapter);
        queryHandler = new QueryHandler(this);
        queryVideos();
    }

    private void queryVideos() {
        // Token 0 matches cancelOperation(0) in onDestroy. There is no selection, so every video
        // on external storage is listed, sorted by title.
        queryHandler.startQuery(0, null, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.TITLE);
    }

    void onVideosLoaded(Cursor cursor) {
        // A null adapter means onDestroy has already run, so a late cursor is closed here instead
        // of being leaked.
        if (adapter == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // changeCursor closes the previous cursor, and a null cursor empties the list.
        adapter.changeCursor(cursor);
        if (cursor == null) {
            MusicUtils.showDatabaseError(this);
            return;
        }
        // The title is set only after a successful load.
        setTitle(R.string.videos_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // The whole loaded list becomes the playlist, and the tapped row's position says where to
        // start. For example, tapping the third of five videos passes all five ids with position
        // 2.
        intent.putExtra("playlist", MusicUtils.getSongListForCursor(adapter.getCursor()));
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        Cursor cursor = adapter.getCursor();
        // info.position comes from this list, so it indexes the adapter's cursor directly.
        cursor.moveToPosition(info.position);
        selectedId = cursor.getLong(0);
        selectedTitle = cursor.getString(1);
        menu.setHeaderTitle(selectedTitle);
        // Item ids 5 and 10 are the cases handled in onContextItemSelected.
        menu.add(0, 5, 0, R.string.play_selection);
        menu.add(0, 10, 0, R.string.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5:
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                // Only the selected video is passed, with no position extra.
                intent.putExtra("playlist", new long[] {selectedId});
                startActivity(intent);
                return true;
            case 10:
                deleteTask = new DeleteDialogController(getString(R.string.delete_song_desc, selectedTitle),
                        new long[] {selectedId}, "video", this);
                // Dialog id 10 goes through onCreateDialog, which uses the deleteTask built just
                // above.
                showDialog(10);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return MusicUtils.createDialog(id, this, deleteTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Ids 24 and 44 match the cases in onOptionsItemSelected.
        MusicUtils.setMenuIcon(menu.add(0, 24, 0, R.string.settings), R.drawable.ic_menu_preferences);
        MusicUtils.setMenuIcon(menu.add(0, 44, 0, R.string.quit), R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 24:
                // Request code 24 brings the result back to onActivityResult, which reloads the
                // tabs only on RESULT_OK.
                startActivityForResult(new Intent(this, PlayerProSettingsActivity.class), 24);
                return true;
            case 44:
                // exitApp runs before finish so the whole app stops, not just this screen.
                MusicUtils.exitApp(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 24 && resultCode == RESULT_OK) {
            MusicUtils.reloadTabLayout(this, R.id.videotab);
        } else if (requestCode == 11) {
            queryVideos();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate, so the context-menu selection survives recreation.
        outState.putLong("selectedid", selectedId);
        outState.putString("selectedtitle", selectedTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the bar shows current playback after returning from another
        // screen.
        MusicUtils.updateNowPlaying(this, nowPlayingView);
        MusicUtils.selectTab(this, R.id.videotab);
    }

    @Override
    public void onDestroy() {
        MusicUtils.unbindFromService(serviceToken);
        // Cancelling token 0 stops a pending query. Any cursor that arrives later is closed in
        // onVideosLoaded, because adapter is set to null below.
        queryHandler.cancelOperation(0);
        if (deleteTask != null) {
            deleteTask.detach();
        }
        listView.setAdapter(null);
        // Closes the current cursor before the adapter reference is dropped.
        adapter.changeCursor(null);
        adapter = null;
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }
}
