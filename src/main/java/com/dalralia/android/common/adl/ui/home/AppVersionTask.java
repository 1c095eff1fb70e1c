package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

/**
 * Task that fetches the latest app version info and lets the home dialog manager check it.
 */
public class AppVersionTask extends BackgroundTask {

	private String appUpdateInfo;


	/**
	 * Method that runs on a background thread.
	 * 
	 * @throws IOException
	 * 
	 */
	@Override
	public void doWork() throws IOException {
		// Runs on a background thread; a missing version page (404) yields null, and
		// checkAppVersion then shows nothing.
		appUpdateInfo = HomeDialogManager.fetchContent(AdlApplication.getInstance()
				.getSettings().getInfo("DalraliaAppVersion"), true);

	}

	/**
	 * Method that runs on UI thread
	 */
	@Override
	public void onComplete(Activity activity) {
        // Assumes the task always completes on a HomeActivity; any other activity throws
        // ClassCastException.
        HomeActivity homeActivity = (HomeActivity) activity;
		Throwable error = getError();

		if (error == null) {

			// Passed as a manual check, so the dialog shows even when the app is up to date or the
			// version was declined before.
			homeActivity.getDialogManager().checkAppVersion(appUpdateInfo, true);

		} else {
			Toast.makeText(homeActivity, ErrorMessages.messageFor(error), Toast.LENGTH_LONG)
					.show();
		}

	}
}
