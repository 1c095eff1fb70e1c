/*
 * Hosts a plugin-driven search list. onCreate reads the title, plugin URL and screen name from the
 * launching intent, and values in an "app_data" bundle replace them. It then loads the
 * SearchProvider for that URL, wires the adapter and listeners, and handles the intent. Each query
 * goes through runSearch, which starts a SearchLoadTask only when the query differs from the
 * adapter's filter text. The task's onComplete fills the adapter and calls showContent or
 * showError, then showResultCount. Typed keys, the menu item and onSearchRequested all open the
 * system search box and pass these same values along as app data.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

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

public class SearchPluginActivity extends BaseListActivity {

    /**
     * Package-private so the click listeners and the load task can reach the provider, screen name
     * and adapter directly.
     */
    SearchProvider pluginProvider;
    String adlScreenName;
    /**
     * The adapter's filter text doubles as the query whose results are shown, and runSearch
     * compares new queries against it.
     */
    SearchResultAdapter resultAdapter;    
    
    private String pluginUrl;

    /**
     * A search intent supplies the query from SearchManager.QUERY. Any other intent uses the
     * provider's screen title as the query, so a search runs on launch whenever that title is
     * non-null.
     */
    private void handleIntent(Intent intent) {
    	Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreenName);
    	String input = pluginProvider.getScreenTitle(screen);
        String query = null;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        } else {
            query = input;
        }
        runSearch(query);
    }

    /**
     * Hides the bar when the query is null or blank. Otherwise, for 3 items and the query pizza,
     * it shows: 3 results for "pizza".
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
     * Puts the plugin URL, current title and screen name into the app data that onCreate reads
     * back from its "app_data" extra. Always returns true, which marks the event as handled.
     */
    private boolean launchSearch(String query) {
        Bundle appDataBundle = new Bundle();
        appDataBundle.putString("url", pluginUrl);
        appDataBundle.putString("title", getTitle().toString());
        appDataBundle.putString("adlScreen", adlScreenName);
        startSearch(query, false, appDataBundle, false);
        return true;
    }
    
    // Searches only when the query differs from the one currently shown
    final void runSearch(String query) {
        // The task runs when exactly one side is null, or when both are non-null and unequal. With
        // both null nothing runs, e.g. a reset when no query is shown.
        if (query == null && resultAdapter.getFilterText() != null ||
            query != null && resultAdapter.getFilterText() == null ||
            (query != null && resultAdapter.getFilterText() != null && !query.equals(resultAdapter.getFilterText()))) {           
            runTask(new SearchLoadTask(pluginProvider, query, adlScreenName), "Searching");                
        }
    }

    /**
     * Hides the list content and shows the error panel with the message; showContent reverses
     * this.
     */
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
        return LayoutResourceIds.search_plugin_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with the content visible and the result bar hidden before any search has run.
        showContent();
        showResultCount(null, 0);
        
        Intent thisIntent = getIntent();
        
        String title = thisIntent.getStringExtra("title");
        pluginUrl = thisIntent.getStringExtra("url");
        adlScreenName = thisIntent.getStringExtra("adlScreen");
        
        // Values from the app_data bundle, which launchSearch fills, override the plain extras
        // even when they are null.
        Bundle appDataBundle = thisIntent.getBundleExtra("app_data");
        if (appDataBundle != null) {
            title = appDataBundle.getString("title");
            pluginUrl = appDataBundle.getString("url");
            adlScreenName = appDataBundle.getString("adlScreen");
        }
        
        if (title != null) {
            this.setTitle(title);
        }
        
        // Any failure while loading the plugin or wiring the views is shown in the error panel,
        // and the remaining setup steps are skipped.
        try {
            pluginProvider = AdlApplication.getInstance().newPluginInstance(pluginUrl, SearchProvider.class);
            
            // The adapter must exist before handleIntent runs, because runSearch reads its filter
            // text.
            resultAdapter = new SearchResultAdapter(this, this);
            setListAdapter(resultAdapter);
    
            ListView listView = getListView();               
            this.registerForContextMenu(getListView());
        
            listView.setOnItemClickListener(new ResultClickListener(this));        
    
            Button resetSearchButton = (Button)this.findViewById(ViewIds.resetSearchButton);
            resetSearchButton.setOnClickListener(new ResetClickListener(this));
            
            handleIntent(thisIntent);        
        } catch (Exception e) {
        	showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.search_plugin, menu);
        return true;
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.isPrintingKey()) {
            // A printable key opens the search box prefilled with that single character, e.g.
            // pressing a starts it with "a".
            return launchSearch("" + (char)event.getUnicodeChar());
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current for later reads, and the new query is then handled
        // like the first one.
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
