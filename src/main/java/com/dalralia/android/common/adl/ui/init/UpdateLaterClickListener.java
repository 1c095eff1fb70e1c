/*
 * Click handler that skips the update for now and continues to init through launchInit.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class UpdateLaterClickListener implements View.OnClickListener
{
	final UpdateAppActivity activity;
	
	UpdateLaterClickListener(UpdateAppActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.launchInit();
	}
}
