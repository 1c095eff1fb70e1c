/*
 * Click handler that has the credentials screen open its password reset flow whenever the attached
 * view is tapped.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {

    final EditCredentialsActivity activity;

    ResetPasswordClickListener(EditCredentialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openPasswordReset();
    }
}
