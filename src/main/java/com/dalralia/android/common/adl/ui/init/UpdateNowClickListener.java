/*
 * Click handler that begins the app update through the activity's startUpdate.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class UpdateNowClickListener implements View.OnClickListener
{
	final UpdateAppActivity activity;
	
	UpdateNowClickListener(UpdateAppActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.startUpdate();
	}
}
