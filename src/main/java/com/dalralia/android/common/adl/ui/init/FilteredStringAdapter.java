/*
 * List adapter that shows the subset of its string items matching a search text, one
 * simple_list_item_1 row each. setItems replaces the items and clears the filter, setFilter
 * rebuilds the subset; both notify the list so it redraws.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class FilteredStringAdapter extends BaseAdapter
{
	private String[] items;
	private List<String> filtered = new ArrayList<String>();
	private LayoutInflater inflater;
	
	public FilteredStringAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
		applyFilter(null);
	}
	
	/**
	 * A null search becomes the empty string and surrounding spaces are trimmed before matching;
	 * while items is null the filtered list stays empty, so the constructor call is harmless.
	 */
	private void applyFilter(String search)
	{
		filtered.clear();
		if (items != null)
		{
			if (search == null)
				search = "";
			search = search.trim();
			for (String item : items)
			{
				if (StringUtils.contains(item, search))
					filtered.add(item);
			}
		}
	}
	
	public void setFilter(String search)
	{
		applyFilter(search);
		notifyDataSetChanged();
	}
	
	public void setItems(String[] items)
	{
		this.items = items;
		applyFilter(null);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return filtered.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return filtered.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are positions in the filtered list, so they shift whenever the filter changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		// Recycled row views are reused and only their text is reset.
		if (view == null)
			view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		
		String item = (String) getItem(position);
		
		TextView name = (TextView) view.findViewById(android.R.id.text1);
		name.setText(item);
		
		return view;
	}
}
