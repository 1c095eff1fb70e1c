/*
 * Creates a plain-text discussion topic in a folder through the repository and reports back to the
 * add-discussion activity. doWork stores the server reply in content. onComplete hands that reply
 * to the activity, shows the error, or re-runs authorization and submission when the only problem
 * is a 401 on an authenticated, retry-enabled task.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

/**
 * Submits a discussion topic using the server API.
 */

class SendDiscussionTask extends BackgroundTask {
	private CollabRepository source;
	private String folder;
	private String title;
	private String body;
	/**
	 * Enables a single re-authorization after a 401; when false, every error is shown.
	 */
	private boolean retryOnUnauthorized;
	private String content;
	
	public SendDiscussionTask(
			CollabRepository src,
			String folder,
			String title,
			String body,
			boolean retry) {
		source = src;
		this.folder = folder;
		this.title = title;
		this.body = body;
		retryOnUnauthorized = retry;
	}
	

	@Override
	public void doWork() {
		content = source.createDiscussion(
				folder, 
				title, 
				body, 
				"text/plain");
	}

	@Override
	public void onComplete(Activity activity) {
		// The cast requires the task to complete on a CollabAddDiscussionActivity.
		CollabAddDiscussionActivity discussionActivity = 
				(CollabAddDiscussionActivity)activity;
		if(getError() == null) {
			// A failure while the activity processes the reply becomes a message instead of an
			// uncaught exception.
			try {
				discussionActivity.onDiscussionAdded(content);
			} catch(Exception e) {
				discussionActivity.showMessage(
						ErrorMessages.messageFor(e));
			}
		} else if(!retryOnUnauthorized 
				|| !source.isAuthenticated()
				|| !(getError() instanceof HttpStatusException) 
				|| ((HttpStatusException)getError()).getStatusCode() != 401) {
			discussionActivity.showMessage(
					ErrorMessages.messageFor(getError()));
		} else {
			// Repeats the same title and body with retry disabled.
			discussionActivity.authorizeAndSubmit(
					title, 
					body, 
					false);
		}
	}
}
