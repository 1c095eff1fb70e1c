/*
 * Handles the Submit button by calling the activity's submitForm, which validates the fields and
 * then sends the form or shows errors.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final AutoFormActivity activity;

    SubmitClickListener(AutoFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitForm();
    }

}
