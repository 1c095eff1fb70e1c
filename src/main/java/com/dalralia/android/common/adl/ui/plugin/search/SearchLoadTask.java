/*
 * Runs one plugin search in the background and applies the outcome to the search activity. doWork
 * resolves the screen by name and asks the provider for matching items. onComplete then refills
 * the activity's adapter and stores the query as its filter text. It shows either the list or an
 * error message, followed by the result count.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

class SearchLoadTask extends BackgroundTask {

    private SearchProvider provider;
    private String query;
    private String adlScreen;
    private List<SearchItem> results;

    public SearchLoadTask(SearchProvider provider,String query,String adlScreen) {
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
    	SearchPluginActivity act = (SearchPluginActivity) activity;
        // The adapter is cleared and its filter text set even when the search failed, so a later
        // runSearch with the same query is skipped.
        act.resultAdapter.clear();
        act.resultAdapter.setFilterText(query);
        
        if ( getError() == null ) {
        	act.showContent();
            for (SearchItem result: results) {
                act.resultAdapter.add(result);
            }
        } else {
        	act.showError(ErrorMessages.messageFor( getError() ));
        }
        
        // On error the count is 0, because the adapter was just cleared.
        act.showResultCount(query, act.resultAdapter.getCount());
    }
}
