/*
 * Click handler that starts the credentials screen's sign-up flow, through signUp, whenever the
 * attached view is tapped.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class SignUpClickListener implements View.OnClickListener {

    final EditCredentialsActivity activity;

    SignUpClickListener(EditCredentialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.signUp();
    }
}
