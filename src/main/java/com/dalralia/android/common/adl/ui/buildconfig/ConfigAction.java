/*
 * Base for config tasks built on BackgroundTask: each subclass carries a scope and a ConfigSpec,
 * does its work in doWork, and reacts through applyTo. On completion this class either hands
 * success to the ConfigActionHandler found for the current activity, or logs the error and shows
 * it in a long toast.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

/**
 * Base config action for use by ConfigActionHandler to run in background.
 */
abstract class ConfigAction extends BackgroundTask
{

    public abstract void applyTo(ConfigActionHandler handler);

    /**
     * The config list gives its helper and the editor gives its controller; any other activity
     * yields null, which applyTo then receives as its handler.
     */
    private ConfigActionHandler findHost(final Activity activity)
    {
        if (activity instanceof ConfigListActivity)
        {
            return ((ConfigListActivity) activity).getConfigHelper();
        }
        else if (activity instanceof EditConfigActivity)
        {
            return ((EditConfigActivity)activity).getController();
        }
        return null;
    }

    @Override
    public void onComplete(final Activity activity)
    {
        if (getError() == null)
        {
            applyTo(findHost(activity));
        }
        else
        {
            LogUtil.verboseWithCause(ConfigActionHandler.TAG, ErrorMessages.messageFor(getError()), getError());
            Toast.makeText(activity, "Error: " + ErrorMessages.messageFor(getError()), Toast.LENGTH_LONG).show();
        }
    }

    public ConfigAction(int scope1, ConfigSpec config1)
    {
        super();
        // Scope selects where a subclass acts; DeleteConfigAction handles 1 and 2 and rejects
        // every other value.
        scope = scope1;
        config = config1;
    }

    protected int scope;
    protected ConfigSpec config;

}
