/*
 * List adapter for pick-list items that keeps the full list in allItems and the rows on screen in
 * visibleItems, which applyFilter derives. Rows come in two view types: selectable items drawn as
 * single-choice rows, checked when their value equals selectedValue, and header items drawn as
 * plain text. setItems and setFilter recompute the visible rows and notify the list to redraw.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class PickListAdapter extends BaseAdapter {
    final ExternalPickListActivity owner;

    private List<PickListItem> allItems;
    private List<PickListItem> visibleItems;
    private LayoutInflater inflater;
    private String selectedValue;

    public PickListAdapter(ExternalPickListActivity owner, Context context, String selectedValue) {
        super();
        this.owner = owner;

        inflater = LayoutInflater.from(context);
        this.selectedValue = selectedValue;
        allItems = new ArrayList<PickListItem>();
        applyFilter(null);
    }

    /**
     * A null or empty filter makes visibleItems the very same list object as allItems; otherwise
     * it builds a new list of the items whose matches(filter) is true, keeping their order.
     */
    private void applyFilter(String filter) {
        if(filter == null || filter.equals(""))
            visibleItems = allItems;
        else {
            List<PickListItem> newItems = new ArrayList<PickListItem>();
            for(PickListItem item : allItems)
                if(item.matches(filter))
                    newItems.add(item);
            visibleItems = newItems;
        }
    }

    public View getChoiceView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);

        PickListItem item = (PickListItem)getItem(position);
        CheckedTextView text = (CheckedTextView)convertView.findViewById(android.R.id.text1);
        text.setText(item.getLabel());
        text.setChecked(item.getValue().equals(selectedValue));

        return convertView;
    }

    public void setFilter(String filter) {
        applyFilter(filter);
        notifyDataSetChanged();
    }

    /**
     * The given list is stored as is, not copied, and any active filter is dropped, so all new
     * items show.
     */
    public void setItems(List<PickListItem> items) {
        allItems = items;
        applyFilter(null);
        notifyDataSetChanged();
    }

    public View getTextView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        PickListItem item = (PickListItem)getItem(position);
        TextView text = (TextView)convertView.findViewById(android.R.id.text1);
        text.setText(item.getLabel());

        return convertView;
    }

    public int getCount() {
        return visibleItems.size();
    }

    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    /**
     * Ids are positions in the filtered list, so the same item gets a different id when the filter
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Headers are type 1 and everything else type 0; getViewTypeCount returns 2 to match, so a
     * recycled convertView is only reused for a row of the same layout.
     */
    public int getItemViewType(int position) {
        return visibleItems.get(position).isHeader() ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        switch(getItemViewType(position)) {
        case 0:
            result = getChoiceView(position, convertView, parent);
            break;

        case 1:
            result = getTextView(position, convertView, parent);
            break;

        default:
            throw new RuntimeException("Unknown  item type: " + getItemViewType(position));
        }

        return result;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public boolean isEnabled(int position) {
        return true;
    }

}
