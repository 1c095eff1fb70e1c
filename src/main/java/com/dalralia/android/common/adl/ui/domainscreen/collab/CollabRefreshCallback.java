/*
 * Reacts to any item change by refreshing the whole activity; the changed item and attachment are
 * ignored.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

class CollabRefreshCallback implements ItemChangeListener {
  final CollabSearchActivity activity;
  CollabRefreshCallback(CollabSearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemUpdated(CollabItem item, CollabAttachment attachment) {
    activity.refresh();
  }
};
