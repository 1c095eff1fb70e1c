/*
 * Loads one item's metadata in the background for the content screen. doWork reloads the
 * repository's pinned items before reading the content. It wraps the JSON "result" object in a
 * CollabItem and updates that item's download status with a null map. onComplete binds the item to
 * CollabViewContentActivity. A 401 HTTP error, when retry is allowed and the client is
 * authenticated, calls authenticateAndLoad(false, false); any other error is shown.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronously fetches metadata for a selected item and shows it in the content view.
 */
class FetchContentTask extends BackgroundTask 
{
    private CollabRepository client;
    private String contentId;
    private String contentType;
    private boolean localOnly;
    private boolean allowRetry;
    private CollabItem content;

    public FetchContentTask(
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
    public void doWork() throws JSONException 
    {
        client.reloadPinnedItems();
        JSONObject json = client.readContent(contentId, this.contentType, localOnly);
        // getJSONObject throws JSONException when the response has no "result" object.
        content = new CollabItem(json.getJSONObject("result"));
        content.updateDownloadStatus (null);
    }

    @Override
    public void onComplete(Activity activity) 
    {
        CollabViewContentActivity viewer = (CollabViewContentActivity) activity;
        if (getError() == null) 
        {
            // Success!
            try 
            {
                viewer.bindItem(content);
            } 
            catch (Exception e) 
            {
                // Any exception from bindItem is turned into a displayed message.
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
                viewer.authenticateAndLoad(false, false);
            } 
            else 
            {
                viewer.showError(ErrorMessages.messageFor(getError()));
            }
        }
    }
}
