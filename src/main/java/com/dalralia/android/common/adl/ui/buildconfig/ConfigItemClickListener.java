/*
 * Routes a tap on the config list by the activity's quoteMode. Mode 1 opens the row's context
 * menu, mode 2 opens the quote for the tapped entry, and any other value logs a warning and shows
 * a short toast.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.LogUtil;

class ConfigItemClickListener implements AdapterView.OnItemClickListener
{
    final ConfigListActivity activity;

    ConfigItemClickListener(final ConfigListActivity activity)
    {
        this.activity = activity;

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View clicked, int position, long arg3)
    {
        // The adapter's flattened list holds both ConfigSet header rows and ConfigSpec rows, so
        // the item is fetched by position before the mode is checked.
        final Object listItem = activity.listAdapter.getItem(position);
        switch (activity.quoteMode)
        {
            case 1:
                listView.showContextMenuForChild(clicked);
                break;

            case 2:
            {
                // A set header opens the quote list for the whole set; any other row is cast to
                // ConfigSpec, the only other type the adapter returns.
                if (listItem instanceof ConfigSet)
                {
                    activity.configHelper.openQuoteXmlList((ConfigSet) listItem);
                }
                else
                {
                    activity.configHelper.openQuote((ConfigSpec) listItem);
                }
                break;
            }

            default:

                LogUtil.warning(ConfigListActivity.TAG, "Unknown config list mode " + activity.quoteMode);
                Toast.makeText(activity, "Unknown config list mode " + activity.quoteMode, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
