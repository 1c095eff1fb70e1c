/*
 * Defines the single downloads table and its three indexes. It handles any version change by
 * dropping and recreating everything, so stored download rows do not survive an upgrade. The
 * columns array lists the table's column names in creation order, so its positions match a cursor
 * that selects all of them.
 */
package com.dalralia.android.common.adl.ui.download;

import android.database.sqlite.SQLiteDatabase;

import com.dalralia.android.common.util.LogUtil;

public class DownloadSchema {
    private static final String tag = LogUtil.tagFor(DownloadSchema.class);
    
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloads(" +
                "id integer primary key autoincrement, " +
                "urlhash text not null, " +
                "status integer not null default 0, " +
                "title text not null, " +
                "description text not null, " +
                "mimetype text not null, " +
                "sourceid text not null, " +
                "preserve integer not null default 0, " +
                "lastfilename text not null, " +
                "lastmodified integer not null default 0, " +
                "lastdownloadid integer not null default 0, " +
                "lastsize integer not null default 0, " +
                "lastaccessed integer not null default 0, " +
                "nextfilename text not null, " +
                "nexmodified integer not null default 0, " +
                "nextdownloadid integer not null default 0);");
        // Each index covers one column that rows can be looked up by.
        db.execSQL("CREATE INDEX downloads_urlhash ON downloads(urlhash);");
        db.execSQL("CREATE INDEX downloads_lastdownloadid ON downloads(lastdownloadid);");
        db.execSQL("CREATE INDEX downloads_nextdownloadid ON downloads(nextdownloadid);");
    }
    
    public static void upgradeTables(SQLiteDatabase db, int oldversion, int newversion) {
        LogUtil.warning(tag, "Upgrading downloads database from " + oldversion + " to " + newversion);
        // Any differing version takes this path, because there is no per-version migration. For
        // example, going from 3 to 4 drops the table with its rows and rebuilds an empty version 4
        // layout.
        if (oldversion != newversion) {
            LogUtil.warning(tag, "Unable to upgrade downloads database.  Recreating.");
            // The table is dropped before its indexes. SQLite removes a table's indexes along with
            // it, so the IF EXISTS index drops that follow find nothing and do no harm.
            db.execSQL("DROP TABLE IF EXISTS downloads");
            db.execSQL("DROP INDEX IF EXISTS downloads_urlhash");
            db.execSQL("DROP INDEX IF EXISTS downloads_lastdownloadid");
            db.execSQL("DROP INDEX IF EXISTS downloads_nextdownloadid");
            createTables(db);
        }
    }
    
    /**
     * The position noted beside each name lets cursor reads use fixed indexes. Adding, removing or
     * reordering a column in createTables must be mirrored here, including the names exactly as
     * spelled there.
     */
    public static final String[] columns = new String[] {
        "id",               // 0
        "urlhash",          // 1
        "status",           // 2
        "title",            // 3
        "description",      // 4
        "mimetype",         // 5
        "sourceid",         // 6
        "preserve",         // 7
        "lastfilename",     // 8
        "lastmodified",     // 9
        "lastdownloadid",   // 10
        "lastsize",         // 11
        "lastaccessed",     // 12
        "nextfilename",     // 13
        "nexmodified",      // 14
        "nextdownloadid",   // 15
    };
}
