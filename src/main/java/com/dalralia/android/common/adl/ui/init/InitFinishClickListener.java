/*
 * Dialog button handler that finishes the init activity whichever button was pressed, since the
 * which argument is ignored.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.DialogInterface;

class InitFinishClickListener implements DialogInterface.OnClickListener
{
	final InitActivity activity;
	
	InitFinishClickListener(InitActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
