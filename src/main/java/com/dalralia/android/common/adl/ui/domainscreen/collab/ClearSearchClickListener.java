/*
 * Calls applySearch with a null argument on the comments activity whenever the attached view is
 * clicked.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener
{


    final CollabViewCommentsActivity activity;

    ClearSearchClickListener(CollabViewCommentsActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick (View view)
    {
        activity.applySearch (null);
    }
}
