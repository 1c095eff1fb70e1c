/*
 * Tracks the progress of one sync job: its phase, status code, start and stop times, folder-scan
 * count and a per-URL map of DownloadStatus entries. The finished count, failed count and size
 * totals are not stored; recount rebuilds them after setDownloads, fromJson and refreshDownloads.
 * save writes the status as a JSON string into the application profile under "CollabSyncStatus-"
 * plus a source id, and loadStatus reads it back through the JSON constructor. getPhaseLabel and
 * getStatusMessage turn the phase and counts into text for display.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.ProgressState;
import com.dalralia.android.common.util.LogUtil;

/**
 * Bean that holds the status of a sync job.  The status can be saved into the profile so a complete record can
 * be shown after the sync has finished.
 */
public class CollabSyncStatus implements ProgressState {
    private static final String TAG = LogUtil.tagFor(CollabSyncStatus.class);
    private String sourceId;
    private int status;
    private int phase;
    private String error;
    private long startTime;
    private long stopTime;
    private int numScannedFolders;
    /**
     * Keyed by download URL; a LinkedHashMap keeps entries in insertion order, and it is never
     * null once a constructor has run.
     */
    private Map<String,DownloadStatus> downloadStatuses;
    /**
     * finishedCount, failedCount, totalSize and totalBytes are derived by recount and are not
     * written by toJson, so they are rebuilt from the downloads on every load.
     */
    private int finishedCount;
    private int failedCount;
    private long totalSize;
    private long totalBytes;

    /**
     * reset gives every field a default and a non-null map before the public constructors fill in
     * a source id or JSON.
     */
    private CollabSyncStatus() {
        reset();
    }

    /**
     * Copy constructor; the download statuses are copied as well.
     */
    public CollabSyncStatus(CollabSyncStatus src) {
        this.sourceId = src.sourceId;
        this.status = src.status;
        this.phase = src.phase;
        this.error = src.error;
        this.startTime = src.startTime;
        this.stopTime = src.stopTime;
        this.numScannedFolders = src.numScannedFolders;

        // A fresh map filled with new DownloadStatus copies, so refreshing the copy's downloads
        // leaves the source's entries unchanged.
        this.downloadStatuses = new LinkedHashMap<String,DownloadStatus>();
        this.finishedCount = src.finishedCount;
        this.failedCount = src.failedCount;
        this.totalSize = src.totalSize;
        this.totalBytes = src.totalBytes;
        for (Map.Entry<String,DownloadStatus> entry : src.downloadStatuses.entrySet()) {
            downloadStatuses.put(entry.getKey(), new DownloadStatus(entry.getValue()));
        }
    }

    /**
     * Creates a fresh status for the given source.
     */
    public CollabSyncStatus(CollabRepository source) {
        this();
        this.sourceId = source.getCacheKeyPrefix();
    }

    public CollabSyncStatus(JSONObject tree) throws JSONException {
        this();
        this.fromJson(tree);
    }

    /**
     * Loads a stored sync status, if one exists.  Returns null if none is stored.
     */
    public static CollabSyncStatus loadStatus(String sourceId) {
        // The same key format is used by save, and clearStatuses matches on its prefix.
        String key = "CollabSyncStatus-"+sourceId;
        String statusJson =  AdlApplication.getInstance().getProfile().getString(key, null);
        if (statusJson != null) {
            try {
                JSONObject status = new JSONObject(statusJson);
                return new CollabSyncStatus(status);
            } catch (JSONException e) {
                // Stored text that is not valid JSON is logged and then handled like a missing
                // entry, so the caller gets null either way.
                LogUtil.verboseWithCause(TAG, "Error deserializing status", e);
            }
        }
        return null;
    }

    /**
     * Clears all stored statuses.
     */
    public static void clearStatuses() {
        for (String key : AdlApplication.getInstance().getProfile().getKeys()) {
            if (key.startsWith("CollabSyncStatus-")) {
                // Each key with the sync-status prefix is overwritten with null, whatever its
                // source id.
                AdlApplication.getInstance().getProfile().putString(key, null);
            }
        }
    }

