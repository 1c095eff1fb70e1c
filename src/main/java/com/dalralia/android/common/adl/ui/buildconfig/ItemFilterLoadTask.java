/*
 * Parses configuration XML on a background task for the filter form. It also carries the caller's
 * extras bundle through unchanged. doWork loads with the flag true. onComplete either shows the
 * content and passes both the config and the extras to loadForm, or shows the error panel with the
 * failure's message.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class ItemFilterLoadTask extends BackgroundTask {
	private BuildConfig config;
	private Bundle extras;
	private String configXml;
	public ItemFilterLoadTask(String configXml, Bundle extras) {
		this.configXml = configXml;
		this.extras = extras;
	}
	@Override
	public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException {
		this.config = BuildConfig.load(configXml, true);
	}
	@Override
	public void onComplete(Activity activity) {
		ItemFilterActivity a = (ItemFilterActivity)activity;
		if(getError() == null) {
			a.showContent();
			a.loadForm(this.config, this.extras);
		}
		else {
			a.showError(ErrorMessages.messageFor(getError()));
		}
	}
}
