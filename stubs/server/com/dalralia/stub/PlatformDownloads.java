/*
 * Stand-in for the platform's download service, for the app run under Robolectric. Robolectric's
 * DownloadManager only records the requests the app enqueues; this does what the platform's
 * service does with them: it fetches each pending download from its URL (the stand-in server),
 * writes it to the file the request names, marks it successful, or failed on an HTTP error, and
 * broadcasts its completion to the app. AppDriver runs it while the app runs.
 */
package com.dalralia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDownloadManager;

public class PlatformDownloads {

    private final Application app;

    private final java.util.Map<Long, File> files = new java.util.HashMap<>();

    /** The URLs fetched, in order. */
    public final List<String> fetched = new ArrayList<>();

    PlatformDownloads(Application app) {
        this.app = app;
        // The platform numbers downloads from 1; Robolectric's first is 0, which the app reads as
        // "no download".
        try {
            java.lang.reflect.Field counter = ShadowDownloadManager.class.getDeclaredField("queueCounter");
            counter.setAccessible(true);
            if (counter.getLong(null) < 0) {
                counter.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs each download that is still pending to its end. */
    void run() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> pending = new ArrayList<>();
        List<Long> all = new ArrayList<>();
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    pending.add(id);
                }
                all.add(id);
            }
        }
        // a download the app removed loses its file, as on the platform
        for (java.util.Iterator<java.util.Map.Entry<Long, File>> it = files.entrySet().iterator(); it.hasNext();) {
            java.util.Map.Entry<Long, File> download = it.next();
            if (!all.contains(download.getKey())) {
                download.getValue().delete();
                it.remove();
            }
        }
        for (long id : pending) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request != null) {
                fetch(shadowOf(request));
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
            }
        }
    }

    private void fetch(ShadowDownloadManager.ShadowRequest request) {
        try {
            fetched.add(request.getUri().toString());
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            if (connection.getResponseCode() != 200) {
                request.setStatus(DownloadManager.STATUS_FAILED);
                return;
            }
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTotalSize(file.length());
            request.setBytesSoFar(file.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            files.put(request.getId(), file);
        } catch (Exception e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
    }
}
