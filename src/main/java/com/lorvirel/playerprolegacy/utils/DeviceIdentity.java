/*
 * Derives an int id for the storage volume that holds the external storage directory, so saved
 * data can be matched to the volume it came from.
 */
package com.lorvirel.playerprolegacy.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

/**
 * Identity of the mounted external storage, so that data saved for one card is not applied to
 * another.
 */
public final class DeviceIdentity {

    /**
     * Holds only static helpers and cannot be created.
     */
    private DeviceIdentity() {
    }

    /**
     * A stable id of the external storage volume: from its uuid (a card's volume serial), 0 for
     * built-in storage, which has none, or -1 when no volume holds the external storage directory.
     */
    public static int getDeviceId(Context context) {
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // getStorageVolume returns null when no known volume contains the path, which the check
        // below handles.
        StorageVolume volume = storage.getStorageVolume(Environment.getExternalStorageDirectory());
        if (volume == null) {
            return -1;
        }
        String uuid = volume.getUuid();
        // String.hashCode is not unique, so two different uuids can give the same id, including 0
        // or -1.
        return uuid != null ? uuid.hashCode() : 0;
    }
}
