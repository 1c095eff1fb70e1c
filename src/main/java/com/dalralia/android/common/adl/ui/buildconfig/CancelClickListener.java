/*
 * Dialog button handler that cancels the clicked dialog whatever the button index, so the dialog's
 * cancel path runs rather than a plain dismiss.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Click handler that cancels the dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{
    final ConfigActionHandler host;

    CancelClickListener(final ConfigActionHandler host1)
    {
        host = host1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

}
