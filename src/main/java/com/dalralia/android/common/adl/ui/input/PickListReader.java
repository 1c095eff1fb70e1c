package com.dalralia.android.common.adl.ui.input;

import java.util.List;
import java.util.Map;

import com.dalralia.android.common.util.ServiceException;

import org.json.JSONException;

/**
 * Loads a list of pick-list items from an external source.
 */
public interface PickListReader {
    /**
     * Reads items from a source by providerData and params; useCache says whether cached results
     * may be used.
     */
    List<PickListItem> readItems(String source, String providerData, Map<String, String> params, boolean useCache)
            throws ServiceException, JSONException;

}
