/*
 * Uploads a new plain-text collab item, with a title, body and file name, into a folder through
 * the repository and reports to the add-document activity. doWork keeps the server reply in
 * content. onComplete forwards that reply, shows the error, or asks the activity to authorize and
 * submit again when an authenticated, retry-enabled task got a 401.
 */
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
	private String folder;
	private String title;
	private String body;
	/**
	 * True allows one authorize-and-resubmit after a 401; false shows every error directly.
	 */
	private boolean retryOnUnauthorized;
	private String content;
	/**
	 * Kept so a resubmission can reuse the same file name.
	 */
	private String fileName;
	
	public SendDocumentTask(
			CollabRepository src,
			String folder,
			String title,
			String body,
			String name,
			boolean retry) {
		source = src;
		this.folder = folder;
		this.title = title;
		this.body = body;
		fileName = name;
		retryOnUnauthorized = retry;
	}
	

	@Override
	public void doWork() {
		content = source.createDocument(
				folder, 
				title, 
				body, 
				"text/plain", 
				fileName);
	}

	@Override
	public void onComplete(Activity activity) {
		// The cast requires the task to complete on a CollabAddDocumentActivity.
		CollabAddDocumentActivity documentActivity = (CollabAddDocumentActivity)activity;
		if(getError() == null) {
			// Exceptions raised while the activity handles the reply are shown as messages.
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
			// Repeats the title, body and file name with retry disabled.
			documentActivity.authorizeAndSubmit(
					title, 
					body, 
					fileName,
					false);
		}
	}
}
