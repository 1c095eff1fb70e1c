/*
 * Loads pick-list items as a BackgroundTask: doWork turns the JSON params into a string map, finds
 * the PickListReader registered under readFunction in ExternalPickListActivity.dataSources and
 * stores its result in items. onComplete then hands items to the activity, or shows the error
 * message when getError reports one.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

class PickListLoadTask extends BackgroundTask {
    private String source, readFunction, providerData, params;
    private boolean useCache;
    private List<PickListItem> items;

    public PickListLoadTask(String source, String readFunction, String providerData, String params,
            boolean useCache) {
        this.source = source;
        this.readFunction = readFunction;
        this.providerData = providerData;
        this.params = params;
        this.useCache = useCache;
    }

    private Map<String, String> parseParams(String json) throws JSONException {
        Map<String, String> result = new HashMap<String, String>();
        // A null params string gives an empty map; each JSON value is read with getString, which
        // coerces non-string values, so {"id":5} yields id mapped to "5".
        if(json != null) {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                result.put(key, obj.getString(key));
            }
        }

        return result;
    }

    @Override
    public void doWork() throws ServiceException, JSONException {
        Map<String, String> paramMap = parseParams(params);
        PickListReader reader = ExternalPickListActivity.dataSources.get(readFunction);
        // An unregistered readFunction fails with ServiceException instead of calling a null
        // reader.
        if(reader == null)
            throw new ServiceException("Unknown pick-list read-function: " + readFunction);
        items = reader.readItems(source, providerData, paramMap, useCache);
    }

    @Override
    public void onComplete(Activity activity) {
        // The activity passed in must be an ExternalPickListActivity; any other type makes the
        // cast throw.
        ExternalPickListActivity plActivity = (ExternalPickListActivity)activity;

        if(getError() == null)
            plActivity.updateItems(items);
        else
            plActivity.showError(ErrorMessages.messageFor(getError()));
    }

}
