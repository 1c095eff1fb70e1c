/*
 * Handles a tap on a list row by reading that row's string from the list's adapter and passing it
 * to the activity's saveAppName.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener
{
	final SetAccountAppActivity activity;
	
	AccountItemClickListener(SetAccountAppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		String appName = (String) (parent.getAdapter()).getItem(position);
		activity.saveAppName(appName);
	}
}
