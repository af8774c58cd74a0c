/*
 * Base for such job callbacks. The names and ids are parallel arrays: index i of one belongs to
 * index i of the other.
 */
package com.lorvirel.playerprolegacy;

/**
 * An ArtworkUpdateListener that remembers the names and ids of the items its job works on, so
 * progress reported by name can be matched back to an id.
 */
public abstract class BackgroundTask implements ArtworkUpdateListener {
	protected final String[] names;
	protected final Long[] ids;

	/**
	 * With no items, both arrays are empty, never null.
	 */
	public BackgroundTask() {
		this.names = new String[0];
		this.ids = new Long[0];
	}

	public BackgroundTask(String name, Long id) {
		this.names = new String[] {name};
		this.ids = new Long[] {id};
	}
}
