/*
 * Opens the downloads.db SQLite file at schema version 4 and hands table creation and any version
 * change to DownloadSchema.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public DownloadDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "downloads.db", null, 4);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadSchema.createTables(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        DownloadSchema.upgradeTables(db, oldversion, newversion);
    }
}
