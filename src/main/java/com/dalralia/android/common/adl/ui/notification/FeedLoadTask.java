/*
 * Background task that fetches the notifications page for one feed code and hands it to
 * ViewNotificationsActivity. doWork runs first and stores the page in a field. onComplete then
 * reads that field and either shows the page or shows an error message.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.FonePageReader;

import java.io.IOException;

class FeedLoadTask extends BackgroundTask
    {
    private String feedKey;
    private FonePageReader feed;

    public FeedLoadTask(String feedKey)
        {
        this.feedKey = feedKey;
        }

    @Override
    public void doWork() throws IOException
        {
        // The account comes from the same 'fmaccount' config parameter that NotificationChecker
        // uses.
        String accountName = AdlApplication.getInstance().getConfig().getParam("fmaccount");

        feed = FonePageReader.open(accountName, feedKey);
        }

    @Override
    public void onComplete(Activity activity)
        {
        // The cast means this task must be run from a ViewNotificationsActivity.
        final ViewNotificationsActivity context = (ViewNotificationsActivity) activity;

        if (getError() == null)
            {
            context.showContent();
            context.showFeed(feedKey, feed);
            }
        else
            {
            context.showError(ErrorMessages.messageFor(getError()));
            }
        }
    }
