package com.dalralia.android.common.adl.ui.web;

/**
 * How a page request is sent to the WebView.
 */
public enum HttpMethod {
	/**
	 * POST sends postData as the form body; GET appends it to the query.
	 */
	GET, POST
}
