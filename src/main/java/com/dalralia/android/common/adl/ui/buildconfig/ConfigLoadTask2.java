/*
 * Loads a BuildConfig off the UI thread with a forced refresh, then on completion either shows the
 * content and passes the result to the hosting AbstractConfigOptionActivity, or shows an error
 * message.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class ConfigLoadTask2 extends BackgroundTask {

	private BuildConfig buildConfig;
	private String configXml;

	public ConfigLoadTask2(String configXml) {
		this.configXml = configXml;
	}

	@Override
	public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException {
		// Forcing a refresh reloads the specs instead of reading the cache. load returns null when
		// a spec cannot be found, so setConfig can receive null even when no error occurred.
		buildConfig = BuildConfig.load(configXml, true);
	}

	@Override
	public void onComplete(Activity activity) {
		// The cast requires the completing activity to be an AbstractConfigOptionActivity.
		AbstractConfigOptionActivity optionActivity = (AbstractConfigOptionActivity) activity;

		if (this.getError() == null) {
			// success
			optionActivity.showContent();
			optionActivity.setConfig(buildConfig);
		} else {
			// error
			optionActivity.showError(ErrorMessages.messageFor(this.getError()));
		}
	}
	
}
