/*
 * Parses configuration XML on a background task and hands the result to the edit-config screen.
 * doWork loads with the flag true into loadedConfig. onComplete then either shows the content and
 * passes the config to onConfigLoaded, or shows the error panel with a message built from the
 * failure.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class EditConfigLoadTask extends BackgroundTask {
	private BuildConfig loadedConfig;
	private String configXml;
	public EditConfigLoadTask(String configXml) {
		this.configXml = configXml;
	}
	@Override
	public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException {
		loadedConfig = BuildConfig.load(configXml, true);
	}
	@Override
	public void onComplete(Activity activity) {
		EditConfigActivity a = (EditConfigActivity)activity;
		if(getError() == null) {
			a.showContent();
			a.onConfigLoaded(loadedConfig);
		}
		else {
			a.showError(ErrorMessages.messageFor(getError()));
		}
	}
}
