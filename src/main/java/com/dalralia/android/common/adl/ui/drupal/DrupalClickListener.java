package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/**
 * Opens the given item from its activity when the attached view is clicked.
 */
class DrupalClickListener implements View.OnClickListener
{
    final DrupalActivity activity;
    final ContentType contentType;
    
    DrupalClickListener(DrupalActivity activity, ContentType contentType)
    {
        this.activity = activity;
        this.contentType = contentType;
    }

    @Override
    public void onClick(View view)
    {
        // The type's label is passed as the title of its node list.
        activity.startNodeList(contentType, contentType.getLabel());
    }
}
