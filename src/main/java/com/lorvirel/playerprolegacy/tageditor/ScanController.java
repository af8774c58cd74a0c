/*
 * Read-only view of save-and-scan progress, with a way to cancel it.
 */
package com.lorvirel.playerprolegacy.tageditor;

interface ScanController 
{
	public int getState();
	public void setActivity(EditActivity activity);
	public int getLimit();
	public int getResult();
	public String getScannedPath();
	public void cancel();
}
