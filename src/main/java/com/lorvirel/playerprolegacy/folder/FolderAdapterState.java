/*
 * Immutable holder that keeps a folder adapter, a delete-dialog controller and a share progress
 * dialog together as one object, so the three can be passed and kept as a unit.
 */
package com.lorvirel.playerprolegacy.folder;

import com.lorvirel.playerprolegacy.DeleteDialogController;
import com.lorvirel.playerprolegacy.ShareProgressDialog;

/**
 * Groups the folder adapter with its dialog controllers.
 */
final class FolderAdapterState
{
    public FolderAdapterState(FolderBrowserAdapter adp2, DeleteDialogController tds,
            ShareProgressDialog tsd)
    {
        adapter = adp2;
        folderData = tds;
        selection = tsd;
    }

    public final FolderBrowserAdapter adapter;
    public final DeleteDialogController folderData;
    public final ShareProgressDialog selection;
}
