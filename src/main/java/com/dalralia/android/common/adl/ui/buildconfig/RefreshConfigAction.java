/*
 * Refreshes the shared AppContext in the background, then has the config list either redraw its
 * content or show the error message. onComplete casts its activity to ConfigListActivity, so the
 * task must run from that screen.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

class RefreshConfigAction extends BackgroundTask
{

    public RefreshConfigAction()
    {
    }

    @Override
    public void doWork() throws IOException, ParserConfigurationException, SAXException
    {
        AppContext.getInstance().refresh();
    }

    @Override
    public void onComplete(final Activity activity)
    {
        ConfigListActivity configListActivity = (ConfigListActivity)activity;
        if (getError() == null)
        {
            configListActivity.refreshContent();
        }
        else
        {
            configListActivity.showError(ErrorMessages.messageFor(getError()));
        }
    }
}
