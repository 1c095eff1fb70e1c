/*
 * Click handler for the rating dialog's submit button; it forwards the dialog to
 * DrupalNodeActions.onSubmitRating, which reads the chosen stars and saves them.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.view.View;

class SubmitClickListener implements View.OnClickListener
{
    final DrupalNodeActions actions;
    final Dialog dialog;
    
    SubmitClickListener(DrupalNodeActions actions, Dialog dialog)
    {
        this.actions = actions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        DrupalNodeActions.onSubmitRating(actions, dialog);
    }
}
