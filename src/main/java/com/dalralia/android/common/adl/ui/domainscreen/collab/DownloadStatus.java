/*
 * Models one file in a sync job, keyed by its URL. An instance is built from an attachment and its
 * order, from JSON, or by copying another one. refreshFromDownloadManager moves the status forward
 * from the DownloadController record for the URL; when that record's status is 1 it also uses the
 * Android DownloadManager entry. Once a download is complete or failed it no longer changes.
 * toJson and fromJson use the same keys, which lets CollabSyncStatus store and restore it.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadRecord;

/**
 * Bean that represents a file being downloaded as part of a sync job.
 */
public class DownloadStatus {
    private String url;
    // A DLS_ constant; 2 to 4 mark states between pending and finished.
    private int status;
    private String filename;
    private String mimeType;
    private long size;
    private long bytesDownloaded;
    private String error;
    /**
     * The caller supplies this position and it is saved to JSON; the owning map orders entries by
     * insertion, not by this field.
     */
    private int order;

    /**
     * Starts as DLS_PENDING with empty strings, so a download stays pending until markQueued or a
     * refresh moves it on.
     */
    private DownloadStatus() {
        url = "";
        status = DLS_PENDING;
        filename = "";
        mimeType = "";
        size = 0;
        bytesDownloaded = 0;
        error = "";
        order = 0;

    }

    /**
     * Copies field by field; all fields are primitives or Strings, so the copy changes
     * independently of the source.
     */
    public DownloadStatus(DownloadStatus src) {
        url = src.url;
        status = src.status;
        filename = src.filename;
        mimeType = src.mimeType;
        size = src.size;
        bytesDownloaded = src.bytesDownloaded;
        error = src.error;
        order = src.order;
    }

    /**
     * The attachment supplies the URL, name, MIME type and declared size, and the status stays
     * DLS_PENDING from the default constructor.
     */
    public DownloadStatus(CollabAttachment file, int order) {
        this();
        this.url = file.getUrl();
        this.filename = file.getName();
        this.mimeType = file.getMimeType();
        this.size = file.getSize();
        this.order = order;
    }

    public DownloadStatus(JSONObject json) throws JSONException {
        this();
        fromJson(json);
    }

    public String getUrl() {
        return url;
    }

    public void fromJson(JSONObject json) throws JSONException {
        this.url = json.getString("url");
        // A missing "status" gives 0, not DLS_PENDING, so markQueued will not act on such an
        // entry.
        this.status = json.optInt("status", 0);
        this.filename = json.optString("filename", "");
        this.mimeType = json.optString("mimeType", "");
        this.size = json.optLong("size", 0);
        this.bytesDownloaded = json.optLong("bytesDownloaded", 0);
        this.error = json.optString("error", "");
        this.order = json.optInt("order", 0);
    }

