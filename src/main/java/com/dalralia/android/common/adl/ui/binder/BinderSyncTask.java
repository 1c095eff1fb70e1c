/*
 * Background task that merges remote binder items into local storage through
 * BinderStorage.mergeRemoteItems. A missing network ends the run quietly; other exceptions reach
 * BackgroundTask.run, which logs them.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Context;

import com.dalralia.android.common.adl.ui.background.BackgroundTask;
import com.dalralia.android.common.util.NoNetworkException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class BinderSyncTask extends BackgroundTask {

	public BinderSyncTask() {
	}

	
	@Override
	protected void execute(Context context) throws IOException, ParserConfigurationException, JSONException, SAXException {
        try {
            BinderStorage.mergeRemoteItems();
        }
        catch (NoNetworkException x) {
            //skip sync if no network
        }
	}
}
