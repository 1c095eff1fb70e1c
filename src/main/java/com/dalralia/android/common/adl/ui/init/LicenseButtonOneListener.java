/*
 * Click handler that lets the user continue without a license through the activity's
 * continueWithoutLicense.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class LicenseButtonOneListener implements View.OnClickListener
{
	final EditLicenseActivity activity;
	
	LicenseButtonOneListener(EditLicenseActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.continueWithoutLicense();
	}
}
