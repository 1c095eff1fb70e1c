package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final DrupalNodeListActivity activity;

    RefreshClickListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null argument is passed on unchanged to the activity's loadNodes.
        activity.loadNodes(null);
    }
}
