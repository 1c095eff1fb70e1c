package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * Background task for loading a configuration from its XML.
 * 
 */
class ItemPickerLoadTask extends BackgroundTask {
    private String xml;
    /**
     * Set only by a successful doWork and read only when getError is null.
     */
    private BuildConfig config;

    /**
     * Only keeps the XML; parsing waits for doWork on the background thread.
     */
    public ItemPickerLoadTask(String xml) {
        super();
        this.xml = xml;
    }

    @Override
    public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException {
        // Runs on the background thread. Any exception thrown here is what onComplete later sees
        // through getError.
        this.config = BuildConfig.load(this.xml, true);
    }

    @Override
    public void onComplete(Activity activity) {
        // The cast fails unless the task was started from an ItemPickerActivity.
        ItemPickerActivity siActivity = (ItemPickerActivity) activity;

        // A null getError means loading succeeded, so the config is shown. Otherwise the config
        // stays unset and only an error message is shown.
        if (getError() == null) {
            siActivity.showContent();
            siActivity.showPicker(this.config);
        } else {
            siActivity.showError(ErrorMessages.messageFor(getError()));
        }
    }
}
