/*
 * Receives the tag values common to the selected tracks and writes them into the group form. It
 * first clears the activity's reference to itself, so a later configuration change will not
 * re-attach a finished callback. It then repopulates the form and overwrites album, artist, album
 * artist, genre and year wherever the result map has a value. While detached, with activity null,
 * the result is dropped.
 */
package com.lorvirel.playerprolegacy.tageditor;

import com.lorvirel.playerprolegacy.ResultCallback;
import org.jaudiotagger.tag.FieldKey;

import java.util.Map;

final class MetadataCallback implements ResultCallback {

	private EditActivity activity;

	public MetadataCallback(EditActivity activity) {
		this.activity = activity;
	}

	public final void setActivity(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Object result) {
		// Keys absent from the map leave their field as populateFields set it.
		Map<FieldKey, String> results = (Map)result;
		if (activity != null) {

			activity.metadataCallback = null;

			activity.populateFields();

			if (results != null) {
				activity.populateFields();
				String a = results.get(FieldKey.ALBUM);
				if (a != null) {
					activity.albumField.setText(a);
				}
				a = results.get(FieldKey.ARTIST);
				if (a != null) {
					activity.artistField.setText(a);
				}
				a = results.get(FieldKey.ALBUM_ARTIST);
				if (a != null) {
					activity.albumArtistField.setText(a);
				}
				a = results.get(FieldKey.GENRE);
				if (a != null) {
					activity.genreField.setText(a);
				}
				a = results.get(FieldKey.YEAR);
				if (a != null) {
					activity.yearField.setText(a);
				}
			}
		}
	}
}
