/*
 * Tab listener that calls loadMyConfigs for the "myConfigs" tab and loadSharedConfigs for
 * "sharedConfigs"; any other tab id does nothing.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.widget.TabHost;

class TabChangeListener
implements TabHost.OnTabChangeListener
{
    final ConfigListActivity activity;

    TabChangeListener(final ConfigListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId)
    {
        if (tabId.equals("myConfigs"))
        {
            activity.loadMyConfigs();
        }
        else
        if (tabId.equals("sharedConfigs"))
        {
            activity.loadSharedConfigs();
        }
    }
}
