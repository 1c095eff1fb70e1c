/*
 * Renews the license with the entered code in the background, then reads the outcome from the
 * profile on completion. A lic.status of success, in any letter case, marks the app licensed,
 * clears the shown error and returns to init; otherwise lic.reason or a default message is shown.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

class LicenseSubmitTask extends BackgroundTask
{	
	private String license;
	
	public LicenseSubmitTask(String license)
	{
		this.license = license;
	}
	
	@Override
	public void doWork() throws UnsupportedEncodingException, JSONException 
	{
		AdlApplication.getInstance().renewLicense(license);
	}
	
	@Override
	public void onComplete(Activity activity)
	{
		EditLicenseActivity elsa = (EditLicenseActivity) activity;
		
		// Any exception while handling the result is shown as an error instead of escaping the
		// completion callback.
		try
		{
			if (getError() == null)
			{
				String status = AdlApplication.getInstance().getProfile().getString("lic.status", "");
				if (status.equalsIgnoreCase("success"))
				{
					AdlApplication.getInstance().setLicensed(true);
					elsa.showError("");
					elsa.returnToInit();
				}
				else
				{
					String reason = AdlApplication.getInstance().getProfile().getString("lic.reason", "Unknown licensing error");
					elsa.showError(reason);
				}
			}
			else
				elsa.showError(ErrorMessages.messageFor(getError()));
		}
		catch (Exception e)
		{
			elsa.showError(ErrorMessages.messageFor(e));
		}
	}
}
