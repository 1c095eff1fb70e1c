/*
 * Handles the Cancel button by calling the activity's cancelForm, which returns result 1001 and
 * finishes the screen.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final AutoFormActivity activity;

    CancelClickListener(AutoFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelForm();
    }

}
