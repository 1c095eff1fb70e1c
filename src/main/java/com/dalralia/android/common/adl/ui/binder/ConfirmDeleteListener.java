/*
 * Confirm button for deleting one item: holds the item chosen when the prompt was built, closes
 * the dialog and passes that item to the activity's deleteItem.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;
    final BinderItem item;

    ConfirmDeleteListener(BinderListActivity activity, BinderItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.deleteItem(item);
    }
}
