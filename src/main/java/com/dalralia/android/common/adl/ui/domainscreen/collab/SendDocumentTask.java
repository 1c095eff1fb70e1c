package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

/**
 * Submits a collab item using the server API.
 */

class SendDocumentTask extends BackgroundTask {
	private CollabRepository source;
	private String title;
	private String description;
	private String itemId;
	private boolean retryOnUnauthorized;
	private String content;
	private String fileName;
	
	public SendDocumentTask(
			CollabRepository src,
			String t,
			String desc,
			String id,
			String name,
			boolean retry) {
		source = src;
		title = t;
		description = desc;
		itemId = id;
		fileName = name;
		retryOnUnauthorized = retry;
	}
	

	@Override
	public void doWork() {
		content = source.createDocument(
				title, 
				description, 
				itemId, 
				"text/plain", 
				fileName);
	}

	@Override
	public void onComplete(Activity activity) {
		CollabAddDocumentActivity documentActivity = (CollabAddDocumentActivity)activity;
		// A failure while handing the result to the activity is shown as a message, not thrown.
		if(getError() == null) {
			try {
				documentActivity.onDocumentAdded(content);
			} catch(Exception e) {
				documentActivity.showMessage(
						ErrorMessages.messageFor(e));
			}
		} else if(!retryOnUnauthorized 
				|| !source.isAuthenticated()
				|| !(getError() instanceof HttpStatusException) 
				|| ((HttpStatusException)getError()).getStatusCode() != 401) {
			documentActivity.showMessage(
					ErrorMessages.messageFor(getError()));
		} else {
			documentActivity.authorizeAndSubmit(
					description, 
					itemId, 
					fileName,
					false);
		}
	}
}
