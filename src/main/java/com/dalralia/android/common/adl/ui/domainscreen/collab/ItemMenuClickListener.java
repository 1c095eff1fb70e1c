/*
 * When clicked, stores its attachment as the activity's selectedAttachment and then opens the
 * context menu on the clicked view. The assignment comes first so that menu handling can see which
 * attachment was chosen.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class ItemMenuClickListener implements View.OnClickListener
{

    final CollabViewContentActivity activity;
    final CollabAttachment item;
    ItemMenuClickListener(CollabViewContentActivity activity, CollabAttachment item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick (View view) {
        activity.selectedAttachment = item;
        activity.openContextMenu(view);
    }

}
