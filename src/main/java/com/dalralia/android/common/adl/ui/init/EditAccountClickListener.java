/*
 * Click handler that tells the account screen to save the account whenever the attached view is
 * tapped.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditAccountClickListener implements View.OnClickListener {

    final EditAccountActivity activity;

    EditAccountClickListener(EditAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveAccount();
    }
}
