/*
 * Opens the target of a tapped search result. It looks up the activity's configured screen, takes
 * the tapped item from the result adapter, and has the plugin provider build the intent to start.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

class ResultClickListener implements AdapterView.OnItemClickListener {

    final SearchPluginActivity activity;
               
    ResultClickListener(SearchPluginActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
        Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(activity.adlScreenName);
        SearchItem item = activity.resultAdapter.getItem(position);
        
        Intent intent = activity.pluginProvider.createIntent(screen,activity,item);
        
        // The provider may return no intent, and then the tap does nothing.
        if (intent != null) {
        	activity.startActivity(intent);
        }
    }
}
