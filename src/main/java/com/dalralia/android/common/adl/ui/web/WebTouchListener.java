/*
 * Makes each touch on the WebView record the web client's history at the current page.
 */
package com.dalralia.android.common.adl.ui.web;

import android.view.MotionEvent;
import android.view.View;

class WebTouchListener implements View.OnTouchListener {

	final WebViewController owner;

	WebTouchListener(final WebViewController owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		owner.webClient.recordHistory(owner.webView);
		// Returning false leaves the touch unconsumed, so the WebView still scrolls and follows
		// links.
		return false;
	}

}
