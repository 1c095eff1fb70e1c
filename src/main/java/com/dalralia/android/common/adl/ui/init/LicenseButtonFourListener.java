/*
 * Click handler that closes the license screen by calling the activity's closeScreen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class LicenseButtonFourListener implements View.OnClickListener
{
	final EditLicenseActivity activity;
	
	LicenseButtonFourListener(EditLicenseActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.closeScreen();
	}
}
