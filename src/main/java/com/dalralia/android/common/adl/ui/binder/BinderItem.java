/*
 * Holds one binder entry: display fields, a secure flag, a share link and optional OAuth settings,
 * plus download figures that are not persisted. The JSON constructor and toJson form the storage
 * format that BinderStorage reads and writes, with secure kept as the string "1" or "0". Download
 * state, time and size start at zero and are filled only by refreshDownloadState or
 * markNotDownloaded.
 */
package com.dalralia.android.common.adl.ui.binder;

import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadRecord;
import com.dalralia.android.common.adl.ui.oauth.OAuthConfig;
import com.dalralia.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderItem {
	private String title;
	private String link;
	private String icon;
	private String detail;
	private boolean secure;
	private String shareLink;
	private OAuthConfig oauth;

	private int downloadState;
	private long lastModified;
	private long totalBytes;

	public BinderItem(String title, String link, String icon, String detail, boolean secure, String shareLink,
			OAuthConfig oauth) {
		this.title = title;
		this.link = link;
		this.icon = icon;
		this.detail = detail;
		this.secure = secure;
		this.shareLink = shareLink;
		this.oauth = oauth;
	}

	/**
	 * optString returns an empty string for a missing key, so fields built here are never null,
	 * and toJson later writes them back as empty strings. Only the exact string "1" makes the item
	 * secure. An oauth object is parsed only when it has an oauth-clientid key; otherwise oauth
	 * stays null.
	 */
	public BinderItem(JSONObject json) {
		this.title = json.optString("title");
		this.link = json.optString("link");
		this.icon = json.optString("icon");
		this.detail = json.optString("detail");
		String s = json.optString("secure");
		this.secure = s != null && s.equals("1");
		this.shareLink = json.optString("shareLink");
		JSONObject oauthJson = json.optJSONObject("oauth");
		if (oauthJson != null && oauthJson.has("oauth-clientid")) {
			this.oauth = new OAuthConfig(oauthJson);
		}
	}

	/**
	 * Null fields are left out, so an item from the first constructor with null parts produces a
	 * smaller object; secure is always written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		if (title != null) {
			json.put("title", title);
		}
		if (link != null) {
			json.put("link", link);
		}
		if (icon != null) {
			json.put("icon", icon);
		}
		if (detail != null) {
			json.put("detail", detail);
		}
		json.put("secure", this.secure ? "1" : "0");
		if (shareLink != null) {
			json.put("shareLink", shareLink);
		}
		if (oauth != null) {
			json.put("oauth", oauth.toJson());
		}

		return json;
	}

	/**
	 * Looser than equals: two items match when title and link agree, even if icon, detail, secure
	 * flag or OAuth settings differ.
	 */
	public boolean matches(BinderItem binderItemToCompare) {
		return binderItemToCompare != null && StringUtils.equal(this.title, binderItemToCompare.title) && StringUtils.equal(this.link, binderItemToCompare.link);
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getIcon() {
		return icon;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof BinderItem)) {
			return false;
		}
		BinderItem b = (BinderItem) o;
		return StringUtils.equal(title, b.title) && StringUtils.equal(link, b.link)
				&& StringUtils.equal(icon, b.icon) && StringUtils.equal(detail, b.detail)
				&& secure == b.secure && StringUtils.equal(shareLink, b.shareLink)
				&& (oauth == null && b.oauth == null || oauth != null && oauth.equals(b.oauth));
	}

	public boolean isSecure() {
		return secure;
	}

	public String getShareLink() {
		return shareLink;
	}

	public OAuthConfig getOauth() {
		return oauth;
	}

  /*
   * Download State Helpers
   */

	public void refreshDownloadState() {
		final DownloadRecord download = DownloadController.getInstance().getDownload(getLink());
		downloadState = DownloadController.getInstance().getDefaultStatus(getLink());
		// States 1 and 4 are the only ones that copy figures from the download record; every other
		// state zeroes both values.
		if (downloadState == 1 || downloadState == 4) {
			lastModified = download.getLastModified();
			totalBytes = download.getLastSize();
		}
		else {
			lastModified = 0;
			totalBytes = 0;
		}
	}

	/**
	 * Resets both values to zero so a not-downloaded row shows no stale size or time.
	 */
	public void markNotDownloaded() {
		downloadState = 2;
		lastModified = 0;
		totalBytes = 0;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public String toString() {
		// toJson declares JSONException, so it is rethrown unchecked to fit toString's signature.
		try {
			return toJson().toString();
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
