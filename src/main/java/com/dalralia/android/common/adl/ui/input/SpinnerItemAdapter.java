/*
 * Spinner adapter that lets item labels wrap over several lines instead of being cut to one
 * ellipsized line. The drop-down rows are built through getView, so they use the same layout as
 * the closed spinner. Those rows get wrap-content height, vertical centring and a minimum height
 * chosen by the singleLine flag that SelectInput passes in.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class SpinnerItemAdapter extends ArrayAdapter<String> {
    final SelectInput owner;

    private boolean singleLine;

    public SpinnerItemAdapter(SelectInput owner,
                              Context context, int textViewResourceId,
                              String[] objects, boolean singleLine) {
        super(context, textViewResourceId, objects);
        this.owner = owner;
        this.singleLine = singleLine;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Wrap-content height lets a row grow to fit wrapped text.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setSingleLine(false);
            textView.setEllipsize(null);
            // Minimum row height is 48dp when singleLine is set and 64dp otherwise.
            textView.setMinHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, singleLine ? 48 : 64, view.getResources().getDisplayMetrics())));
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The closed spinner also shows the full label over several lines.
            textView.setSingleLine(false);
            textView.setEllipsize(null);
        }
        return view;
    }
}
