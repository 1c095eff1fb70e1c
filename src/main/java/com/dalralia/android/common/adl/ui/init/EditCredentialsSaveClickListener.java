/*
 * Click handler that asks the credentials screen to submit the entered credentials whenever the
 * attached view is tapped.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditCredentialsSaveClickListener implements View.OnClickListener {

    final EditCredentialsActivity activity;

    EditCredentialsSaveClickListener(EditCredentialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitCredentials();
    }
}
