/*
 * Forwards each click on the attached view to the credentials screen, which then opens its account
 * editor.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class CredentialsChangeAccountClickListener implements View.OnClickListener {

    final EditCredentialsActivity activity;

    CredentialsChangeAccountClickListener(EditCredentialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openAccountEditor();
    }
}
