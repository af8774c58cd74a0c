/*
 * Serves one table of per-track play statistics from a separate SQLite database for each storage
 * volume, chosen by the first URI path segment, internal or external. onCreate opens the internal
 * database, opens the external one if storage is mounted and registers a receiver for mount and
 * eject broadcasts. attachVolume and detachVolume open and close helpers in the shared volumes
 * map, and getDatabaseFor reopens external on demand. Each read or write resolves the helper, runs
 * one statement and notifies observers, while applyBatch wraps all operations in transactions on
 * both databases and sends one notification.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorvirel.playerprolegacy.utils.DeviceIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides access to music stats. Will also perform automatic
 * detection of the internal and external storage of the phone.
 */
public class PlayerProProvider extends ContentProvider {

  /**
   * Code 1 matches any single segment followed by musicstats, e.g. internal/musicstats; anything
   * else gives -1, UriMatcher.NO_MATCH.
   */
  private static final UriMatcher URI_MATCHER; // initialized in static {}

  /**
   * Shared scratch pair for table name and where clause; callers hold its lock from applySelection
   * until the statement that reads it has run.
   */
  static final StringPair sUpdateArgs = new StringPair();

  static {
    URI_MATCHER = new UriMatcher(-1);
    URI_MATCHER.addURI("com.lorvirel.playerprolegacy", "*/musicstats", 1);
  }

  static String TAG = "PlayerProProvider";

  private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

  /**
   * Maps a volume name to its open database helper; get, put and remove on it all happen while
   * synchronized on the map itself.
   */
  HashMap volumes;

  /**
   * True while the external database is closed: set in onCreate before attaching and again on
   * detach, cleared once external is attached, so getDatabaseFor knows it may attach external on
   * demand.
   */
  boolean externalAttached;

  /**
   * Internal and external storage wrappers
   *
   * @param uri
   * @return The storage wrapper for the given URI
   */
  private PlayerProDatabaseHelper getDatabaseFor(Uri uri) {
    synchronized(volumes) {
      PlayerProDatabaseHelper db = null;

      // Get the database to use for the URI. Multiple storage volumes can be
      // specified with the storageid as the first part of the path
      if(uri.getPathSegments().size() > 1) {
        db = (PlayerProDatabaseHelper)volumes.get(uri.getPathSegments().get(0));
        // Only the external volume is reopened here; the retry still looks up the requested name,
        // so any other unknown volume stays null.
        if(db == null && externalAttached) {
          // Clearing the identity makes Binder.getCallingPid return this process, so
          // attachVolume's caller check passes even for a request from another app.
          long token = Binder.clearCallingIdentity();
          try {
            attachVolume("external");
          } finally {
            Binder.restoreCallingIdentity(token);
          }
          db = (PlayerProDatabaseHelper)volumes.get(uri.getPathSegments().get(0));
        }
      }

      return db;
    }
  }

  /**
   * Recreates the music stats table and its index for versions below 10.
   */
  static void createOrUpgradeTables(SQLiteDatabase db, int oldVersion) {
    // Versions below 10 lose their stats: the table is dropped and rebuilt with an index on the
    // data column.
    if (oldVersion < 10) {
      db.execSQL("DROP TABLE IF EXISTS musicstats");
      db.execSQL("CREATE TABLE IF NOT EXISTS musicstats (_id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT NOT NULL,rating TINYINT NOT NULL,play_count INTEGER NOT NULL,skip_count INTEGER NOT NULL,last_played INTEGER NOT NULL,last_update INTEGER NOT NULL,location TEXT);");
      db.execSQL("CREATE INDEX IF NOT EXISTS musicstats_index on musicstats(data);");
    }
  }

  /**
   * Fills args with the table and where clause for a matched URI; with no extra clause the
   * caller's selection passes through unchanged, an empty one becomes null so every row matches,
   * and an unmatched URI throws.
   */
  private static void applySelection(Uri uri, int match, String selection, StringPair args) {
     switch(match) {
       case 1:
         args.first = "musicstats";
         if (!TextUtils.isEmpty(selection)) {
           String whereClause = null;
           if (!TextUtils.isEmpty(whereClause)) {
             args.second = (whereClause + " AND (" + selection + ")");
           } else {
             args.second = selection;
           }
         } else {
           args.second = null;
         }
       break;
     default:
       throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
     }
   }

