/*
 * Lets another app pick one song from the library. A media query started in onCreate fills the
 * TrackListAdapter. A tap only marks a row, and OK returns the marked id as a content Uri. The
 * marked id, scroll state and focus survive recreation through the saved-state bundle.
 */
package com.lorvirel.playerprolegacy;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import com.lorvirel.playerprolegacy.skin.SkinHelper;

/**
 * Picks one song for another app (ACTION_GET_CONTENT or ACTION_PICK of audio): every song of the
 * library by title, a tap marks one, OK returns its content Uri.
 */
public class MusicPicker extends ListActivity implements View.OnClickListener {

    TrackListAdapter adapter;
    /** The list's scroll state to put back once the songs arrive. */
    Parcelable listState;
    /**
     * Whether the list had focus when the state was saved.
     */
    boolean restoreFocus;

    private MusicPickerQueryHandler queryHandler;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.music_picker_title);
        setContentView(R.layout.music_picker);
        SkinHelper skinHelper = new SkinHelper(this, PlayerProSettings.createDeferred(this));
        adapter = new TrackListAdapter(this, skinHelper, null, true);
        setListAdapter(adapter);
        getListView().setItemsCanFocus(false);
        findViewById(R.id.okay).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        if (icicle != null) {
            listState = icicle.getParcelable("liststate");
            restoreFocus = icicle.getBoolean("focused");
            // -1 is the "nothing marked" value that onClick tests for.
            adapter.setCheckedId(icicle.getLong("selectedid", -1));
        }
        queryHandler = new MusicPickerQueryHandler(this, this);
        setProgressBarIndeterminateVisibility(true);
        // Token 0 is the same token that onDestroy cancels. Only rows flagged as music are read,
        // sorted by title key.
        queryHandler.startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        adapter.setCheckedId(adapter.getAudioId(position));
        // OK is turned on only after a row has been marked.
        findViewById(R.id.okay).setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Cancel, or OK with nothing marked, finishes without a result, so the caller gets the
        // activity's default canceled result.
        if (view.getId() == R.id.okay && adapter.getCheckedId() >= 0) {
            setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, adapter.getCheckedId())));
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putParcelable("liststate", getListView().onSaveInstanceState());
        icicle.putBoolean("focused", getListView().hasFocus());
        // The three keys must match the ones onCreate reads back.
        icicle.putLong("selectedid", adapter.getCheckedId());
    }

    @Override
    protected void onDestroy() {
        // Cancels a query that is still running, so its result does not arrive after the screen is
        // gone.
        queryHandler.cancelOperation(0);
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
