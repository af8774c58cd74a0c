/*
 * Holds a ContextWrapper in a package-visible field so other code in this package can read it.
 */
package com.lorvirel.playerprolegacy;

import android.content.ContextWrapper;

public final class ContextHolder {
	ContextWrapper context;
	
	ContextHolder(ContextWrapper context) {
		this.context = context;
	}
}
