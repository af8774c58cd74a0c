/*
 * Opens the provider's SQLite database at schema version 10 and hands table creation and upgrades
 * to PlayerProProvider.createOrUpgradeTables, passing the stored version, or 0 for a new file.
 * Each open, unless skipCleanup is set, first stamps the opened file as just used and then prunes
 * "externalplayerpro-" databases: any older than 60 days is deleted, and then the least recently
 * modified are deleted until at most two remain.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

final class PlayerProDatabaseHelper extends SQLiteOpenHelper {
	final Context context;
	final boolean skipCleanup;
	
	public PlayerProDatabaseHelper(Context context, String dbname, boolean skipCleanup) {
		// The null factory uses the default cursor factory; raising 10 makes onUpgrade run with
		// the version stored in the file.
		super(context, dbname, null, 10);
		this.context = context;
		this.skipCleanup = skipCleanup;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		PlayerProProvider.createOrUpgradeTables(database, 0);
	}

	@Override
	public final void onOpen(SQLiteDatabase database) {
		// Database was opened. See if we can delete any that are more than n days old
		if (skipCleanup)
			return;
		File f = new File(database.getPath());
		long now = System.currentTimeMillis();
		// Stamping the current file first makes it the most recently used, so the count-based pass
		// below deletes other external databases before this one.
		f.setLastModified(now);
		String[] databases = context.databaseList();
		// Cutoff is 60 days back in milliseconds: 60*24*60*60*1000 = 5,184,000,000.
		long age = now - 60L * 24L * 60L * 60L * 1000L;
		int count = 0;
		
		for (int i = 0; i < databases.length; i++) {
			f = context.getDatabasePath(databases[i]);
			if (databases[i].startsWith("externalplayerpro-")) {
				// Write-ahead-log and shared-memory companions are skipped so they are never
				// counted or deleted as separate databases.
				if (databases[i].endsWith(".db-wal") || databases[i].endsWith(".db-shm")) {
					continue;
				}
				if (f.lastModified() < age) {
					Log.v(PlayerProProvider.TAG, "Deleting old database " + databases[i]);
					context.deleteDatabase(databases[i]);
					// Nulling the entry keeps the second pass from picking a database that is
					// already gone.
					databases[i] = null;
				} else {
					count++;
				}
			}
		}
		// Keep at most two external databases, removing the least recently used ones
		while (count > 2) {
			// Each pass deletes the remaining entry with the smallest lastModified; with five
			// recent external databases, three passes leave the two newest.
			int oldest = -1;
			long oldestage = 0;
			for (int i = 0; i < databases.length; i++) {
				if (databases[i] == null)
					continue;
				if (databases[i].startsWith("externalplayerpro-")) {
					if (databases[i].endsWith(".db-wal") || databases[i].endsWith(".db-shm")) {
						continue;
					}
					f = context.getDatabasePath(databases[i]);
					long fage = f.lastModified();
					// An oldestage of 0 means nothing has been picked yet in this pass.
					if (oldestage == 0 || fage < oldestage) {
						oldest = i;
						oldestage = fage;
					}
				}
			}
			if (oldest != -1) {
				Log.v(PlayerProProvider.TAG, "Deleting old database " + databases[oldest]);
				context.deleteDatabase(databases[oldest]);
				databases[oldest] = null;
				count--;
			}
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		PlayerProProvider.createOrUpgradeTables(db, oldV);
	}
}
