/*
 * Mutable box for a single int, so a value can be shared and updated through one reference.
 */
package com.lorvirel.playerprolegacy;

public final class IntHolder {
	private int value;
	
	public IntHolder(int value) {
		this.value = value;
	}
	
	public final int getValue() {
		return value;
	}
	
	public final void setValue(int value) {
		this.value = value;
	}
}
