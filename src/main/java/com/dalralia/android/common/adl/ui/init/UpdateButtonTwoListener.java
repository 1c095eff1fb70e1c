package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class UpdateButtonTwoListener implements View.OnClickListener
{
	final UpdateAppActivity activity;
	
	UpdateButtonTwoListener(UpdateAppActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.launchInit();
	}
}
