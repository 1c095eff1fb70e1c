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
	private String title;
	private String description;
	private String itemId;
	private boolean retryOnUnauthorized;
	private String content;
	
	public SendDiscussionTask(
			CollabRepository src,
			String t,
			String desc,
			String id,
			boolean retry) {
		source = src;
		title = t;
		description = desc;
		itemId = id;
		retryOnUnauthorized = retry;
	}
	

	@Override
	public void doWork() {
		content = source.createDiscussion(
				title, 
				description, 
				itemId, 
				"text/plain");
	}

	@Override
	public void onComplete(Activity activity) {
		CollabAddDiscussionActivity discussionActivity = 
				(CollabAddDiscussionActivity)activity;
		// A failure while handing the result to the activity is shown as a message, not thrown.
		if(getError() == null) {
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
			discussionActivity.authorizeAndSubmit(
					description, 
					itemId, 
					false);
		}
	}
}
