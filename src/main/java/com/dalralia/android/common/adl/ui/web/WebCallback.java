package com.dalralia.android.common.adl.ui.web;

/**
 * Called by WebViewController when a page flagged for reload is shown again.
 */
public interface WebCallback {

	/**
	 * Takes no arguments; the implementation knows what to run again.
	 */
	public void onRetry();
}
