package com.dalralia.android.common.util;

import com.dalralia.android.common.adl.ui.AdlApplication;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Reads a page that an account publishes on the server, by its name, or by its URL when the name
 * is one. Page names are read from {DalraliaMobileForceBaseUrl}/pages/{account}/{page}.
 */
public class FonePageReader {

	private final String code;
	private final String content;
	private final Date lastModified;

	private FonePageReader(String code, String content, Date lastModified) {
		this.code = code;
		this.content = content;
		this.lastModified = lastModified;
	}

	public static FonePageReader open(String account, String page) throws IOException {
		String url = page;
		// Only http and https URLs are used as given. Any other text, even with another scheme, is
		// taken as a page name.
		if (!page.startsWith("http://") && !page.startsWith("https://")) {
			// Account and page are URL-encoded, so a slash in either stays within its own path
			// segment.
			url = AdlApplication.getInstance().getSettings().getInfo("DalraliaMobileForceBaseUrl") + "/pages/"
					+ URLEncoder.encode(account, "UTF-8") + "/" + URLEncoder.encode(page, "UTF-8");
		}
		// An out parameter for the request to write the modification time into. Left at 0, it
		// gives the epoch.
		long[] modified = new long[1];
		byte[] data = HttpUtil.doRequest("GET", new URL(url), null, null, modified);
		// The body is always read as UTF-8. The code kept is the name as passed, not the URL built
		// from it.
		return new FonePageReader(page, new String(data, "UTF-8"), new Date(modified[0]));
	}

	/** The page's name (or URL). */
	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	/** When the page last changed, from the server's Last-Modified header; the epoch without one. */
	public Date getLastModified() {
		return lastModified;
	}
}
