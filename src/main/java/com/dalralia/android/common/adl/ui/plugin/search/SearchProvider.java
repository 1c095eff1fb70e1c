/*
 * Defines what a search plugin supplies to the search screen. It gives a title for the configured
 * screen, the items for a filter text that may be null, and an intent for a chosen item, which
 * callers skip when it is null.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public interface SearchProvider {

	String getScreenTitle(Screen screen);
	
	List<SearchItem> searchItems(Screen screen,String filterText) throws ServiceException, UnsupportedEncodingException, JSONException;
    Intent createIntent(Screen screen,Context context, SearchItem item);
}
