package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.download.DownloadRecord;

/**
 * Attachment of a collaboration item, with a locally tracked download status.
 */
public class CollabAttachment {
	private JSONObject json;
	private int downloadStatus;
	
	public CollabAttachment(JSONObject json) {
		this.json = json;
	}
	
	// Set by updateDownloadStatus or applyJson.
	public int getDownloadStatus() {
		return this.downloadStatus;
	}
	
	// Uses the record for this URL from the given map, or asks the download controller when there is no map.
	public void updateDownloadStatus(Map<String, DownloadRecord> downloadRecordMap, long updatedMillis) {
		if (downloadRecordMap != null) {
			final DownloadRecord record = downloadRecordMap.get(this.getUrl());
			// A URL missing from the map gives a null record to computeStatus.
			this.downloadStatus = DownloadController.getInstance().computeStatus(record, updatedMillis);
		}
		else {
			// With no map, the status is fetched one URL at a time.
			this.downloadStatus = DownloadController.getInstance().getStatus(this.getUrl(), updatedMillis);
		}
	}
	
	// Restores the download status from the item's "extras".
	public void applyJson(JSONObject json) throws JSONException {
		// Throws if "downloadStatus" is missing, so extras must come from toJson.
		this.downloadStatus = json.getInt("downloadStatus");
	}
	
	public String getName() {
		return this.json.optString("name", "");
	}

	public String getUrl() {
		return this.json.optString("url", "");
	}
	
	public String getExternalUrl() {
		return this.json.optString("externalUrl", "");
	}
	
	public String getMimeType() {
		return this.json.optString("mimeType", "");
	}
	
	public long getSize() {
		return this.json.optLong("size", 0);
	}
	
	public boolean isShareable() {
		return this.json.optBoolean("shareable", false);
	}
	
	public boolean isDownloadable() {
		return DownloadLauncher.isDownloadable(this.getUrl());
	}
	
	public boolean requiresAuth() {
		return DownloadLauncher.requiresAuth(this.getUrl());
	}
	
	// Stores the download status for the item's "extras".
	public JSONObject toJson() throws JSONException {
		JSONObject attachmentInfo = new JSONObject();
		// Only the status is written; name, URL and size stay in the item's data JSON.
		attachmentInfo.put("downloadStatus", this.downloadStatus);
		return attachmentInfo;
	}
}
