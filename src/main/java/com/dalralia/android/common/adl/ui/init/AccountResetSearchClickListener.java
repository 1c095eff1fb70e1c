/*
 * Click handler that calls the activity's showSearchResults with null, passing no search value.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class AccountResetSearchClickListener implements View.OnClickListener
{
	final SetAccountAppActivity activity;
	
	AccountResetSearchClickListener(SetAccountAppActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.showSearchResults(null);
	}
}
