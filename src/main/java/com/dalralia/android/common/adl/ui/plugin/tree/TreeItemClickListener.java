/*
 * Opens the target of a tapped tree row. It reads the item at that position from the filtered
 * adapter and, for selectable items, asks the tree provider for an intent built from the
 * configured screen. The intent is started only when one is returned.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

class TreeItemClickListener implements AdapterView.OnItemClickListener {

    final TreePluginActivity activity;
               
    TreeItemClickListener(TreePluginActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    	// Positions index the filtered visible list, so this is the row the user tapped.
    	TreeItem item = (TreeItem) activity.resultAdapter.getItem(position);
        
        // Only selectable items open a target screen
        if ( item.isSelectable() ) {
        	Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(activity.adlScreenName);
            Intent intent = activity.pluginProvider.createIntent(screen,activity,item);
            
            if ( intent != null ) {
            	activity.startActivity(intent);
            }
        }
    }
}
