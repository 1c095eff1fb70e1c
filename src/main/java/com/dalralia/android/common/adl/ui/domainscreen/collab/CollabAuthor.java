package com.dalralia.android.common.adl.ui.domainscreen.collab;

import org.json.JSONObject;

/**
 * Represents profile details of item uploader.
 */
public class CollabAuthor {
	private JSONObject json;
	
	public CollabAuthor(JSONObject json) {
		this.json = json;
	}
	
	public String getUserId() {
		return this.json.optString("userId", "");
	}
	
	/**
	 * Kept empty because author extras are always empty objects.
	 */
	public void applyJson(JSONObject authorJson) {}
	
	public String getFullName() {
		return this.json.optString("fullName", "");
	}

	public String getEmail() {
		return this.json.optString("email", "");
	}
	
	public String getMobile() {
		return this.json.optString("mobile", "");
	}
	
	/**
	 * Called by updateDownloadStatus; does nothing at all.
	 */
	public void reset() {}
	
	// No author state is kept in the extras.
	public JSONObject toJson() { return new JSONObject(); }
}
