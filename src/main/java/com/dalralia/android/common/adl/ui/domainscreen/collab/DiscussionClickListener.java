package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

/**
 * Handles button events in the view for adding a discussion topic to a collab item.
 */

class DiscussionClickListener implements View.OnClickListener {
	private final CollabAddDiscussionActivity activity;
	
	DiscussionClickListener(CollabAddDiscussionActivity act) {
		activity = act;
	}
	
	/**
	 * Any click on the bound view runs the activity's validation and submission.
	 */
	public void onClick(View v) {
		activity.validateAndSubmit();
	}
}
