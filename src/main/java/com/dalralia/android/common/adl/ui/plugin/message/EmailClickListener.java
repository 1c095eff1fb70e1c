/*
 * Forwards a click on the email button to ViewMessageActivity.emailSender, which hands the
 * sender's address to the activity router.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

class EmailClickListener implements View.OnClickListener {

    final ViewMessageActivity activity;

    EmailClickListener(ViewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.emailSender();
    }

}
