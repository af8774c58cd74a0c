/*
 * Callback that the art menu dialogs call with the int action code of the chosen row.
 */
package com.lorvirel.playerprolegacy.dialogs;

public interface ArtActionListener {
	public void onArtAction(int action);
}