    /**
     * Recounts download statistics.
     */
    private void recount() {
        totalSize = 0;
        totalBytes = 0;
        finishedCount = 0;
        failedCount = 0;
        // For example, three downloads with statuses 5, 6 and 2 give finishedCount 1 and
        // failedCount 1; the one with status 2 adds to the totals but to neither count.
        for (DownloadStatus status : downloadStatuses.values()) {
            totalSize += status.getSize();
            totalBytes += status.getSize();
            if (status.getStatus() == DLS_COMPLETE) {
                finishedCount++;
            } else if (status.getStatus() == DLS_FAILED) {
                failedCount++;
            }

        }
    }

    public void reset() {
        this.sourceId = "";
        this.status = 0;
        this.phase = PHASE_UNKNOWN;
        this.error = "";
        this.startTime = 0;
        this.stopTime = 0;
        this.numScannedFolders = 0;
        // The map is replaced rather than cleared, so a collection returned earlier by
        // getDownloadStatuses still shows the old entries.
        downloadStatuses = new LinkedHashMap<String,DownloadStatus>();
        finishedCount = 0;
        failedCount = 0;
        totalSize = 0;
        totalBytes = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the error message (if any)
     * @param error    Error message, or null if no error occurred.
     */
    public void setError(String error) {
        this.error = error;
    }

    public void setDownloads(List<DownloadStatus> downloads) {
        // With duplicate URLs the later status replaces the earlier one but keeps the first one's
        // position in the order; recount then runs over the result.
        downloadStatuses.clear();
        for (DownloadStatus status : downloads) {
            downloadStatuses.put(status.getUrl(), status);
        }
        recount();
    }

    public void fromJson(JSONObject tree) throws JSONException {
        // getString throws JSONException when "sourceId" is absent, while the other fields fall
        // back to defaults.
        sourceId = tree.getString("sourceId");
        status = tree.optInt("status", 0);
        phase = tree.optInt("phase", PHASE_UNKNOWN);
        error = tree.optString("error", "");
        startTime = tree.optLong("startTime", 0);
        stopTime = tree.optLong("stopTime", 0);
        numScannedFolders = tree.optInt("numScannedFolders", 0);

        JSONArray downloads = tree.optJSONArray("downloadStatuses");
        // The map is built locally and assigned only after the loop, so a bad entry leaves the old
        // downloads in place even though the scalar fields above are already overwritten.
        Map<String,DownloadStatus> downloadStatuses = new LinkedHashMap<String,DownloadStatus>();
        if (downloads != null) {
            for (int i=0; i<downloads.length(); i++) {
                JSONObject downloadJson = downloads.getJSONObject(i);
                DownloadStatus status = new DownloadStatus(downloadJson);
                downloadStatuses.put(status.getUrl(), status);
            }
        }
        this.downloadStatuses = downloadStatuses;
        recount();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns download status for the file with the given URL, or null if no download is registered.
     */
    public DownloadStatus getDownloadStatus(String url) {
        return downloadStatuses.get(url);
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getError() {
        return error;
    }

    public void setNumScannedFolders(int numScannedFolders) {
        this.numScannedFolders = numScannedFolders;
    }

    public long getStartTime() {
        return startTime;
    }

    public void save(String sourceId) {
        try {
            String key = "CollabSyncStatus-"+sourceId;
            // The key comes from the parameter, not from this object's own sourceId field.
            String json = this.toJson().toString();
            AdlApplication.getInstance().getProfile().putString(key, json);
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked, so callers of save need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    public int getNumScannedFolders() {
        return numScannedFolders;
    }

    public void incrementScannedFolders() {
        this.numScannedFolders++;
    }

    /**
     * Returns the list of file downloads.
     */
    public Collection<DownloadStatus> getDownloadStatuses() {
        // A live view of the map's values in insertion order; it reflects later puts to this map.
        return downloadStatuses.values();
    }

    /**
     * Refresh the download statuses to make sure they're up to date.
     */
    public void refreshDownloads() {
        // Each download asks the download controller for its current state, and recount then
        // brings the summary counts in line.
        for (DownloadStatus download : downloadStatuses.values()) {
            download.refreshFromDownloadManager();
        }
        recount();
    }

    public int getDownloadCount() {
        return downloadStatuses.size();
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    /**
     * Status values 2 and 3 count as finished.
     */
    public boolean isFinished() {
        return (status == 2 || status == 3);
    }

    public String getPhaseLabel() {
        // An unlisted phase falls through to the default; phase 9, for example, gives "Unknown
        // (9)".
        switch (phase) {
            case PHASE_UNKNOWN: return "Determining Current Status";
            case PHASE_INITIALIZING: return "Initializing";
            case PHASE_SWEEPING: return "Scanning Folders";
            case PHASE_DOWNLOADING: return "Downloading";
            case PHASE_FINISHED: return "Finished";
            case PHASE_INITIALIZED: return "Not Started";
            default: return "Unknown ("+phase+")";
        }
    }

    /**
     * Gets a message describing the state of the UI.
     */
    public String getStatusMessage() {
        switch (phase) {
            case PHASE_UNKNOWN: return "";
            case PHASE_INITIALIZING: return "";
            case PHASE_SWEEPING:
            {
                return getNumScannedFolders() + " folders scanned so far.";
            }
            case PHASE_DOWNLOADING:
            {
                // For example, 3 finished and 1 failed of 5 downloads gives "4 of 5 downloads
                // completed so far with 1 failures."
                if (getFailedCount() == 0) {
                    return getFinishedCount() + " of "+getDownloadCount()+ " downloads completed so far.";
                } else {
                    return (getFinishedCount()+getFailedCount()) + " of "+getDownloadCount()+ " downloads completed so far with "+ getFailedCount() +" failures." ;
                }
            }
            case PHASE_FINISHED:
            {
                // Once the phase is finished, isFinished picks between the "completed" wording and
                // the "so far" wording.
                if (getDownloadCount() == 0) {
                    return "No files needed downloading.";
                } else {
                    if (isFinished()) {
                        if (getFailedCount() == 0) {
                            return getFinishedCount() + " of " + getDownloadCount() + " downloads completed.";
                        } else {
                            return (getFinishedCount()+getFailedCount()) + " of " + getDownloadCount() + " downloads completed with "+ getFailedCount() +" failures.";
                        }
                    } else {
                        if (getFailedCount() == 0) {
                            return getFinishedCount() + " of " + getDownloadCount() + " downloads completed so far.";
                        } else {
                            return (getFinishedCount()+getFailedCount()) + " of " + getDownloadCount() + " downloads completed so far with "+ getFailedCount() +" failures.";
                        }
                    }
                }
            }
            case PHASE_INITIALIZED:
            {
                return "Click on the 'Sync' button to start synchronizing your downloads with the server.";
            }
            default:
            {
                return "";
            }
        }
    }

    /**
     * Only the stored fields and the downloads are written; the counts are recomputed by recount
     * after fromJson.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("sourceId", sourceId);
        obj.put("status", status);
        obj.put("phase", phase);
        obj.put("error", error);
        obj.put("startTime", startTime);
        obj.put("stopTime", stopTime);
        obj.put("numScannedFolders", numScannedFolders);
        JSONArray downloads = new JSONArray();
        for (DownloadStatus status : downloadStatuses.values()) {
            downloads.put(status.toJson());
        }
        obj.put("downloadStatuses", downloads);
        return obj;
    }

    /**
     * Private, so code outside this class passes the matching raw int to setPhase.
     */
    private static final int PHASE_UNKNOWN = 0;
    private static final int PHASE_INITIALIZING = 1;
    private static final int PHASE_SWEEPING = 2;
    private static final int PHASE_DOWNLOADING = 3;
    private static final int PHASE_FINISHED = 4;
    private static final int PHASE_INITIALIZED = 5;

    /**
     * Shared with DownloadStatus, which aliases these values and uses 2 to 4 for the states in
     * between.
     */
    public static final int DLS_PENDING = 1;
    public static final int DLS_COMPLETE = 5;
    public static final int DLS_FAILED = 6;
}
