/*
 * Opens the tapped message: it looks up the row's item in the activity's adapter and passes it to
 * openMessage, which starts ViewMessageActivity.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final MessagePluginActivity activity;

    ItemClickListener(MessagePluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's filtered list, not the full message list.
        MessageItem message = (MessageItem)activity.adapter.getItem(position);
        activity.openMessage(message);
    }

}
