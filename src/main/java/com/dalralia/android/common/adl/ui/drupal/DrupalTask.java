/*
 * Base for the background jobs started by DrupalNodeActions: subclasses do server work in doWork.
 * When that work finishes, onComplete either hands the node to the host's DrupalNodeActions
 * through applyTo or shows the error as a toast.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.NoNetworkException;

abstract class DrupalTask extends BackgroundTask
{
    /**
     * When true, a NoNetworkException counts as success and applyTo still runs.
     */
    protected boolean ignoreNetworkError;
    protected Screen adl;
    protected DrupalNode node;
    /**
     * Free-form string for subclasses; SaveRatingTask keeps the rating here.
     */
    protected String message;

    public DrupalTask(Screen adl, DrupalNode node, String message)
    {
        this.adl = adl;
        this.node = node;
        this.message = message;
    }

    /**
     * Only a DrupalNodeListActivity host can supply the actions; any other activity throws
     * IllegalStateException.
     */
    private DrupalNodeActions getActions(Activity activity)
    {
        if (activity instanceof DrupalNodeListActivity)
        {
            return ((DrupalNodeListActivity) activity).getController();
        }
        else
        {
            throw new IllegalStateException("Cannot determine actions from activity " + activity);
        }
    }

    @Override
    public void onComplete(Activity activity)
    {
        if (getError() == null)
        {
            applyTo(getActions(activity));
        }
        else if (ignoreNetworkError && getError() instanceof NoNetworkException)
        {
            LogUtil.warning(DrupalNodeActions.logTag, "Operation failed due to lack of network access.  Ignored.");

            applyTo(getActions(activity));
        }
        else
        {
            Toast.makeText(activity, "Error: " + ErrorMessages.messageFor(getError()), Toast.LENGTH_LONG).show();
        }
    }

    public abstract void applyTo(DrupalNodeActions actions);
}
