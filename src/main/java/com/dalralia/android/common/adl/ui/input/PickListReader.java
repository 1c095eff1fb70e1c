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
     * Reads items from a source by query and params; cache says whether results may be cached.
     */
    List<PickListItem> readItems(String source, String query, Map<String, String> params, boolean cache)
            throws ServiceException, JSONException;

}
