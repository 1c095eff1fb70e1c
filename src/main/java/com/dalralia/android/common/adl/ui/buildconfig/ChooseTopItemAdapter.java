package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalralia.android.common.catalog.Item;

import java.util.List;

/** Adapter to display a list of spec options for the top level item. */
class ChooseTopItemAdapter extends ArrayAdapter<Item> {
    final ChooseTopItemActivity activity;

    /**
     * Constructs a new instance of this class.
     *
     * @param activity      the owning activity
     * @param context       a context which holds the list resources
     * @param textViewResId a text view resource id
     * @param objects       a list of catalog items
     */
    ChooseTopItemAdapter(ChooseTopItemActivity activity, Context context,
                         int textViewResId, List objects) {
        // The raw List is passed through unchecked, so its elements must all be Item or getItem
        // will fail when it casts.
        super(context, textViewResId, objects);
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one and inflates a new row only when there is
        // none.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }

        Item item = getItem(position);

        // The id text1 comes from the platform layout simple_list_item_1 inflated above.
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(item.getName());

        return convertView;
    }
}
