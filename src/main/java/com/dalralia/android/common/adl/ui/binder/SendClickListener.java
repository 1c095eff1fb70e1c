package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

/**
 * Send button: sends the binder by e-mail, asking first when it holds private items.
 */
class SendClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    SendClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Whether to ask first about private items is decided in sendBinder.
        activity.sendBinder();
    }
}
