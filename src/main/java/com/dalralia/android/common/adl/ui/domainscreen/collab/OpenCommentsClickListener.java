/*
 * Calls openComments on the content activity it was built with whenever the attached view is
 * clicked.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class OpenCommentsClickListener implements View.OnClickListener
{
    final CollabViewContentActivity activity;
    OpenCommentsClickListener(CollabViewContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View view)
    {
        activity.openComments();
    }
}
