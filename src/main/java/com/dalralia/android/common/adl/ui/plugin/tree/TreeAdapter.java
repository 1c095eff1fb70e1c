/*
 * Holds the full item list of a tree plugin and shows only the items that match a filter text.
 * setItems replaces the full list and setFilterText replaces the filter. Both rebuild visibleItems
 * through applyFilter and notify the list, so count, item and view lookups read the filtered list.
 * The two can be called in either order: with no items yet, the visible list is empty.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class TreeAdapter extends BaseAdapter {

    /**
     * Stored exactly as given, so callers display it unchanged; applyFilter trims only its own
     * copy.
     */
    private String filterText;

    /**
     * Null until setItems is called; it holds the caller's list itself.
     */
    private List<TreeItem> allItems;
    private List<TreeItem> visibleItems;
    private LayoutInflater inflater;
    
    final TreePluginActivity activity;
    
    public TreeAdapter(TreePluginActivity activity,Context context) {
        super();
        this.activity= activity;
        inflater = LayoutInflater.from(context);
        visibleItems = new ArrayList<TreeItem>();
        // No items exist yet, so this leaves visibleItems empty.
        applyFilter(null);
    }
    
    // Rebuilds the visible list from all items whose title or description match the filter
    private void applyFilter(String value) {
    	
    	List<TreeItem> list = new ArrayList<TreeItem>();
    	
    	if ( allItems != null ) {
    		// A null or empty filter shows every item. The length check runs before trimming, so a
    		// filter of only spaces still goes through the matching loop.
    		if ( value != null && value.length() > 0 ) {
    			value = value.trim();
    			for ( TreeItem item : allItems ) {
    				// An item is kept when its title or description contains the trimmed filter,
    				// as judged by StringUtils.contains.
    				if ( StringUtils.contains(item.getTitle(), value) || StringUtils.contains(item.getDescription(), value) ) {
    					list.add(item);
    				}
    			}
    		} else {
    			for ( TreeItem item : allItems ) {
    				list.add(item);
    			}	    			
    		}
    	}

    	// A fresh list is swapped in whole, so getView never reads a half-built list.
    	visibleItems = list;
    }

    public String getFilterText() {
        return filterText;
    }
    
    public void setFilterText(String value) {
        filterText = value;
        applyFilter(value);
    	// Notifies only after rebuilding, so the ListView re-reads the new count and rows.
    	notifyDataSetChanged();
    }    
    
    public void setItems(List<TreeItem> items) {
        this.allItems = items;
        applyFilter(filterText);
    	notifyDataSetChanged();
    }    

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so they change whenever the filter or the items
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        TreeItem item;
  
        if (convertView == null) {
            row = inflater.inflate(LayoutResourceIds.list_item_tree_plugin, parent, false);
        } else {
            row = convertView;
        }
  
        item = visibleItems.get(position);

        ImageView iconView = (ImageView)row.findViewById(ViewIds.icon);
        // An icon resource of -1 means none, and then a non-null icon URL is loaded through the
        // activity's image loader.
        if ( item.getIconResource() != -1 ) {
        	iconView.setImageResource(item.getIconResource());
        } else if ( item.getIconUrl() != null ) {
            activity.getImageLoader().displayImage(iconView, item.getIconUrl());        	
        }
        
        ((TextView)row.findViewById(ViewIds.title)).setText(item.getTitle());
        ((TextView)row.findViewById(ViewIds.description)).setText(item.getDescription());
        
        return row;
	}    
}
