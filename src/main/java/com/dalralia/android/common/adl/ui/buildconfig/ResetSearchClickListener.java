package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Reset button of the config list: drops the filter on each click.
 */
class ResetSearchClickListener implements View.OnClickListener
{

    ResetSearchClickListener(final ConfigListActivity activity)
    {
        this.activity = activity;
    }

    final ConfigListActivity activity;

    @Override
    public void onClick(View v)
    {
        // Clearing the filter shows every set again.
        activity.filterList(null);
    }

}