  /**
   * Closes the database of the volume named in the URI and forgets it.
   */
  static void detachVolume(PlayerProProvider provider, Uri uri) {
    // Rejects calls arriving from other processes, so a volume can only be closed from inside this
    // app.
    if (android.os.Process.supportsProcesses() && Binder.getCallingPid() != android.os.Process.myPid()) {
      throw new SecurityException("Opening and closing databases not allowed.");
    }
    String volume = uri.getPathSegments().get(0);
    // The internal volume can never be closed, and external is the only other name accepted.
    if ("internal".equals(volume)) {
      throw new UnsupportedOperationException("Deleting the internal volume is not allowed");
    }
    if (!"external".equals(volume)) {
      throw new IllegalArgumentException("There is no volume named " + volume);
    }
    synchronized(provider.volumes) {
      PlayerProDatabaseHelper db = (PlayerProDatabaseHelper)provider.volumes.get(volume);
      if (db == null) {
        return;
      }
      try {
        // Touches the file's modification time before closing; an SQL error here is logged and the
        // detach goes ahead.
        new File(db.getReadableDatabase().getPath()).setLastModified(System.currentTimeMillis());
      } catch (SQLException e) {
        Log.e(TAG, "Can't touch database file", e);
      }
      provider.volumes.remove(volume);
      db.close();
      // Marks external as closed so the next lookup reopens it; observers of the volume URI are
      // told after the lock is released.
      provider.externalAttached = true;
    }
    provider.getContext().getContentResolver().notifyChange(uri, null);
    Log.v(TAG, "Detached volume: " + volume);
  }

  /**
   * Static bridge that lets other classes in the package reach the private attach method.
   */
  static void attachVolume(PlayerProProvider provider, String volume) {
    provider.attachVolume(volume);
  }

  private void attachVolume(String volume) {
    if (android.os.Process.supportsProcesses() && Binder.getCallingPid() != android.os.Process.myPid()) {
      throw new SecurityException("Opening and closing databases not allowed.");
    }
    synchronized(this.volumes) {
      if (this.volumes.get(volume) != null) {
        // Volume already attached
        return;
      }
      PlayerProDatabaseHelper db = null;
      Context context = getContext();
      if ("internal".equals(volume)) {
        db = new PlayerProDatabaseHelper(context, "internalplayerpro.db", true);
      } else if ("external".equals(volume)) {
        Environment.getExternalStorageDirectory().getPath();
        // The file name carries the device id in hex, e.g. an id of 255 gives
        // externalplayerpro-ff.db, so the name depends on what getDeviceId returns.
        String dbName = "externalplayerpro-" + Integer.toHexString(DeviceIdentity.getDeviceId(context)) + ".db";
        Log.v(TAG, "Opening external database: " + dbName);
        db = new PlayerProDatabaseHelper(context, dbName, false);
      } else {
        throw new IllegalArgumentException("There is no volume named " + volume);
      }
      this.volumes.put(volume, db);
      if ("external".equals(volume)) {
        this.externalAttached = false;
      }
    }

    Log.v(TAG, "Attached volume: " + volume);
  }

  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // The internal helper is expected to exist because onCreate attached it; the external one is
    // null while that volume is closed.
    PlayerProDatabaseHelper helperForInternal = getDatabaseFor(MusicStatsUris.INTERNAL_URI);
    PlayerProDatabaseHelper helperForExternal = getDatabaseFor(MusicStatsUris.EXTERNAL_URI);

    SQLiteDatabase dbForInternal = helperForInternal.getWritableDatabase();
    dbForInternal.beginTransaction();

