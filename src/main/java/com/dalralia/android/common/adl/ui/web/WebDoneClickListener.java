package com.dalralia.android.common.adl.ui.web;

import android.view.View;

/**
 * Ends the web screen from its done button.
 */
class WebDoneClickListener implements View.OnClickListener {
	final WebActivity activity;

	WebDoneClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Ends the screen with result 1001, which AutoFormActivity waits for.
		activity.done();
	}
}
