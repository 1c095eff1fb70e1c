/*
 * Feeds an adapter view with one image row per catalog item, showing only the items that match the
 * current tag filter. The constructor and applyFilter both rebuild filteredItems from the full
 * item list, and count, lookup and row creation all read that filtered list, so every position
 * means a position in filtered order. Each row shows the item's large-screen or small-screen image
 * property, chosen by the screen size of the owning activity.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.ui.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of item images.
 */
class ItemListAdapter extends BaseAdapter {
    final ItemPickerActivity activity;
    private List<Item> items;
    private List<Item> filteredItems;

    /**
     * @param items all items that can be shown
     */
    public ItemListAdapter(ItemPickerActivity activity, List items) {
        super();
        this.activity = activity;
        this.items = items;
        // Starts unfiltered, because a null tag list keeps every item.
        filter(null);
    }

    /**
     * Builds a fresh list instead of editing the old one; item order is kept, and a null tag list
     * copies all items.
     */
    private void filter(List<String> tags) {
        List<Item> filtered = new ArrayList<Item>();
        for (Item item : this.items) {
            if (tags == null || item.matchesTags(tags)) {
                filtered.add(item);
            }
        }
        this.filteredItems = filtered;
    }

    /**
     * Applies the given filter to the model.
     */
    public void applyFilter(List<String> tags) {
        filter(tags);
        // Needed so attached views query the count and rows again; without it they would keep
        // showing the old filtered list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so the same item gets a different id after the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are; a new row is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutResourceIds.list_item_container_item, parent, false);
        }
        Item item = (Item) getItem(position);

        ImageView icon = (ImageView) view.findViewById(ViewIds.icon);
        String url = item.getProperty(ImageLoader.isLargeScreen(activity) ? "ipadimage" : "iphoneimage");
        if (url != null) {
            activity.getImageLoader().displayImage(icon, url);
        }
        return view;
    }
}
