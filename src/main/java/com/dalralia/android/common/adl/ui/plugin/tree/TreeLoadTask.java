/*
 * Loads a tree plugin's items in the background and hands them to the tree activity. doWork
 * resolves the screen by name and fetches the items for the initial input. onComplete either
 * replaces the adapter's items, which keeps the current filter applied, or shows an error. It then
 * refreshes the result count.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

class TreeLoadTask extends BackgroundTask {

    private TreeProvider provider;
    private String query;
    private String adlScreen;
    private List<TreeItem> results;

    public TreeLoadTask(TreeProvider provider,String query,String adlScreen) {
        this.provider=provider;        
        this.query = query;
        this.adlScreen=adlScreen;
    }
    
    @Override
    public void doWork() throws ServiceException, UnsupportedEncodingException, JSONException {
    	
        Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
        
    	results = provider.searchItems(screen,query);
    }

    @Override
    public void onComplete(Activity activity) {
    	TreePluginActivity act = (TreePluginActivity) activity;
        
        if ( getError() == null ) {
        	act.showContent();
            // setItems reapplies any filter the user set while loading.
            act.resultAdapter.setItems(results);
        } else {
        	act.showError(ErrorMessages.messageFor( getError() ));
        }
        
        // The count is the filtered count for the adapter's filter text, not for the load input.
        // On error the adapter keeps its previous items.
        act.showResultCount(act.resultAdapter.getFilterText(), act.resultAdapter.getCount());
    }
}
