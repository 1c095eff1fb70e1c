/*
 * Forwards a click on the form's cancel button to the activity's cancelForm, which passes the
 * cancel on to the handler.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final FormPluginActivity activity;

    CancelClickListener(FormPluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelForm();
    }

}
