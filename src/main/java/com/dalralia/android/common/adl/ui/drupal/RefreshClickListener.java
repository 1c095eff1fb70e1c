package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final DrupalNodeListActivity activity;

    RefreshClickListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null query clears the search, so every node is shown again.
        activity.applySearchQuery(null);
    }
}
