package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/**
 * Opens the given item from its activity when the attached view is clicked.
 */
class DrupalClickListener implements View.OnClickListener
{
    final DrupalActivity activity;
    final ContentType node;
    
    DrupalClickListener(DrupalActivity activity, ContentType node)
    {
        this.activity = activity;
        this.node = node;
    }

    @Override
    public void onClick(View view)
    {
        // The type's label is passed as the title of its node list.
        activity.startNodeList(node, node.getLabel());
    }
}
