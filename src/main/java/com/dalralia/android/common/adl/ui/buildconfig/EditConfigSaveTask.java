/*
 * Stores one spec value as an application setting on a background task and reports the outcome to
 * the edit-config screen. doWork passes a one-entry map to the application's saveSettings.
 * onComplete calls onSaveSuccess, or on failure shows a long toast with the error message and
 * leaves the screen unchanged.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

class EditConfigSaveTask extends BackgroundTask {
	private String specName;
	private String specValue;
	public EditConfigSaveTask(String specName, String specValue) {
		this.specName = specName;
		this.specValue = specValue;
	}
	@Override
	public void doWork() {
		Map<String,String> updates = new HashMap<String,String>();
		// The setting key is the spec name with a prefix; for example, the name Power becomes
		// Spec-Power.
		updates.put("Spec-" + this.specName, this.specValue);
		AdlApplication app = AdlApplication.getInstance();
		app.saveSettings(updates, false);
	}
	@Override
	public void onComplete(Activity activity) {
		EditConfigActivity a = (EditConfigActivity)activity;
		if(getError() == null) {
			a.onSaveSuccess();
		}
		else {
			Toast.makeText(activity, "Error during save: " + ErrorMessages.messageFor(getError()), Toast.LENGTH_LONG).show();
		}
	}
}
