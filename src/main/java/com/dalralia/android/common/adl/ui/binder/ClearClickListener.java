package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

/**
 * Clear button: asks whether to clear the binder.
 */
class ClearClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    ClearClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Only asks; ConfirmClearListener does the clearing once the user confirms.
        activity.confirmClear();
    }
}
