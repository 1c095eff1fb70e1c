/*
 * Defines what a tree plugin supplies. It gives a title shown as a note, the items for an input
 * that may be null, and an intent for a selected item, which callers skip when null.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public interface TreeProvider {
	
	String getScreenTitle(Screen screen);
	
	List<TreeItem> searchItems(Screen screen,String filterText) throws ServiceException, UnsupportedEncodingException, JSONException;
    Intent createIntent(Screen screen,Context context, TreeItem item);
}
