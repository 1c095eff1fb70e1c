package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class UpdateButtonOneListener implements View.OnClickListener
{
	final UpdateAppActivity activity;
	
	UpdateButtonOneListener(UpdateAppActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		activity.startUpdate();
	}
}
