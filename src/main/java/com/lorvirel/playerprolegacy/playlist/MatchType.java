/*
 * Selects whether a smart playlist's rules must all match, or any one may.
 */
package com.lorvirel.playerprolegacy.playlist;

public enum MatchType {
	and("AND"),
	or("OR");
	
	final String label;

    MatchType(String label) {
		this.label = label;
	}
}
