/*
 * Binds search items to list rows and remembers which query the current rows belong to. The filter
 * text is only stored here and never filters the items. SearchPluginActivity compares it with each
 * new query to skip a repeated search.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;

class SearchResultAdapter extends ArrayAdapter<SearchItem> {

	private String filterText = null;
    
    final SearchPluginActivity activity;
    
    public SearchResultAdapter(SearchPluginActivity activity,Context context) {
        // ViewIds.title names the TextView that the base ArrayAdapter would fill, but getView
        // below sets every row field itself.
        super(context, LayoutResourceIds.list_item_search_plugin, ViewIds.title);
        this.activity= activity;       
    }

    public String getFilterText() {
        return filterText;
    }
    
    public void setFilterText(String value) {
        filterText = value;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        SearchItem item;
  
        // Reuses the row passed in when there is one, and inflates a new row only otherwise.
        if (convertView == null) {
            row =
                LayoutInflater.from(getContext()).inflate(LayoutResourceIds.list_item_search_plugin, parent, false);
        } else {
            row = convertView;
        }
  
        item = getItem(position);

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
