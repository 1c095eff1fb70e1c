package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Opens the password reset from the credentials screen.
 */
class EditCredentialsThirdClickListener implements View.OnClickListener {

    final EditCredentialsActivity activity;

    EditCredentialsThirdClickListener(EditCredentialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPasswordReset();
    }
}
