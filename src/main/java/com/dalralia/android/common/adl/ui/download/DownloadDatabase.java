/*
 * Shares one writable downloads database among callers by counting holders: init creates the
 * singleton, acquireDatabase opens the database on first use and raises the count, and
 * releaseDatabase closes it once the count drops to zero. Each acquire should be paired with one
 * release.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDatabase {
    private final DownloadDatabaseHelper helper;
    // Number of callers currently holding the database open.
    private volatile int openCount;
    private volatile SQLiteDatabase database;
    private static DownloadDatabase instance;
    
    private DownloadDatabase(Context context) {
        helper = new DownloadDatabaseHelper(context);
    }
    
    public static DownloadDatabase getInstance() {
        return instance;
    }
    
    public static void init(Context context) {
        instance = new DownloadDatabase(context);
    }
    
    public synchronized SQLiteDatabase acquireDatabase() {
        openCount++;
        if (database == null) {
            // The database is opened only by the first acquire after a close, and later acquires
            // reuse this same handle.
            database = helper.getWritableDatabase();
        }
        
        return database;
    }
    
    public synchronized void releaseDatabase() {
        openCount--;
        if (database != null && openCount <= 0) {
            helper.close();
            database = null;
            openCount = 0;
        }
    }
}
