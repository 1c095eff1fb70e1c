/*
 * Rechecks the download status of an item that is already loaded, off the UI thread, then calls
 * loadItemSafely on the content activity. Any error, from the background work or from that reload,
 * is shown as a message. The activity passed to onComplete must be a CollabViewContentActivity.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

class RefreshContentTask extends BackgroundTask
{
    private CollabItem content;
    public RefreshContentTask (CollabItem content)
    {
        this.content = content;
    }

    @Override
    public void doWork()
    {
        // A null map is passed, so each attachment's status is fetched one URL at a time.
        content.updateDownloadStatus (null);
    }

    @Override
    public void onComplete (Activity activity)
    {
        CollabViewContentActivity viewer = (CollabViewContentActivity) activity;
        if (getError() == null)
        {
            // Success!
            try
            {
                viewer.loadItemSafely();
            }
            catch (Exception e)
            {
                viewer.showError(ErrorMessages.messageFor(e));
            }
        }
        else
        {
            // Failure...
            viewer.showError (ErrorMessages.messageFor (getError()));
        }
    }
}
