package com.lorvirel.playerprolegacy;

/**
 * The now-playing screen's delete and share helpers, kept across a configuration change; fields
 * may be reassigned after construction.
 */
final class ServicePair {
    public DeleteDialogController first;
    public ShareProgressDialog second;

    public ServicePair(DeleteDialogController first, ShareProgressDialog second) {
        this.first = first;
        this.second = second;
    }
}
