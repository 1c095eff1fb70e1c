/*
 * Forwards a click on the form's submit button to the activity's submitForm, which validates the
 * form and starts sending it.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final FormPluginActivity activity;

    SubmitClickListener(FormPluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitForm();
    }

}
