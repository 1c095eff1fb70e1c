package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.widget.SearchView;

class CommentSearchQueryListener implements SearchView.OnQueryTextListener {
  final CollabViewCommentsActivity activity;
  CommentSearchQueryListener(CollabViewCommentsActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // False leaves typing to the SearchView; the filter changes only when a query is submitted.
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Clearing focus closes the soft keyboard after the filter is applied.
    activity.applySearch(query);
    activity.searchView.clearFocus();
    return false;
  }
};
