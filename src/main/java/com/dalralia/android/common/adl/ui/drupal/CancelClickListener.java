/*
 * Click handler for the rating dialog's cancel button; it cancels the dialog and leaves the held
 * DrupalNodeActions untouched.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final DrupalNodeActions actions;
    final Dialog dialog;
    
    CancelClickListener(DrupalNodeActions actions, Dialog dialog)
    {
        this.actions = actions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.cancel();
    }
}
