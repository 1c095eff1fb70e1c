/*
 * Click handler that forwards its dialog and the clicked view to the activity's submitLicenseCode.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.view.View;

class LicenseDialogConfirmListener implements View.OnClickListener
{
	final EditLicenseActivity activity;
	final Dialog dialog;
	
	LicenseDialogConfirmListener(EditLicenseActivity activity, Dialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public void onClick(View v)
	{
		activity.submitLicenseCode(dialog, v);
	}
}
