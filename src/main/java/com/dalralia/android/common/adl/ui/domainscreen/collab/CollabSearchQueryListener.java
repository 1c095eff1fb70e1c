/*
 * Starts a search when the user submits the query; text changes alone trigger nothing.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.widget.SearchView;

class CollabSearchQueryListener implements SearchView.OnQueryTextListener {
  final CollabSearchActivity activity;
  CollabSearchQueryListener(CollabSearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    activity.runSearch(true);
    activity.searchView.clearFocus();
    // Returning false here leaves SearchView to carry out its default submit handling as well.
    return false;
  }  
};
