/*
 * Click handler that opens the license dialog through the activity's showLicenseDialog.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class LicenseButtonTwoListener implements View.OnClickListener
{
	final EditLicenseActivity activity;
	
	LicenseButtonTwoListener(EditLicenseActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.showLicenseDialog();
	}
}
