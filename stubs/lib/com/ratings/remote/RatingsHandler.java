package com.ratings.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in, written from the player's calls, for the client contract of the ratings service that
 * a sync app offers to other players (RatingsServiceConnection binds it): star ratings, 0 to 5, of
 * a track named by title, artist and album.
 */
public interface RatingsHandler extends IInterface {
    int getRating(String title, String artist, String album) throws RemoteException;

    void setRating(String title, String artist, String album, int rating) throws RemoteException;
}