    SQLiteDatabase dbForExternal = null;
    if(helperForExternal != null) {
      dbForExternal = helperForExternal.getWritableDatabase();
      dbForExternal.beginTransaction();
    }
    try {
      // super.applyBatch calls insert, update and delete on this provider; SQLiteOpenHelper hands
      // them the same database objects, so their statements join these open transactions.
      ContentProviderResult[] result = super.applyBatch(operations);
      dbForInternal.setTransactionSuccessful();

      if(dbForExternal != null) {
        dbForExternal.setTransactionSuccessful();
      }
      // One notification on the provider root stands in for the per-row notifications update skips
      // during the batch.
      Uri uri = Uri.parse("content://com.lorvirel.playerprolegacy/");
      getContext().getContentResolver().notifyChange(uri, null);

      return result;
    } finally {
      dbForInternal.endTransaction();
      if(dbForExternal != null) {
        dbForExternal.endTransaction();
      }
    }
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues values[]) {
    int match = URI_MATCHER.match(uri);
    PlayerProDatabaseHelper databaseForUri = getDatabaseFor(uri);
    if(databaseForUri == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }
    SQLiteDatabase db = databaseForUri.getWritableDatabase();

    db.beginTransaction();
    int numInserted = 0;
    try {
      // values itself must not be null; null entries become empty rows, and an insert that fails,
      // such as one leaving rating null against its NOT NULL column, returns -1 and is not
      // counted.
      int len = values.length;
      for(int i = 0; i < len; i++) {
        ContentValues value = values[i];
        if(value == null) {
          value = new ContentValues();
        }

        switch (match) {
          case 1:
            boolean dbResult = db.insert("musicstats", "rating", value) != -1L;
            if (dbResult) {
              numInserted++;
            }
            break;
          // A URI with a known volume but no match throws here, rolling back the transaction; an
          // empty array skips the loop and returns 0.
          default:
            throw new UnsupportedOperationException("Invalid URI");
            }
          }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    // Observers are notified even when nothing was inserted.
    getContext().getContentResolver().notifyChange(uri, null);
    return numInserted;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int match = URI_MATCHER.match(uri);
    PlayerProDatabaseHelper databaseForUri = getDatabaseFor(uri);

    if(databaseForUri == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }

    SQLiteDatabase db = databaseForUri.getWritableDatabase();
    // Holding the shared pair's lock stops a concurrent update or delete from overwriting table
    // and clause between applySelection and the statement.
    synchronized (sUpdateArgs) {
      applySelection(uri, match, selection, sUpdateArgs);
      int count = db.delete(sUpdateArgs.first, sUpdateArgs.second, selectionArgs);

      Uri notifyUri = uri;

      getContext().getContentResolver().notifyChange(notifyUri, null);
      return count;
    }
  }

  @Override
  public String getType(Uri uri) {

    switch(URI_MATCHER.match(uri)) {
      case 1:
        return "vnd.android.cursor.dir/vnd.com.tbig.playerprolegacy.musicstats";
      default:
        throw new IllegalStateException("Unknown URL");
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    int match = URI_MATCHER.match(uri);
    PlayerProDatabaseHelper databaseForUri = getDatabaseFor(uri);

    if(databaseForUri == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }

    SQLiteDatabase db = databaseForUri.getWritableDatabase();
    if(values == null) {
      values = new ContentValues();
    }

    switch (match) {
      case 1:
        long outUri = db.insert("musicstats", "rating", values);

        Uri newUri = null;

        // A positive row id, e.g. 42 on .../external/musicstats, gives .../external/musicstats/42;
        // a failed insert returns null and sends no notification.
        if (outUri > 0L)
          newUri = ContentUris.withAppendedId(uri, outUri);
        else {
          newUri = null;
        }
        if (newUri != null) {
          getContext().getContentResolver().notifyChange(uri, null);
        }
        return newUri;

    default:
      throw new UnsupportedOperationException("Invalid URI " + uri);
    }
  }

  @Override
  public boolean onCreate() {
    this.volumes = new HashMap();

    attachVolume("internal");
    // Set before the external attempt so a later lookup can still attach external if storage was
    // unmounted at start.
    this.externalAttached = true;

    String externalStorage = Environment.getExternalStorageState();

    if (("mounted".equals(externalStorage)) || ("mounted_ro".equals(externalStorage)))
    {
      attachVolume("external");
    }

    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction("android.intent.action.MEDIA_EJECT");
    iFilter.addAction("android.intent.action.MEDIA_MOUNTED");
    // Media broadcasts carry file URIs, so without the file scheme this filter would match none of
    // them.
    iFilter.addDataScheme("file");

    getContext().registerReceiver(this.mediaReceiver, iFilter);

    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    int match = URI_MATCHER.match(uri);
    PlayerProDatabaseHelper databaseForUri = getDatabaseFor(uri);
    if(databaseForUri == null) {

      // Unlike the other methods, a query for an unknown volume returns null rather than throwing.
      return null;
    }

    SQLiteDatabase db = databaseForUri.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    // An optional limit parameter, e.g. ?limit=10, becomes the SQL LIMIT clause.
    String limit = uri.getQueryParameter("limit");

    Cursor c = null;

      switch (match) {
        case 1:
          qb.setTables("musicstats");
          c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);

          if (c != null) {
            // Ties the cursor to the request URI so a change notified on it tells the cursor's
            // users to reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
          }
        break;
      default:
        throw new IllegalStateException("Unknown URL: " + uri.toString());
      }


    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int match = URI_MATCHER.match(uri);
    PlayerProDatabaseHelper databaseForUri = getDatabaseFor(uri);

    if(databaseForUri == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }

    SQLiteDatabase db = databaseForUri.getWritableDatabase();
    int count;
      synchronized (sUpdateArgs) {
        applySelection(uri, match, selection, sUpdateArgs);
        count = db.update(sUpdateArgs.first, values, sUpdateArgs.second, selectionArgs);
     }

    // Inside applyBatch a transaction is open, so notifying is left to the batch; an update that
    // changes no row notifies nobody.
    if ((count > 0) && (!db.inTransaction())) {
      Uri notifyUri = uri;

      getContext().getContentResolver().notifyChange(notifyUri, null);
    }

    return count;
   }
  }
