package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Click handler that dismisses the dialog and deletes the config.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    /**
     * Dismiss runs first, then the delete. The delete is not tied to which button was pressed.
     */
    final ConfigActionHandler host;

    DeleteConfirmListener(final ConfigActionHandler host1)
    {
        host = host1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // Set this listener only on a confirming button, since any button carrying it deletes.
        host.deleteConfig();
    }

}
