/*
 * Collects the view ids of a player layout, covering time labels, seek bar, art, track text,
 * transport buttons, playlist, exit, shuffle and repeat, volume, rating and eq controls.
 */
package com.lorvirel.playerprolegacy.skin;

import com.lorvirel.playerprolegacy.R;

public final class MediaPlayerViewIds
{
	public int currentTimeId;
	public int totalTimeId;
	public int seekBarId;
	public int albumArtId;
	public int nowPlayingArtistId;
	public int nowPlayingAlbumId;
	public int nowPlayingTitleId;
	public int trackNumId;
	public int controlPrevId;
	public int controlPauseId;
	public int controlNextId;
	public int nowPlayingPlaylistId;
	public int controlShuffleId;
	public int controlRepeatId;
	public int nowPlayingExitId;
	public int volumeRatingsFlipperId;
	public int ratingBarId;
	public int controlVolId;
	public int volumeBarId;
	public int controlEqId;

	/**
	 * The byte argument is unused and only selects this overload; several of these R.id names also
	 * appear in MiniPlayerViewIds, so both classes resolve them to the same ids.
	 */
	public MediaPlayerViewIds( byte dummy )
	{
		currentTimeId = R.id.mp_currenttime;
		totalTimeId = R.id.mp_totaltime;
		seekBarId = R.id.mp_seekbar;
		albumArtId = R.id.mp_album_art;
		nowPlayingArtistId = R.id.mp_nowplaying_artist;
		nowPlayingAlbumId = R.id.mp_nowplaying_album;
		nowPlayingTitleId = R.id.mp_nowplaying_title;
		trackNumId = R.id.mp_tracknum;
		controlPrevId = R.id.mp_control_prev;
		controlPauseId = R.id.mp_control_pause;
		controlNextId = R.id.mp_control_next;
		nowPlayingPlaylistId = R.id.mp_nowplaying_playlist;
		controlShuffleId = R.id.mp_control_shuffle;
		controlRepeatId = R.id.mp_control_repeat;
		nowPlayingExitId = R.id.mp_nowplaying_exit;
		volumeRatingsFlipperId = R.id.mp_volume_ratings_flipper;
		ratingBarId = R.id.mp_rating_bar;
		controlVolId = R.id.mp_control_vol;
		volumeBarId = R.id.mp_volume_bar;
		controlEqId = R.id.mp_control_eq;
	}
	
	/**
	 * Leaves every id 0 so the fields can be assigned one by one.
	 */
	public MediaPlayerViewIds()
	{}
}
