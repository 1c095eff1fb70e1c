/*
 * Routes a click on its view to openAddComment on the content-view activity it was built with.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class AddReplyClickListener implements View.OnClickListener {
    final CollabViewContentActivity activity;
    AddReplyClickListener(CollabViewContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View view)
    {
        activity.openAddComment();
    }
}
