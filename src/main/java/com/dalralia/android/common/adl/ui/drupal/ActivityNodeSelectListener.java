package com.dalralia.android.common.adl.ui.drupal;

/**
 * Passes a selected node on to the activity's detail navigation.
 */
class ActivityNodeSelectListener implements NodeSelectListener {
    final DrupalNodeListActivity activity;

    ActivityNodeSelectListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNodeChanged(DrupalNode node) {
        activity.applySort(node);
    }
}
