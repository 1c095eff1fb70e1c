/*
 * Dialog button handler that closes the dialog it was clicked in; the help dialog's Ok button uses
 * it.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
