/*
 * Forwards a tap on a list row to the activity: the row's object is fetched from the adapter by
 * position, cast to CollabItem, and passed to openItem.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;
import android.widget.AdapterView;

class CollabItemClickListener implements AdapterView.OnItemClickListener {
  final CollabSearchActivity activity;
  CollabItemClickListener(CollabSearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CollabItem item = (CollabItem)parent.getItemAtPosition(position);
    activity.openItem(item);
  }
}
