/*
 * One-method callback that WebViewController.setUrlHandler passes to the web client as its URL
 * filter.
 */
package com.dalralia.android.common.adl.ui.web;

public interface UrlOverrideHandler {

	public boolean shouldOverrideUrl(String url);
}
