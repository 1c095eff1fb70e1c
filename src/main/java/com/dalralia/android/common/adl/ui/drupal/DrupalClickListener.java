package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/**
 * Opens the given item from its activity when the attached view is clicked.
 */
class DrupalClickListener implements View.OnClickListener
{
    final DrupalActivity activity;
    final DrupalItem node;
    
    DrupalClickListener(DrupalActivity activity, DrupalItem node)
    {
        this.activity = activity;
        this.node = node;
    }

    @Override
    public void onClick(View view)
    {
        // The item's own value is passed as the thing to open.
        DrupalActivity.openItem(activity, node, node.getValue());
    }
}
