package com.dalralia.android.common.adl.ui.web;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One page request for a WebView: GET (postData, if any, joins the query) or POST of
 * form-encoded postData. With an OAuth credential the access token is sent along.
 */
public class WebPageLoader {

	private final HttpMethod method;
	private final String url;
	private final boolean clearHistory;
	private final boolean recordEntry;
	private final String postData;

	/**
	 * @param clearHistory the page becomes the first of the history once it has loaded
	 * @param recordEntry the current page is marked as a back target before loading
	 */
	public WebPageLoader(HttpMethod method, String url, boolean clearHistory,
			boolean recordEntry, String postData) {
		this.method = method;
		this.url = url;
		this.clearHistory = clearHistory;
		this.recordEntry = recordEntry;
		this.postData = postData;
	}

	/**
	 * Example: ("a=1", "b=2") gives "a=1&b=2", ("a=1", "") gives "a=1", and (null, null) gives
	 * null.
	 */
	private static String join(String first, String second) {
		if (first == null || first.equals("")) {
			return second;
		} else if (second == null || second.equals("")) {
			return first;
		}
		return first + "&" + second;
	}

	public void load(WebViewController controller, WebView webView) {
		String data = postData;
		// The token params are form-encoded and put after any postData, so they go with GET and
		// POST alike.
		if (controller.hasOAuthSession() && controller.getOAuthSession().hasCredential()) {
			List<NameValuePair> authParams = new ArrayList<NameValuePair>();
			controller.getOAuthSession().addAuthParams(authParams);
			data = join(data, URLEncodedUtils.format(authParams, "UTF-8"));
		}

		// Marked before loading, so the page being left becomes the back target, not the new one.
		if (recordEntry) {
			controller.recordHistory();
		}
		controller.clearReloadPending();
		controller.resetProgress();

		if (method == HttpMethod.POST) {
			// POST always sends a body, empty when there is no data, as UTF-8 bytes.
			webView.postUrl(url, (data != null ? data : "").getBytes(StandardCharsets.UTF_8));
		} else if (data != null && !data.equals("")) {
			// GET adds the data to any query the url already has.
			webView.loadUrl(url + (url.contains("?") ? "&" : "?") + data);
		} else {
			webView.loadUrl(url);
		}

		// Asked for only after the load starts; the history is cleared once the new page has
		// loaded.
		if (clearHistory) {
			controller.clearHistoryWhenLoaded();
		}
	}
}
