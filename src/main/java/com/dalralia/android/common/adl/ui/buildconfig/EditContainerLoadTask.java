/*
 * Parses configuration XML on a background task for the container screen. doWork loads with the
 * flag true. onComplete either shows the content and passes the config to loadConfig, or replaces
 * the content with the error panel and its message.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class EditContainerLoadTask extends BackgroundTask {
	private BuildConfig config;
	private String configXml;
	public EditContainerLoadTask(String configXml) {
		this.configXml = configXml;
	}
	@Override
	public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException {
		config = BuildConfig.load(configXml, true);
	}
	@Override
	public void onComplete(Activity activity) {
		EditContainerActivity a = (EditContainerActivity)activity;
		if(getError() == null) {
			a.showContent();
			a.loadConfig(config);
		}
		else {
			a.showError(ErrorMessages.messageFor(getError()));
		}
	}
}
