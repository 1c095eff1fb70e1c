/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have: events are added as a calendar app adds them (insert into Events with dtstart,
 * dtend, title, eventLocation, description, allDay) and read back as instances of a time range
 * (Instances.query), in order of their start. A test registers it with
 * Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY).
 */
package com.dalralia.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class DeviceCalendar extends ContentProvider {

    private final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues event = new ContentValues(values);
        event.put(CalendarContract.Events._ID, (long) events.size() + 1);
        events.add(event);
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, events.size());
    }

    /** Instances of the range: content://com.android.calendar/instances/when/{begin}/{end}. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Only the instances-by-range Uri is answered here and any other gives null, unlike the
        // real calendar provider, which also answers queries on Events and Calendars.
        if (path.size() != 4 || !path.get(0).equals("instances") || !path.get(1).equals("when")) {
            return null;
        }
        long begin = Long.parseLong(path.get(2));
        long end = Long.parseLong(path.get(3));
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues event : events) {
            if (event.getAsLong(CalendarContract.Events.DTSTART) < end && event.getAsLong(CalendarContract.Events.DTEND) > begin) {
                found.add(event);
            }
        }
        found.sort((a, b) -> Long.compare(a.getAsLong(CalendarContract.Events.DTSTART), b.getAsLong(CalendarContract.Events.DTSTART)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues event : found) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = value(event, projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(ContentValues event, String column) {
        switch (column) {
            case CalendarContract.Instances.EVENT_ID:
                return event.get(CalendarContract.Events._ID);
            case CalendarContract.Instances.BEGIN:
                return event.get(CalendarContract.Events.DTSTART);
            case CalendarContract.Instances.END:
                return event.get(CalendarContract.Events.DTEND);
            case CalendarContract.Instances.ALL_DAY:
                return event.containsKey(column) ? event.get(column) : 0;
            default:
                return event.get(column);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike the calendar provider, which removes the matching
        // events.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
