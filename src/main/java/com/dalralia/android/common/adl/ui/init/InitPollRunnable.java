/*
 * Polls the activity's load task: when finished it calls finishLoading, otherwise it reposts the
 * activity's pollTask after 100 ms; a null task ends polling.
 */
package com.dalralia.android.common.adl.ui.init;

class InitPollRunnable implements Runnable
{
	final InitActivity activity;
	
	InitPollRunnable(InitActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		if (activity.loadTask != null)
		{
			if (activity.loadTask.isFinished())
				activity.finishLoading();
			else
				activity.handler.postDelayed(activity.pollTask, 100);
		}
	}
};
