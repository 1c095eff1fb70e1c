package com.dalralia.android.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * A disk-backed queue that can be used for short term persistence
 * of Strings (typically serialized form data).
 */
public class OfflineQueue {
    private Context context;
    private String databaseName;
    private int maxEntries;
    private long maxAgeMillis;
    
    private static final String[] COLUMNS = new String[]{"id", "time", "data"};
    
    /**
     * Creates an offline queue.
     * 
     * @param context The current application.
     * @param maxEntries maximum number of entries to keep in the queue.  
     * @param maxAgeMillis maximum time in milliseconds items will stay on the queue.
     */
    public OfflineQueue(Context context, String databaseName, int maxEntries, long maxAgeMillis) {
        this.context = context;
        this.databaseName = databaseName;
        this.maxEntries = maxEntries;
        this.maxAgeMillis = maxAgeMillis;
    }
    
    /**
     * With maxAgeMillis of 0 or less, entries never expire.
     */
    private int deleteExpired(SQLiteDatabase db) {
        int count = 0;
        if (maxAgeMillis > 0) {
            long oldestDate = System.currentTimeMillis() - maxAgeMillis;
            count = db.delete("queue", "time<?", new String[]{Long.toString(oldestDate)});  
        }
        return count;
    }
    
    /**
     * Deletes the oldest entries from the queue.
     * @param db the database to modify.
     * @param maxEntries the number of oldest entries to delete.
     */
    private int deleteOldest(SQLiteDatabase db, int maxEntries) {
        // first get a list of the IDs of the items to delete, since
        //  we can't delete while reading
        List<Long> ids = new LinkedList<Long>();
        // Rows come oldest first by id, so the first maxEntries ids are the oldest.
        Cursor c = queryAll(db);
        try {
            int count = 0;
            while (count < maxEntries && c.moveToNext()) {
                ids.add(c.getLong(0));
                count++;
            }
        } finally {
            c.close();
        }

        // now delete the items
        int deleted = 0;
        for (long id: ids) {
            deleted += deleteById(db, id);
        }
        
        return deleted;
    }
    
    private int deleteById(SQLiteDatabase db, long id) {
        return db.delete("queue", "id=?", new String[]{Long.toString(id)});
    }
    
    /**
     * Gives the current head of the queue if there is an entry.
     * @param removeHead if true, the head will be removed as well.
     */
    private String readHead(boolean removeHead) {
        String result = null;
        SQLiteOpenHelper helper = new OfflineQueueDatabase(context, databaseName);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                deleteExpired(db);
                
                long headId = 0;
                Cursor c = queryAll(db);
                try {
                    // The head is the lowest id, meaning the oldest insert.
                    if (c.moveToFirst()) {
                        headId = c.getLong(0);
                        result = c.getString(2);
                    }
                } finally {
                    c.close();
                }
                
                // Deletion happens after the cursor is closed and only when a row was found.
                if (removeHead && result != null) {
                    deleteById(db, headId);
                }
            } finally {
                db.close();
            }
        } finally {
            helper.close();
        }
        return result;
    }
    
    private Cursor queryAll(SQLiteDatabase db) {
        return db.query("queue", COLUMNS, null, new String[0], null, null, "id ASC", null);
    }
    
    /**
     * Returns the current head of the queue without removing the head,
     * or null if the queue is empty.
     */
    public synchronized String peek() {
        return readHead(false);
    }
    
    /**
     * Adds the given data to the offline queue.
     */
    public synchronized void enqueue(String data) {
        // Null is rejected because a null head is how readHead signals an empty queue.
        if (data == null) throw new NullPointerException("data parameter is null");

        SQLiteOpenHelper helper = new OfflineQueueDatabase(context, databaseName);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                // Trimming runs before the insert and only removes entries beyond the limit, so
                // the queue can reach maxEntries + 1 rows. For example, with a limit of 5 and 7
                // stored, the 2 oldest go and the new entry makes 6.
                if (this.maxEntries > 0) {
                    long entryCount = DatabaseUtils.queryNumEntries(db, "queue");
                    if (entryCount > this.maxEntries) {
                        deleteOldest(db, (int)(entryCount - this.maxEntries));
                    }
                }
                
                ContentValues values = new ContentValues();
                values.put("time", System.currentTimeMillis());
                values.put("data", data);
                
                db.insert("queue", null, values);
            } finally {
                db.close();
            }
        } finally {
            helper.close();
        }
    }
    
    /**
     * Returns the current head of the queue and removes the head,
     * or null if the queue is empty.
     */
    public synchronized String poll() {
        return readHead(true);
    }
}
