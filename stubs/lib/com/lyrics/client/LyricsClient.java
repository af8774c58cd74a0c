package com.lyrics.client;

import android.content.Context;

/**
 * Stand-in for the lyrics provider's client library, which is not published: no lyrics service
 * is connected on this host, so getServiceName() reports none.
 */
public class LyricsClient {

    public LyricsClient(Context context) {
    }

    public static void initialize() {
    }

    /** The name of the connected lyrics service, or null when there is none. */
    public String getServiceName() {
        return null;
    }

    public void release() {
    }

    /** Connects to the lyrics service; with none on this host there is nothing to connect to. */
    public void connect() {
    }

    public boolean isConnected() {
        return false;
    }
}
