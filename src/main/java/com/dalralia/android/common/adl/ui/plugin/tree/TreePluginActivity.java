/*
 * Shows a tree plugin's items as a list that the user narrows with a text query. onCreate reads
 * the title, plugin URL, input and screen name from the intent, and an "app_data" bundle can
 * override them. It loads the TreeProvider, shows the provider's screen title as a note, and wires
 * the adapter and listeners. It then applies any query from the intent and finally starts a
 * TreeLoadTask for the input. Searching never reloads: runSearch only sets the adapter's filter
 * and updates the count, and the load task reapplies that filter when its items arrive.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.ListLayoutResourceIds;

public class TreePluginActivity extends BaseListActivity {

	/**
	 * Package-private so the click listener and the load task can use the provider, adapter and
	 * screen name.
	 */
	TreeProvider pluginProvider;
    TreeAdapter resultAdapter;
    String adlScreenName;

    private String pluginUrl;
    /**
     * The input sent to the provider when loading. launchSearch passes it along so a relaunch
     * loads the same items.
     */
    private String input;

    /**
     * Only a search intent carries a query. Any other intent clears the filter, and the load input
     * is never used as a filter.
     */
    private void handleIntent(Intent intent) {
        String query = null;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        runSearch(query);
    }

    /**
     * A null or blank query hides the bar. Otherwise, for 5 items and the query oak, it shows: 5
     * results for "oak".
     */
    void showResultCount(String input, int count) {
        View resultBar = this.findViewById(ViewIds.searchResultBar);
        TextView resultText = (TextView) this.findViewById(ViewIds.searchResultText);
        if (input == null || input.trim().length() <= 0) {
            resultBar.setVisibility(View.GONE);
            resultText.setText("");
        } else {
            resultText.setText(count + " results for \"" + input + "\"");
            resultBar.setVisibility(View.VISIBLE);
        }
    }
    

    /**
     * Adds the load input to the app data, so the activity restarted from the search box rebuilds
     * the same list.
     */
    private boolean launchSearch(String query) {
        Bundle appDataBundle = new Bundle();
        appDataBundle.putString("url", pluginUrl);
        appDataBundle.putString("title", getTitle().toString());
        appDataBundle.putString("input", input);
        appDataBundle.putString("adlScreen", adlScreenName);
        startSearch(query, false, appDataBundle, false);
        return true;
    }
    
    /**
     * Filters the loaded items locally. A null query, as sent by the reset button, shows every
     * item and hides the result bar.
     */
    final void runSearch(String query) {
        resultAdapter.setFilterText(query);
        showResultCount(query, resultAdapter.getCount());
    }

    final void showError(String errorMessage) {
    	View contentView = findViewById(ViewIds.content);
    	contentView.setVisibility(View.GONE);
    	
    	View errorView = findViewById(ViewIds.error);
    	TextView errorMessageTextView = (TextView)findViewById(ViewIds.error_message);
    	errorView.setVisibility(View.VISIBLE);
    	errorMessageTextView.setText(errorMessage);    	
    }

    final void showContent() {
    	View contentView = findViewById(ViewIds.content);
    	contentView.setVisibility(View.VISIBLE);
    	
    	View errorView = findViewById(ViewIds.error);
    	errorView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.tree_plugin_list;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showContent();
        showResultCount(null, 0);

        Intent thisIntent = getIntent();
        
        String title = thisIntent.getStringExtra("title");
        pluginUrl = thisIntent.getStringExtra("url");
        input = thisIntent.getStringExtra("input");
        adlScreenName = thisIntent.getStringExtra("adlScreen");
        
        Bundle appDataBundle = thisIntent.getBundleExtra("app_data");
        if (appDataBundle != null) {
            title = appDataBundle.getString("title");
            pluginUrl = appDataBundle.getString("url");
            input = appDataBundle.getString("input");
            adlScreenName = appDataBundle.getString("adlScreen");
        }
 
        if (title != null) {
            this.setTitle(title);        
        }        
        
        // A failure in plugin loading or setup shows the error panel, and the rest of this block
        // is skipped.
        try {    
	        pluginProvider = AdlApplication.getInstance().newPluginInstance(pluginUrl, TreeProvider.class);
	        
	        TextView textView = (TextView)findViewById(ViewIds.note);
	        
	        Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreenName);
	        String screenTitle = pluginProvider.getScreenTitle(screen);
	        // A null or empty title hides the note view; any other title is shown in it.
	        if ( screenTitle == null || screenTitle.equals("") ) {
	        	textView.setVisibility(View.GONE);
	        } else {
		        textView.setText(screenTitle);
	        }
        
	        // The adapter must exist before handleIntent filters through it and before the load
	        // task delivers items.
	        resultAdapter = new TreeAdapter(this,this);
	        setListAdapter(resultAdapter);

	        // Runs before loading, so the filter is already set and is applied to the items once
	        // TreeLoadTask delivers them.
	        handleIntent(thisIntent);
	        
	        ListView listView = getListView();               
	        this.registerForContextMenu(getListView());
        
	        listView.setOnItemClickListener(new TreeItemClickListener(this));               
	        
	        Button resetSearchButton = (Button)this.findViewById(ViewIds.resetSearchButton);
	        resetSearchButton.setOnClickListener(new TreeResetClickListener(this));
            
	        // Loading starts last, and its onComplete calls showContent or showError.
	        runTask(new TreeLoadTask(pluginProvider,input,adlScreenName), "Loading");
        } catch (Exception e) {
        	showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.tree_plugin, menu);
        return true;
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.isPrintingKey()) {
            // A printable key opens the search box prefilled with that single character, e.g.
            // pressing o starts it with "o".
            return launchSearch("" + (char)event.getUnicodeChar());
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current, and the new query then replaces the filter.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public boolean onSearchRequested() {
        return launchSearch(null);
    }    
}
