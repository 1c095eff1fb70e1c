/*
 * Clears the search when the reset button is clicked: filtering with null shows every message and
 * hides the result bar.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

class ResetSearchClickListener implements View.OnClickListener {

    final MessagePluginActivity activity;

    ResetSearchClickListener(MessagePluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.filterMessages(null);
    }

}
