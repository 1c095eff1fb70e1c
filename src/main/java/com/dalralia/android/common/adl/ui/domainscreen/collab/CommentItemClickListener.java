/*
 * On an item click, reads the item at that position and casts it to JSONObject, so the list's
 * adapter must hold JSONObject items. It then asks the activity to open that comment's content.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * Listens for clicks on a comment.
 */
class CommentItemClickListener implements AdapterView.OnItemClickListener {
    final CollabViewCommentsActivity activity;

    CommentItemClickListener(CollabViewCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject comment = (JSONObject) parent.getItemAtPosition(position);
        activity.openContent(comment);
    }
}
