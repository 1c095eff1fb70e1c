package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.download.DownloadRecord;
import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

/**
 * Collaboration item: a folder, a document or a discussion, backed by its server JSON.
 */
public class CollabItem {
	private static final String logTag = LogUtil.tagFor(CollabItem.class);
	
	private JSONObject json;
	private CollabAuthor author;
	private List<CollabAttachment> attachments;
	private long updatedMillis;
	private float searchRank;
	
	// Documents carry their attachments in the "attachments" array.
    public CollabItem(JSONObject json) throws JSONException {
    	this.json = json;
    	JSONObject authorJson = json.optJSONObject("author");
    	if (authorJson != null) {
    		this.author = new CollabAuthor(authorJson);
    	}
		// Attachments are read only for documents; other types keep an empty list.
		attachments = new ArrayList<CollabAttachment>();

    	if (this.getType().equals("document")) {
    		final JSONArray attachmentsJson = json.optJSONArray("attachments");
    		// A document without an "attachments" array makes optJSONArray return null, and keeps
    		// an empty list.
    		for (int i = 0; attachmentsJson != null && i < attachmentsJson.length(); i++) {
    			JSONObject attachmentJson = attachmentsJson.getJSONObject(i);
    			this.attachments.add(new CollabAttachment(attachmentJson));
    		}
    	}
    	
    	// Must run after json is set; read when the download status of the attachments is
    	// computed.
    	this.updatedMillis = parseTimestamp();
    }
    
    /** Getting last updated timestamp time ("updated"), if present. 
     *  When there is no updated time, defaulting to going to published time ("published"). */
	private long parseTimestamp() {
		String updated = this.json.optString("updated");
		if (updated == null || updated.equals("")) {
			updated = this.json.optString("published");
		}
		if (updated != null && !updated.equals("")) {
			try {
				Calendar cal = DateUtils.parse(updated, TimeZone.getTimeZone("UTC"));
				return cal.getTimeInMillis();
			}
			catch (ServiceException ex) {
				LogUtil.verboseWithCause(logTag, "Error parsing date: " + updated, ex);
			}
		}
		// 0 stands for no usable date, either missing or unparseable.
		return 0;
	}

    /** Restores an item from the "data"/"extras" wrapper written by toJson(); returns null for no input. */
	public static CollabItem fromJson(JSONObject oldJson) throws JSONException {
		// Only a null argument is caught; the comparison with a string is never true for a
		// JSONObject.
		if (oldJson == null || oldJson.equals("")) {
			return null;
		}
		
		JSONObject itemJson = oldJson.getJSONObject("data");
		JSONObject extrasJson = oldJson.getJSONObject("extras");
		
		CollabItem item = new CollabItem(itemJson);
		// The extras must line up with this item's author and attachments, as written by
		// toExtrasJson.
		item.applyExtras(extrasJson);
		
		return item;
	}

	/**
	 * Looks up the download records of all attachment urls at once and updates the download status of every item.
	 */
	public static void prefetchDownloadStatus(List<CollabItem> items) {
		List<String> urls = new ArrayList<String>();
		for (CollabItem item : items) {
			for (CollabAttachment attachment : item.getAttachments()) {
				urls.add(attachment.getUrl());
			}
		}
		
		// One lookup for every URL avoids a query per attachment.
		Map<String, DownloadRecord> map = DownloadRecord.getByUrlHashes(urls);
		
		for (CollabItem item : items) {
			item.updateDownloadStatus(map);
		}
	}
	
	/**
	 * Retrieves the computed search rank from search terms.
	 */
	public float getSearchRank() {
		return searchRank;
	}
	
	/**
	 * Retrieves the author of the item, or null when there is none.
	 */
	public CollabAuthor getAuthor() {
		return this.author;
	}
	
	/**
	 * Retrieves the list of attachments of this item.
	 */
	public List<CollabAttachment> getAttachments() {
		return this.attachments;
	}

	/**
	 * Combines the download statuses of all attachments into one status.
	 * Equal statuses are kept; on a mix, 3 wins, a mix of 4 and 1 gives 4, anything else gives 0.
	 */
	public int getCombinedDownloadStatus() {
		// -1 means no attachment has been seen yet; an item without attachments ends with 0.
		int status = -1;
		for (CollabAttachment attachment : this.getAttachments()) {
			int attachmentStatus = attachment.getDownloadStatus();
			if (status == -1) {
				status = attachmentStatus;
			}
			else if (status != attachmentStatus) {
				// Statuses 3 and 4 win no matter which attachment comes first, e.g. 1,4,1 gives 4
				// and 4,3 gives 3.
				if (status == 3 || attachmentStatus == 3) {
					status = 3;
				}
				else if ((status == 4 || status == 1) &&
						(attachmentStatus == 4 || attachmentStatus == 1)) {
					status = 4;
				}
				else {
					status = 0;
				}
			}
		}
		if (status == -1) {
			status = 0;
		}
		return status;
	}

	/**
	 * Check whether every attachment of this Collab Item is shareable.
	 */
	public boolean areAllShareable() {
		for (CollabAttachment attachment : this.getAttachments()) {
			if (!attachment.isShareable()) {
				return false;
			}
		}
		
		return true;
	}
	
