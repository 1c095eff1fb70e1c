package com.dalralia.android.common.adl.ui.drupal;

/**
 * Told by DrupalNodeActions when an action has changed a node (viewed, rated, download removed).
 */
public interface NodeChangeListener {
    /**
     * Receives the node as it is after the action changed it.
     */
    void onNodeChanged(DrupalNode node);
}