    public int getStatus() {
        return status;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public String getError() {
        return error;
    }

    public long getOrder() {
        return order;
    }

    public boolean isFinished() {
        // Complete and failed are terminal, so refreshFromDownloadManager leaves downloads in
        // either state untouched.
        return status == DLS_COMPLETE || status == DLS_FAILED;
    }

    /**
     * Marks the download as being queued, so the status can be recorded immediately in the
     * UI while downloads are queued up.  This can be called more than once for the same download;
     * only the first call is relevant.
     */
    public void markQueued() {
        if (status == DLS_PENDING) {
            // The status leaves DLS_PENDING before the refresh, so a URL with no
            // DownloadController record at this point is marked failed with "Download was
            // flushed."
            this.status = 2;
            refreshFromDownloadManager();
        }
    }

    /**
     * Updates this download status with the latest information from the download manager.
     */
    public void refreshFromDownloadManager() {
        if (!isFinished()) {
            // A null record is handled in the else branch at the end, which fails the download
            // unless it is still pending.
            DownloadRecord record = DownloadController.getInstance().getDownload(this.url);
            if (record != null) {
                switch (record.getStatus()) {
                    // Record status 1 defers to the DownloadManager entry named by the record's
                    // next download id.
                    case 1: {
                        com.dalralia.android.common.adl.ui.download.DownloadStatus ds = com.dalralia.android.common.adl.ui.download.DownloadStatus.queryById(AdlApplication.getInstance(), record.getNextDownloadId());
                        if (ds != null) {
                            switch (ds.getStatus()) {
                                case android.app.DownloadManager.STATUS_PENDING: {
                                    // DownloadManager states map to local ones: pending gives 2,
                                    // running gives 4 and paused gives 3, each keeping the
                                    // reported bytes so far.
                                    this.status = 2;
                                    this.bytesDownloaded = ds.getBytesSoFar();
                                    this.error = "";
                                    break;
                                }
                                case android.app.DownloadManager.STATUS_RUNNING: {
                                    this.status = 4;
                                    this.bytesDownloaded = ds.getBytesSoFar();
                                    this.error = "";
                                    break;
                                }
                                case android.app.DownloadManager.STATUS_PAUSED: {
                                    this.status = 3;
                                    this.bytesDownloaded = ds.getBytesSoFar();
                                    this.error = ds.getErrorMessage();
                                    break;
                                }
                                case android.app.DownloadManager.STATUS_SUCCESSFUL: {
                                    this.status = DLS_COMPLETE;
                                    // On success the byte count is set to the declared size, not
                                    // to a figure reported by the download manager.
                                    this.bytesDownloaded = this.size;
                                    this.error = "";
                                    break;
                                }
                                case android.app.DownloadManager.STATUS_FAILED: {
                                    this.status = DLS_FAILED;
                                    this.bytesDownloaded = 0;
                                    this.error = ds.getErrorMessage();
                                    break;
                                }
                                default: {
                                    this.status = DLS_FAILED;
                                    this.bytesDownloaded = 0;
                                    this.error = "Unknown download manager status: " + ds.getStatus();
                                    break;
                                }
                            }
                        } else {
                            // Record tracks more recent download than it appears in download manager.  Maybe
                            // download manager already cleaned it up?
                            this.status = 2;
                            this.bytesDownloaded = 0;
                            this.error = "";
                        }
                        break;
                    }
                    case 2: {
                        // A record with status 2 marks a download complete only if it has already
                        // left DLS_PENDING.
                        if (this.status != DLS_PENDING) {
                            // Our database indicates we have the cached file.
                            this.status = DLS_COMPLETE;
                            this.bytesDownloaded = this.size;
                            this.error = "";
                        }
                        break;
                    }
                    case 3: {
                        this.status = DLS_FAILED;
                        this.bytesDownloaded = 0;
                        // A next download id of 0 means there is no download manager entry to ask,
                        // so a fixed message is stored instead.
                        if (record.getNextDownloadId() != 0L) {
                            com.dalralia.android.common.adl.ui.download.DownloadStatus ds = com.dalralia.android.common.adl.ui.download.DownloadStatus.queryById(AdlApplication.getInstance(), record.getNextDownloadId());
                            this.error = (ds != null ? ds.getErrorMessage() : "Unknown error");
                        } else {
                            this.error = "Not found in download manager.";
                        }
                        break;
                    }
                    case 4: {
                        this.status = DLS_FAILED;
                        this.bytesDownloaded = 0;
                        this.error = "Aborted";
                        break;
                    }
                    default: {
                        this.status = DLS_FAILED;
                        this.bytesDownloaded = 0;
                        this.error = "Unknown download status: " + record.getStatus();
                        break;
                    }
                }
            } else {
                // A download that is still pending with no record is left as it is.
                if (this.status != DLS_PENDING) {
                    this.status = DLS_FAILED;
                    this.bytesDownloaded = 0;
                    this.error = "Download was flushed.";
                }
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("status", status);
        json.put("filename", filename);
        json.put("mimeType", mimeType);
        json.put("size", size);
        json.put("bytesDownloaded", bytesDownloaded);
        json.put("error", error);
        json.put("order", order);
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // Falls back to Object's identity string if the JSON cannot be built.
            return super.toString();
        }
    }

    /**
     * Aliases of the CollabSyncStatus constants, so both classes compare against the same numbers:
     * 1, 5 and 6.
     */
    public static final int DLS_PENDING = CollabSyncStatus.DLS_PENDING;
    public static final int DLS_COMPLETE = CollabSyncStatus.DLS_COMPLETE;
    public static final int DLS_FAILED = CollabSyncStatus.DLS_FAILED;
}
