/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have:
 * an app adds an item (insert with display_name and mime_type) and gets its content Uri; the
 * camera app writes the picture to that Uri, and apps read it back and query its name, type and
 * size. The files live in a temporary directory. A test registers it with
 * Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY).
 */
package com.dalralia.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public class DeviceMedia extends ContentProvider {

    private final List<ContentValues> items = new ArrayList<>();
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues item = new ContentValues(values);
        item.put(MediaStore.MediaColumns._ID, (long) items.size() + 1);
        items.add(item);
        Uri itemUri = ContentUris.withAppendedId(uri, items.size());
        // The item's content is its file (Robolectric's resolver reads and writes streams).
        File file = file(itemUri);
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(itemUri, () -> open(() -> new FileOutputStream(file)));
        resolver.registerInputStreamSupplier(itemUri, () -> open(() -> new FileInputStream(file)));
        return itemUri;
    }

    private interface Opener<T> {
        T open() throws IOException;
    }

    private static <T> T open(Opener<T> opener) {
        try {
            return opener.open();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentValues item(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > items.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return items.get((int) id - 1);
    }

    private File file(Uri uri) {
        return new File(dir, String.valueOf(ContentUris.parseId(uri)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            ContentValues item = item(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.MediaColumns.SIZE) ? file(uri).length() : item.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        try {
            return item(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and returns 0, unlike the media store, which deletes the item.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
