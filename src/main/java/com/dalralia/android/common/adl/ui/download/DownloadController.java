/*
 * Tracks downloaded files in a database keyed by URL and drives the Android DownloadManager to
 * fetch them. Each record has a "next" slot for the job in flight and a "last" slot for the most
 * recent completed job. enqueueDownload fills the next slot. The completion broadcast, routed
 * through DownloadCompleteReceiver to onDownloadComplete, calls syncStatus, which moves next into
 * last on success. initialize must run before getInstance returns anything but null. Total size is
 * capped by the app param "download-max-dir-size", which ensureSpace enforces by deleting eviction
 * candidates.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class DownloadController {
    /**
     * Stays null until initialize runs; each initialize call replaces it.
     */
    private static DownloadController instance;
    static final String logTag = LogUtil.tagFor(DownloadController.class);

    private Context context;

    /**
     * Each construction registers a further completion receiver with the given context.
     */
    protected DownloadController(Context context) {
        this.context = context;
        this.registerReceiver(context);
    }

    public static DownloadController getInstance() {
        return instance;
    }

    /**
     * Builds the stored name as "<url hash>_<UTC yyMMddHHmmss>[.ext]", so a newer version of the
     * same URL gets a different file. Example: modified 0 gives "…_700101000000". The extension
     * comes from the mime type first and falls back to the extension of the URL's last path
     * segment.
     */
    private String buildFileName(String url, String mimeType, long modified) {
        Uri uriParse = Uri.parse(url);
        String fileName = uriParse.getLastPathSegment();
        String ext = MediaUtil.extensionForMimeType(mimeType);
        if (ext == null || ext.equals("")) {
            ext = MediaUtil.fileExtension(fileName);
        }

        String urlHash = DownloadRecord.computeUrlHash(url);
        Date d = new Date(modified);
        // Locale.US keeps the digits ASCII, and UTC makes the name independent of the device time
        // zone.
        DateFormat f = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modDate = f.format(d);
        // When no extension can be found, the name has no trailing dot.
        return (ext == null || ext.equals("") ? urlHash + "_" + modDate : urlHash + "_" + modDate + "." + ext);
    }

    public static void initialize(Context context) {
        // The controller, and with it the receiver, is created before the download database is
        // initialised.
        instance = new DownloadController(context);
        DownloadDatabase.init(context);
    }

    // Record status codes: 1 in progress, 2 available, 3 failed, 4 canceled

    private void cancelDownload(DownloadRecord record) {
        // Removes the in-flight job if there is one, marks the record canceled (4) and clears the
        // next slot. The last slot is kept, so an earlier completed file stays available.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (record.getNextDownloadId() != 0) {
            downloadManager.remove(record.getNextDownloadId());
        }
        record.setStatus(4);
        record.setNextFilename("");
        record.setNextModified(0);
        record.setNextDownloadId(0);
        record.update();
    }


    /**
     * Ids that match no record, such as downloads started elsewhere, are ignored.
     */
    void onDownloadComplete(long downloadId) {
        DownloadRecord r = DownloadRecord.findByDownloadId(downloadId);
        if (r != null) {
            // synchronize the new status with the db
            syncStatus(r, downloadId);
        }
    }

    /**
     * The filter matches every completed DownloadManager download; onDownloadComplete narrows them
     * to known records.
     */
    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(new DownloadCompleteReceiver(this), filter);
    }

    /**
     * The in-flight job is removed only when the record is in progress (1), and the completed job
     * only when one exists. DownloadManager.remove also deletes the job's file. The database row
     * is deleted last.
     */
    private void deleteDownload(DownloadRecord record) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (record.getStatus() == 1) {
            downloadManager.remove(record.getNextDownloadId());
        }
        if (record.getLastDownloadId() != 0) {
            downloadManager.remove(record.getLastDownloadId());
        }
        record.delete();
    }

    /**
     * Acts only on in-progress records. Success promotes next to last. Failure marks the record
     * failed (3) but keeps nextDownloadId, so a later enqueue, cancel or retry can still remove
     * that job. Pending, running or paused jobs leave the record untouched.
     */
    private void syncStatus(DownloadRecord record, long downloadId) {
        if (record.getStatus() == 1) {
            DownloadStatus status = DownloadStatus.queryById(context, downloadId);
            if (status != null) {
                if (status.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                    // switch to completed and remove the previous download, if present
                    if (record.getLastDownloadId() != 0) {
                        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(record.getLastDownloadId());
                    }
                    record.setStatus(2);
                    record.setLastFilename(record.getNextFilename());
                    record.setLastModified(record.getNextModified());
                    record.setLastDownloadId(record.getNextDownloadId());
                    // This stored size is what ensureSpace subtracts when it evicts the record.
                    record.setLastSize(status.getTotalSize());
                    record.setNextFilename("");
                    record.setNextModified(0);
                    record.setNextDownloadId(0);
                    record.update();
                } else if (status.getStatus() == android.app.DownloadManager.STATUS_FAILED) {
                    record.setStatus(3);
                    record.setNextFilename("");
                    record.setNextModified(0);
                    record.update();
                }
            } else {
                // something wrong, mark as failed
                record.setStatus(3);
                record.setNextFilename("");
                record.setNextModified(0);
                record.setNextDownloadId(0);
                record.update();
            }
        }
    }

    // Returns 1 available, 2 not downloaded, 3 in progress, 4 newer version available
    public int computeStatus(DownloadRecord record, long modified) {
        // check if it has been downloaded locally
        if (record != null) {
            // These return codes differ from the record status codes: an in-progress record
            // reports 3.
            if (record.getStatus() == 1) {
                return 3;
            } else if (record.getLastDownloadId() != 0) {
                long lastModified = record.getLastModified();
                // Example: lastModified 1000 with modified 2000 gives 4 (newer version), while
                // modified 0, meaning unknown, always gives 1.
                return (modified > 0 && modified > lastModified ? 4 : 1);
            } else {
                // A record that never completed, for example one that failed or was canceled with
                // no earlier file, counts as not downloaded.
                return 2;
            }
        }
        return 2;
    }

    public int getStatus(String url, long modified) {
        try {
            DownloadRecord record = DownloadRecord.findByUrl(url);
            return computeStatus(record, modified);
        } catch (Exception e) {
            LogUtil.verboseWithCause(logTag, "Error reading download status for: " + url, e);
            // Any lookup failure is reported as not downloaded after it is logged.
            return 2;
        }
    }

    public DownloadRecord getDownload(String url) {
        return DownloadRecord.findByUrl(url);
    }

    /**
     * When the record is already in progress it is returned unchanged and nothing is enqueued.
     * Null or empty strings keep the stored values. preserve is tri-state: 0 keeps the flag, 1
     * sets it, and any other value clears it.
     */
    public DownloadRecord enqueueDownload(String url, String title, String desc, String mimeType,
                                          String sourceId, int preserve, String urlExtra, long modified, long size) {

        DownloadRecord record = DownloadRecord.findByUrl(url);
        if (record == null) {
            record = new DownloadRecord(url);
        }

        if (record.getStatus() != 1) {

            // Make sure there is enough space for the download, delete enough old
            // files to make space
            ensureSpace(size);
            // Eviction may have removed this record; start a fresh one in that case
            if (record.getId() != 0 && DownloadRecord.findByUrl(url) == null) {
                record = new DownloadRecord(url);
            }

            // Update the mutable fields
            if (title != null && !title.equals("")) {
                record.setTitle(title);
            }
            if (desc != null && !desc.equals("")) {
                record.setDescription(desc);
            }
            if (mimeType != null && !mimeType.equals("")) {
                record.setMimeType(mimeType);
            }
            if (sourceId != null && !sourceId.equals("")) {
                record.setSourceId(sourceId);
            }
            if (preserve != 0) {
                record.setPreserve(preserve == 1);
            }

            // If the modified timestamp is not supplied, use current time
            if (modified == 0) {
                modified = System.currentTimeMillis();
            }

            // If additional query params are provided, append them to the request url only
            String requestUrl = url;
            if (urlExtra != null && !urlExtra.equals("")) {
                requestUrl += (url.indexOf('?') >= 0 ? '&' : '?') + urlExtra;
            }

            Uri uri = Uri.parse(requestUrl);
            // The name uses the mimeType argument rather than the record's stored type, so an
            // empty argument falls back to the URL's extension.
            String path = buildFileName(url, mimeType, modified);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(record.getTitle());
            request.setDescription(record.getDescription());
            request.setMimeType(record.getMimeType());
            // The job is hidden from notifications and the Downloads UI, and it lands in the app's
            // external Downloads directory, which removeUnusedFiles and clearAll scan.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, path);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = downloadManager.enqueue(request);

            // The new job is enqueued before the stale one is dropped. For a non-in-progress
            // record a leftover id comes from a failed job, since syncStatus keeps it on failure.
            if (record.getNextDownloadId() != 0) {
                downloadManager.remove(record.getNextDownloadId());
            }

            record.setNextFilename(path);
            record.setNextModified(modified);
            record.setNextDownloadId(downloadId);
            record.setStatus(1);

            // Id 0 marks a record not yet stored: either brand new, or recreated after eviction.
            if (record.getId() == 0) {
                record.insert();
            } else {
                record.update();
            }
        }

        return record;
    }

    /**
     * Matching is by URL hash. Records of this source whose hash is in the list become preserved
     * and all others lose the flag, so an empty list clears every one. Only changed records are
     * written.
     */
    public void updateFlags(String sourceId, List<String> urls) {
        // Tag the given URL's as preserve (the others are set as evictable)
        Set<String> set = new HashSet<>();
        for (String url : urls) {
            set.add(DownloadRecord.computeUrlHash(url));
        }
        List<DownloadRecord> records = DownloadRecord.findBySourceId(sourceId);
        for (DownloadRecord record : records) {
            boolean preserve = record.isPreserve();
            boolean newPreserve = set.contains(record.getUrlHash());
            if (preserve != newPreserve) {
                record.setPreserve(newPreserve);
                record.update();
            }
        }
    }

    /**
     * Returns whether requiredSpace now fits under the limit. The limit is compared against summed
     * record sizes, which come from DownloadManager total sizes. A missing or unparsable param
     * means no limit. Example: limit 100, total 90, required 30; evicting candidates of 15 and 10
     * leaves 65 + 30 = 95, so the loop stops and returns true. Running out of candidates returns
     * false.
     */
    public boolean ensureSpace(long requiredSpace) {
        long limit = Long.MAX_VALUE;
        if (AdlApplication.getInstance().getAppDataOrNull() != null
                && AdlApplication.getInstance().getAppDataOrNull().getAdl().getParam("download-max-dir-size") != null) {
            try {
                limit = Long.parseLong(AdlApplication.getInstance().getAppDataOrNull().getAdl().getParam("download-max-dir-size"));
            } catch (NumberFormatException e) {
                // keep the default limit
                limit = Long.MAX_VALUE;
            }
        }

        long totalSize = DownloadRecord.totalSize();

        // Delete temporary files until there is enough space available
        if (totalSize + requiredSpace > limit) {
            List<DownloadRecord> records = DownloadRecord.getEvictionCandidates();
            while (records.size() > 0 && totalSize + requiredSpace > limit) {
                DownloadRecord record = records.remove(0);
                // In-progress candidates are skipped; removing them from the list still lets the
                // loop end.
                if (record.getStatus() != 1) {
                    deleteDownload(record);
                    totalSize -= record.getLastSize();
                }
            }
        }

        return totalSize + requiredSpace <= limit;
    }

    public int getDefaultStatus(String url) {
        // Passing modified 0 means computeStatus never reports a newer version (4).
        return getStatus(url, 0);
    }

    /**
     * Syncing first lets completions missed while no receiver was registered be promoted. The same
     * record objects are mutated, so the filenames gathered afterwards reflect that promotion.
     * Only plain files whose names appear in neither slot of any record are deleted;
     * subdirectories are left.
     */
    public void removeUnusedFiles() {
        // This function remove any unused files which are not reflected in the database
        Set<String> validDownloads = new HashSet<>();
        List<DownloadRecord> records = DownloadRecord.getAll();
        for (DownloadRecord record : records) {
            if (record.getStatus() == 1) {
                syncStatus(record, record.getNextDownloadId());
            }
            if (!record.getLastFilename().equals("")) {
                validDownloads.add(record.getLastFilename());
            }
            if (!record.getNextFilename().equals("")) {
                validDownloads.add(record.getNextFilename());
            }
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            for(File file : dir.listFiles()) {
                if (file.isFile() && !validDownloads.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Removes every job in both slots and every record, then deletes every plain file in the
     * downloads directory, including files no record knows about.
     */
    public void clearAll() {
        List<DownloadRecord> records = DownloadRecord.getAll();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (DownloadRecord record : records) {
            if (record.getNextDownloadId() != 0) {
                downloadManager.remove(record.getNextDownloadId());
            }
            if (record.getLastDownloadId() != 0) {
                downloadManager.remove(record.getLastDownloadId());
            }
            record.delete();
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            for(File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Only in-progress records can be canceled; other states are ignored.
     */
    public void cancel(String url) {
        DownloadRecord record = DownloadRecord.findByUrl(url);
        if (record != null && record.getStatus() == 1) {
            cancelDownload(record);
        }
    }

    /**
     * Works for any status; a URL with no record is ignored.
     */
    public void delete(String url) {
        DownloadRecord record = DownloadRecord.findByUrl(url);
        if (record != null) {
            deleteDownload(record);
        }
    }

    public void touch(String url) {
        DownloadRecord record = DownloadRecord.findByUrl(url);
        if (record != null) {
            // Stored as milliseconds since the epoch.
            record.setLastAccessed(System.currentTimeMillis());
            record.update();
        }
    }

    /**
     * Applies only to failed (3) or canceled (4) records. A record with no completed download is
     * deleted outright, so the next enqueue starts fresh. Otherwise the stale job is dropped and
     * the record goes back to available (2), using the last completed file.
     */
    public void retry(String url) {
        DownloadRecord record = DownloadRecord.findByUrl(url);
        if (record != null && (record.getStatus() == 3 || record.getStatus() == 4)) {
            if (record.getLastDownloadId() == 0) {
                deleteDownload(record);
            } else {
                // fall back to the last completed download
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (record.getNextDownloadId() != 0) {
                    downloadManager.remove(record.getNextDownloadId());
                }
                record.setStatus(2);
                record.setNextFilename("");
                record.setNextModified(0);
                record.setNextDownloadId(0);
                record.update();
            }
        }
    }
}
