/*
 * Feeds the config list a flattened sequence in which each ConfigSet row is followed by one row
 * per spec in it. setConfigSets and setFilter store their input, rebuild the visible set list
 * through applyFilter and notify the view. getCount and getItem then walk that list to map
 * positions to sets or specs. getView reuses or inflates one layout and shows either its set
 * section or its spec section.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class ConfigListAdapter extends BaseAdapter
{
    final ConfigListActivity activity;

    public ConfigListAdapter(final ConfigListActivity activity, final Context context)
    {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ConfigSet>();
        applyFilter(null);
    }

    /**
     * Rebuilds items from the registry. With no registry the list is empty; with a null or empty
     * filter every set is kept; otherwise only sets whose name contains the filter, trimmed after
     * the emptiness check. The constructor calls this with null before any registry exists, so
     * items starts empty.
     */
    private void applyFilter(String filterStr)
    {
        List<ConfigSet> newItems = new ArrayList<ConfigSet>();

        if (configSets != null)
        {
            if (filterStr != null && filterStr.length() > 0)
            {
                filterStr = filterStr.trim();
                for (ConfigSet next : configSets.getSets())
                {
                    if (StringUtils.contains(next.getName(), filterStr))
                    {
                        newItems.add(next);
                    }
                }
            }
            else
            {
                for (ConfigSet next : configSets.getSets())
                {
                    newItems.add(next);
                }
            }
        }

        items = newItems;
    }

    public String getFilter()
    {
        return filter;
    }

    public void setConfigSets(ConfigSetRegistry configSets1)
    {
        configSets = configSets1;
        // The stored filter is reapplied, so a new registry keeps the current filter.
        applyFilter(filter);
        notifyDataSetChanged();
    }

    public void setFilter(String newFilter)
    {
        filter = newFilter;
        applyFilter(filter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // One row per set plus one per spec; for example, sets with 2 and 0 specs give 3 + 1 = 4
        // rows.
        int count = 0;
        for (ConfigSet cs : items)
        {
            count += 1 + cs.getSpecs().length;
        }
        return count;
    }

    @Override
    public Object getItem(int pos)
    {
        // Each set is followed by its specs in the flattened list.
        for (ConfigSet cs : items)
        {
            // For sets A with 2 specs and B with 1 spec, pos 3 passes A's header and specs (3 - 1
            // - 2 = 0) and returns B itself, while pos 4 returns B's first spec; a position past
            // the end returns null.
            if (pos == 0)
            {
                return cs;
            }
            pos -= 1;
            if (pos < cs.getSpecs().length)
            {
                return cs.getSpecs()[pos];
            }
            pos -= cs.getSpecs().length;
        }
        return null;
    }

    @Override
    public long getItemId(int param)
    {
        // Row ids are plain positions, so they shift whenever the filter or registry changes.
        return param;
    }

    @Override
    public View getView(int pos, View result, ViewGroup parent)
    {
        // Rows are recycled, so both sections' visibility is set on every call instead of relying
        // on the inflated defaults.
        if (result == null)
        {
            result = inflater.inflate(LayoutResourceIds.list_item_build_config, parent, false);
        }

        Object obj = getItem(pos);
        View configSetDiv = result.findViewById(ViewIds.configSet);
        View configDiv = result.findViewById(ViewIds.config);
        if (obj instanceof ConfigSet)
        {
            ConfigSet configSet = (ConfigSet) obj;
            configSetDiv.setVisibility(View.VISIBLE);
            configDiv.setVisibility(View.GONE);

            ((TextView) result.findViewById(ViewIds.configSetName)).setText(configSet.getName());
        }
        else if (obj instanceof ConfigSpec)
        {
            ConfigSpec configSpec = (ConfigSpec) obj;
            // Assumes the spec has at least one selected item; the first one supplies the
            // description text.
            Item topItem = configSpec.getSelectedItems().get(0);

            configSetDiv.setVisibility(View.GONE);
            configDiv.setVisibility(View.VISIBLE);

            ((TextView) result.findViewById(ViewIds.configName)).setText(configSpec.getName());
            ((TextView) result.findViewById(ViewIds.configDesc)).setText(topItem.getName());

            // Get the quantity, or display 1 if undefined.
            String quantityStr = configSpec.getProp("quantity");
            if (quantityStr == null || quantityStr.equals("")) quantityStr = "1";
            ((TextView) result.findViewById(ViewIds.configQuantity)).setText(quantityStr);
        }
        else
        {
            throw new IllegalStateException("Unknown list item class: " + obj.getClass().getName());
        }
        return result;
    }

    private List<ConfigSet> items;
    private ConfigSetRegistry configSets;
    private String filter;
    private LayoutInflater inflater;
}
