/*
 * Button handler that starts a new config set through the list activity's helper, passing null.
 * Any exception is logged as a warning and shown in a short toast instead of propagating out of
 * the click.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

class NewConfigClickListener implements android.view.View.OnClickListener
{
    final ConfigListActivity activity;

    NewConfigClickListener(final ConfigListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            activity.configHelper.startConfigSet(null);
        }
        catch (final Exception e)
        {
            LogUtil.warning(ConfigListActivity.TAG, ErrorMessages.messageFor(e));
            Toast.makeText(activity, ErrorMessages.messageFor(e), Toast.LENGTH_SHORT).show();
        }
    }

}
