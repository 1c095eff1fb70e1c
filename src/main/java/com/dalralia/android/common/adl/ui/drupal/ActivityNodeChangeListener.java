package com.dalralia.android.common.adl.ui.drupal;

/**
 * Passes a changed node on to the activity, which updates it in the list and the cache.
 */
class ActivityNodeChangeListener implements NodeChangeListener {
    /**
     * Kept as the only state; every change is forwarded to it unchanged.
     */
    final DrupalNodeListActivity activity;

    ActivityNodeChangeListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNodeChanged(DrupalNode node) {
        activity.updateNode(node);
    }
}
