/*
 * Refreshes the whole content activity whenever an item update is reported, whatever the item or
 * selected attachment.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

class ContentChangeListener implements ItemChangeListener
{
    final CollabViewContentActivity activity;
    ContentChangeListener(CollabViewContentActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onItemUpdated (CollabItem item, CollabAttachment selectedAttachment)
    {
        activity.refresh();
    }
}
