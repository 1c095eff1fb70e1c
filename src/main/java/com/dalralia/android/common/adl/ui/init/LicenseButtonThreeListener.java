/*
 * Click handler that starts a license request through the activity's requestLicense.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class LicenseButtonThreeListener implements View.OnClickListener
{
	final EditLicenseActivity activity;
	
	LicenseButtonThreeListener(EditLicenseActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.requestLicense();
	}
}
