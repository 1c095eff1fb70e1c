/*
 * Opens a named SQLite database whose one queue table holds rows of an auto-increment id, an
 * integer time and text data.
 */
package com.dalralia.android.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Database container for the queue table. **/
class OfflineQueueDatabase extends SQLiteOpenHelper {
    public OfflineQueueDatabase(Context context, String name) {
        // Schema version 1 with the default cursor factory; onCreate runs only when the database
        // is first created.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE queue (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
