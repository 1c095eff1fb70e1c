/*
 * Loads comments in the background and hands them to the comments screen. doWork calls
 * readCommentsPaged on the repository; onComplete then casts the activity to
 * CollabViewCommentsActivity, so the task must be run from that activity. A result goes to the
 * adapter's setData. A 401 HTTP error, when retry is allowed and the client is authenticated,
 * calls checkAccessAndLoad(false, false); any other error is shown as a message.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

import org.json.JSONObject;

/**
 * Asynchronously fetches all comments and displays in a listview.
 */
class FetchCommentsTask extends BackgroundTask 
{
    private CollabRepository client;
    private String contentId;
    private String contentType;
    private boolean allowRetry;
    /**
     * Null until doWork completes; onComplete reads it only when there was no error.
     */
    private JSONObject result;
    private boolean localOnly;

    public FetchCommentsTask(
            CollabRepository client,
            String contentId,
            String contentType,
            boolean localOnly,
            boolean allowRetry)
    {
        this.client = client;
        this.contentId = contentId;
        this.contentType = contentType;
        this.localOnly = localOnly;
        this.allowRetry = allowRetry;
    }

    @Override
    public void doWork() 
    {
        result = client.readCommentsPaged(contentId, contentType, localOnly);
    }

    @Override
    public void onComplete(Activity activity) 
    {
        CollabViewCommentsActivity viewer = (CollabViewCommentsActivity) activity;
        if (getError() == null) 
        {
            // Success!
            try 
            {
                viewer.adapter.setData(result);
            } catch (Exception e) 
            {
                // A failure while building the comment tree, such as a comment without a
                // "comments" array, is shown as an error instead of propagating.
                viewer.showError(ErrorMessages.messageFor(e));
            }
        } 
        else 
        {
            // Failure...
            if (allowRetry && client.isAuthenticated() 
            		&& getError() instanceof HttpStatusException 
            		&& ((HttpStatusException)getError()).getStatusCode() == 401) 
            {
                viewer.checkAccessAndLoad(false, false);
            } 
            else 
            {
                viewer.showError(ErrorMessages.messageFor(getError()));
            }
        }
    }
}
