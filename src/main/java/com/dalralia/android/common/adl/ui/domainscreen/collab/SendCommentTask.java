/*
 * Posts a plain-text comment on one piece of content through the repository and reports the
 * outcome to the add-comment activity that ran the task. doWork keeps the server reply in content.
 * onComplete then passes that reply on, shows an error, or, in the single 401 case, asks the
 * activity to submit again.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

/**
 * Submits a comment using the server API.
 */

class SendCommentTask extends BackgroundTask {
	private CollabRepository source;
	private String contentId;
	private String contentType;
	private String body;
	/**
	 * When true, a 401 from an authenticated repository leads to one resubmission instead of an
	 * error message.
	 */
	private boolean retryOnUnauthorized;
	private String content;
	
	public SendCommentTask(
			CollabRepository src,
			String contentId,
			String contentType,
			String body,
			boolean retry) {
		source = src;
		this.contentId = contentId;
		this.contentType = contentType;
		this.body = body;
		retryOnUnauthorized = retry;
	}
	

	@Override
	public void doWork() {
		content = source.createComment(
				contentId, 
				contentType, 
				body, 
				"text/plain");
	}

	@Override
	public void onComplete(Activity activity) {
		// The cast requires the task to complete on a CollabAddCommentActivity.
		CollabAddCommentActivity commentActivity = (CollabAddCommentActivity)activity;
		if(getError() == null) {
			// Errors thrown while handling the reply are shown as messages rather than propagated.
			try {
				commentActivity.onCommentAdded(content);
			} catch(Exception e) {
				commentActivity.showMessage(
						ErrorMessages.messageFor(e));
			}
		} else if(!retryOnUnauthorized 
				|| !source.isAuthenticated()
				|| !(getError() instanceof HttpStatusException) 
				|| ((HttpStatusException)getError()).getStatusCode() != 401) {
			commentActivity.showMessage(
					ErrorMessages.messageFor(getError()));
		} else {
			// Resubmits the same body with false for the retry flag.
			commentActivity.submitComment(body, false);
		}
	}
}
