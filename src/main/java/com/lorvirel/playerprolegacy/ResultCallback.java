/*
 * Generic single-method callback that receives one result value of type T.
 */
package com.lorvirel.playerprolegacy;

public interface ResultCallback<T> {
	void onResult(T result);
}
