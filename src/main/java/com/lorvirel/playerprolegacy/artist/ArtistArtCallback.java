/*
 * Handles the artwork result for one row of an artist art adapter. A result is dropped if the
 * adapter's token has moved on since the request, or if the adapter has no activity and is not
 * being retained. A dropped result has its file deleted and its bitmap recycled. Otherwise the
 * file and bitmap go into the adapter's arrays at the row's position, or the placeholder is used
 * when there is no result. The row is then redrawn and its loading flag cleared.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.ArtworkResult;

final class ArtistArtCallback implements ResultCallback
{
    final ArtistArtAdapter adapter;
    private int position;
    /**
     * Copy of the adapter's token taken when the request was made, compared against the adapter's
     * current token on arrival.
     */
    private int requestToken;

    public ArtistArtCallback (ArtistArtAdapter adapter, int position, int token)
    {
        this.adapter = adapter;
        this.position = position;
        this.requestToken = token;
    }

    @Override
    public final void onResult (Object result)
    {
        ArtworkResult artwork = (ArtworkResult)result;
        // A token mismatch means the list was reloaded after this request started. A detached,
        // non-retained adapter will never show the result. In both cases nothing else owns the
        // file or bitmap, so they are released here.
        if (adapter.currentToken != requestToken || (adapter.activity == null && !adapter.retaining)) {
            if (artwork != null) {
                if (artwork.file != null) {
                    try {
                        artwork.file.delete();
                    } catch (Exception e) {
                    }
                }
                if (artwork.bitmap != null) {
                    artwork.bitmap.recycle();
                }
            }
            return;
        }
        if (artwork != null) {
            adapter.files[position] = artwork.file;
            adapter.bitmaps[position] = artwork.bitmap;
        } else {
            // A null result leaves no file, so the click listener will not offer to save this row.
            adapter.files[position] = null;
            adapter.bitmaps[position] = adapter.placeholder;
        }
        // Reads the bitmap back from the array so the row shows exactly what was stored, whether
        // artwork or placeholder.
        ArtistArtAdapter.updateItem(adapter, position, adapter.bitmaps[position]);
        // Cleared only after the row is updated.
        adapter.loading[position] = false;
    }
}
