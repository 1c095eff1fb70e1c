/*
 * Forwards a click on its view to the comments activity's openAddComment, holding that activity in
 * a final field.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class AddCommentClickListener implements View.OnClickListener
{
	final CollabViewCommentsActivity activity;

	AddCommentClickListener (CollabViewCommentsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.openAddComment();
    }
}
