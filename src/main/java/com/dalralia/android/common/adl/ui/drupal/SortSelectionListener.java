/*
 * Passes the sort spinner's selected position straight into the adapter as the sort mode. The
 * spinner entries must therefore be ordered title, views, rating, date to match
 * NodeSortComparator's modes 0 to 3.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;
import android.widget.AdapterView;

class SortSelectionListener implements AdapterView.OnItemSelectedListener {
    final DrupalNodeListActivity activity;

    SortSelectionListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view,
            int position, long id) {
        // setSortMode ignores a position equal to the current mode, so reselecting an entry causes
        // no re-sort.
        activity.adapter.setSortMode(position);
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
        // Do nothing
    }
}
