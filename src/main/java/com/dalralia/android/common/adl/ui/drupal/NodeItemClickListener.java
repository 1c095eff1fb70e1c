/*
 * Makes a tap on a row raise that row's context menu, so a plain click behaves like a long press.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;
import android.widget.AdapterView;

class NodeItemClickListener implements AdapterView.OnItemClickListener {
    final DrupalNodeListActivity activity;

    NodeItemClickListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        parent.showContextMenuForChild(v);                  
    }
}
