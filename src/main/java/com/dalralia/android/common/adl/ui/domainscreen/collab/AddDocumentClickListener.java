/*
 * Click listener that forwards each click to the activity's addDocument method; the clicked view
 * is never inspected.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class AddDocumentClickListener implements View.OnClickListener {
	final CollabListActivity activity;

	AddDocumentClickListener(CollabListActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		this.activity.addDocument();
	}
}
