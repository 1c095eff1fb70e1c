package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

/**
 * Handles button events in the view for adding a comment to a collab item.
 */

class CommentClickListener implements View.OnClickListener {
	private final CollabAddCommentActivity activity;
	
	CommentClickListener(CollabAddCommentActivity act) {
		activity = act;
	}
	
	/**
	 * Any click on the bound view runs the activity's validation and submission.
	 */
	public void onClick(View v) {
		activity.validateAndSubmit();
	}
}