	// True if any attachment reports isDownloadable().
	public boolean hasAnyDownloadable() {
		for (CollabAttachment attachment : this.getAttachments()) {
			if (attachment.isDownloadable()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Converting collab item into a JSON object wrapper featuring a "data" and an "extras" section.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject wrapper = new JSONObject();
		wrapper.put("data", json);
		wrapper.put("extras", this.toExtrasJson());
		
		return wrapper;
	}
	
	// Extras hold the author, the attachments' download status and the search rank
	public JSONObject toExtrasJson() throws JSONException {
		JSONObject extrasObject = new JSONObject();
		if (this.getAuthor() != null) {
			extrasObject.put("author", this.getAuthor().toJson());
		}
		
		JSONArray attachmentsJson = new JSONArray();
		for (CollabAttachment attachment : this.getAttachments()) {
			attachmentsJson.put(attachment.toJson());
		}
		extrasObject.put("attachments", attachmentsJson);

		// Stored so a restored item keeps its rank without recomputing it.
		extrasObject.put("searchRank", this.searchRank);
		
		return extrasObject;
	}
	
	// Collab item type: folder, document or discussion
	public String getType() {
		return this.json.optString("type", "");
	}
	
	public void setSearchRank(float rank) {
		this.searchRank = rank;
	}

	// Search terms are matched against the title and the description; the better match is the rank.
	public void computeSearchRank(List<String> terms) {
		float rankTitle = StringUtils.matchRank(this.getTitle(), terms);
		float rankDescription = StringUtils.matchRank(this.getDescription(), terms);
		// E.g. a title rank of 0.2 and a description rank of 0.7 give 0.7.
		this.searchRank = Math.max(rankTitle, rankDescription); 
	}
	
	/**
	 * Updates the download status of every attachment, from the given records when a map is given.
	 */
	public void updateDownloadStatus(Map<String, DownloadRecord> downloadRecordMap) {
		// The author is reset before the attachment statuses are refreshed.
		if (this.getAuthor() != null) {
			this.getAuthor().reset();
		}
		for (CollabAttachment attachment : this.getAttachments()) {
			attachment.updateDownloadStatus(downloadRecordMap, this.updatedMillis);
		}
	}
	
	public String getId() {
		return this.json.optString("id", "");
	}
	
	// Applies the extras written by toExtrasJson().
	public void applyExtras(JSONObject extrasJson) throws JSONException {
		if (this.getAuthor() != null) {
			// When the item has an author the extras must hold "author", or getJSONObject throws.
			final JSONObject authorJson = extrasJson.getJSONObject("author");
			this.getAuthor().applyJson(authorJson);
		}
		int index = 0;

		final JSONArray attachmentsJson = extrasJson.getJSONArray("attachments");
		for (CollabAttachment attachment : this.getAttachments()) {
			// Attachments are matched by position, so the extras must keep the order of the
			// "attachments" array; a shorter array throws.
			final JSONObject attachmentJson = attachmentsJson.getJSONObject(index);
			attachment.applyJson(attachmentJson);
			index++;
		}
		
		// Extras without a rank restore as 0.
		this.searchRank = (float)extrasJson.optDouble("searchRank", 0);
	}
	
	public String getThumbnail() {
		return this.json.optString("thumbnail", "");
	}
	
	public String getTitle() {
		return this.json.optString("title", "");
	}

	public String getDescription() {
		return this.json.optString("description", "");
	}

	public boolean hasRatingCount() {
		return this.json.has("ratingCount");
	}
	
	public int getRatingCount() {
		return this.json.optInt("ratingCount", 0);
	}
	
	public boolean hasRating() {
		return this.json.has("rating");
	}
	
	public double getRating() {
		return this.json.optDouble("rating", 0);
	}
	
	public boolean hasViewCount() {
		return this.json.has("viewCount");
	}
	
	public int getViewCount() {
		return this.json.optInt("viewCount", 0);
	}
	
	public boolean hasCommentCount() {
		return this.json.has("commentCount");
	}
	
	public int getCommentCount() {
		return this.json.optInt("commentCount", 0);
	}
	
	public String getPublished() {
		return this.json.optString("published", "");
	}
	
	public String getUpdated() {
		return this.json.optString("updated", "");
	}
	
	public String getDisplayTitle() {
		return this.json.optString("title", "");
	}
	
	public String getItemId() {
		return this.json.optString("id", "");
	}
	
	public String getBody() {
		return this.json.optString("body", "");
	}
	
	public String getBodyType() {
		return this.json.optString("bodyType", "");
	}
	
	public String getContent() { return this.json.optString("body", ""); }
	
	public String getContentType() { return this.json.optString("bodyType", ""); }
	
	public String getRawBody() { return this.json.optString("body", ""); }
	
	public String getRawBodyType() { return this.json.optString("bodyType", ""); }
	
	public long getUpdatedMillis() {
		return this.updatedMillis;
	}
	
	/**
	 * Calculates the sum of all attachment sizes.
	 */
	public long getTotalSize() {
		long totalSize = 0;
		for (CollabAttachment attachment : this.getAttachments()) {
			// A missing size counts as 0.
			totalSize += attachment.getSize();
		}
		return totalSize;
	}
	
	public String getKey() {
		// The type prefix keeps items of different types apart even when their IDs are equal.
		return this.getType() + ":" + this.getId();
	}
}
