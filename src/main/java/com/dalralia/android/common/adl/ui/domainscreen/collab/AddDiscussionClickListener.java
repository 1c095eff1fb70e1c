/*
 * Click listener that forwards any click to the activity's addDiscussion method, without looking
 * at which view was clicked.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class AddDiscussionClickListener implements View.OnClickListener {
	final CollabListActivity activity;

	AddDiscussionClickListener(CollabListActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		this.activity.addDiscussion();
	}
}
