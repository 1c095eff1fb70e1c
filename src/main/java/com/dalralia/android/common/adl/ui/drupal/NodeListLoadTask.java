/*
 * Runs one node fetch for a taxonomy term and hands the outcome to DrupalNodeListActivity. doWork
 * builds a loader, calls fetchNodes and keeps the list in result. onComplete then checks
 * getError(): with no error it pushes the list into the activity's adapter and updates the search
 * bar and selection, otherwise it shows the error message.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.xmlrpc.RpcException;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class NodeListLoadTask extends BackgroundTask {
	private String taxonomyTerm;
    private String defaultIconUrl;
    private boolean forceRefresh;
    private Screen screen;
    private List<DrupalNode> result;
    
    public NodeListLoadTask(Screen screen, String taxonomyTerm, String defaultIconUrl, boolean forceRefresh) {
        super();
        
        this.screen = screen;
        this.taxonomyTerm = taxonomyTerm;
        this.defaultIconUrl = defaultIconUrl;
        this.forceRefresh = forceRefresh;
    }
    
    @Override
    public void doWork() throws ServiceException, RpcException,
            IOException, ParserConfigurationException, SAXException {
    	// A new loader is built on every run, so config and screen params are read again each
    	// time.
    	DrupalNodeLoader loader = new DrupalNodeLoader(screen);
        result = loader.fetchNodes(taxonomyTerm, defaultIconUrl, forceRefresh);
    }

    @Override
    public void onComplete(Activity activity) {
        // The cast requires the hosting activity to be a DrupalNodeListActivity.
        DrupalNodeListActivity nodeListActivity = (DrupalNodeListActivity)activity;
        if (getError() == null) {
            // The adapter gets the new nodes before the search bar and selection updates run, so
            // those calls see the filtered list.
            nodeListActivity.adapter.setNodes(result);
            // Adjust UI based on results
            nodeListActivity.updateSearchResultBar();
            nodeListActivity.selectSingleItem();
        } else {
            nodeListActivity.showError(ErrorMessages.messageFor(getError()));
        }
    }
}
