package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;

/**
 * Dialog for setting the account and application name.
 */
public class SetAccountAppActivity extends BaseListActivity {
    /**
     * Adapter for the list of applications.
     */
    FilteredStringAdapter resultsAdapter;

    /**
     * The target passed on to the initialization when the user is finished
     * setting the account and application name.
     */
    private String targetAction;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Intent intent = getIntent();
	// Kept so the initialization started after an application is picked goes to the same target.
	targetAction = intent.getStringExtra("target");
        
	resultsAdapter = new FilteredStringAdapter(this);
	setListAdapter(resultsAdapter);
	
	// Handles a search intent that started this activity as well as a plain start, which shows the
	// unfiltered list.
	handleIntent(intent);
	setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
	getListView().setOnItemClickListener(new AccountItemClickListener(this));
	
	final Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
	resetSearchButton.setOnClickListener(new AccountResetSearchClickListener(this));
        
	// Load the applications for the saved account name.
	String accountName = AdlApplication.getInstance().getProfile().getString("account", "");
	runTask(new CampaignListTask(accountName), "Loading");
    } // onCreate

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
        
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(ListLayoutResourceIds.set_account_app, menu);
	return true;
    } // onCreateOptionsMenu

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
	// The new intent replaces the old one so later getIntent calls see the latest search.
	setIntent(intent);
	handleIntent(intent);
    } // onNewIntent

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
	boolean result;
	
	if (menuItem.getItemId() == ViewIds.menu_search) {
	    onSearchRequested();
	    result = true;
	} else
	    result = super.onOptionsItemSelected(menuItem);
	return result;
    } // onOptionsItemSelected

    /* (non-Javadoc)
     * @see android.app.Activity#onSearchRequested()
     */
    @Override
    public boolean onSearchRequested() {
        // Opens the search UI with an empty query.
        return startSearchFor((String) null);
    } // onSearchRequested

    /* (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.activity.BaseListActivity#
     * getLayoutId()
     */
    @Override
    public int getLayoutId() {
        return LayoutResourceIds.set_account_app;
    } // getLayoutId

    /**
     * Hides the list of applications and shows an error message.
     * 
     * @param message -- error to show
     */
    final void showError(String message) {
	findViewById(ViewIds.content).setVisibility(View.GONE);
	View errorView = findViewById(ViewIds.error);
	TextView messageView = (TextView) findViewById(ViewIds.error_message);
	errorView.setVisibility(View.VISIBLE);
	messageView.setText(message);
    } // showError

    /**
     * Shows the list of applications.
     */
    final void showContent() {
	findViewById(ViewIds.content).setVisibility(View.VISIBLE);
	findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    /**
     * Handles the incoming intent.
     * 
     * @param intent -- intent to be processed
     */
    private void handleIntent(Intent intent) {
	// Only ACTION_SEARCH intents carry a query; any other action clears the filter.
	String query = Intent.ACTION_SEARCH.equals(intent.getAction()) ?
            intent.getStringExtra(SearchManager.QUERY) : null;
        showSearchResults(query);
    } // handleIntent

    /**
     * Invokes the standard search functionality.
     * 
     * @param query -- initial search query, can be null
     * @return true, if successful.
     */
    private boolean startSearchFor(String query) {
        startSearch(query, false, new Bundle(), false);
        return true;
    } // startSearchFor

    /**
     * Displays the filtered list of applications.
     *
     * @param filter -- filter string
     */
    final void showSearchResults(String filter) {
	resultsAdapter.setFilter(filter);
	View resultBar = findViewById(ViewIds.searchResultBar);
        TextView resultView = (TextView) findViewById(ViewIds.searchResultText);
        if (filter != null) {
            // The count is read after setFilter, so it reflects the filtered list, e.g. "3 results
            // for "abc"".
            resultView.setText(getListAdapter().getCount() + " results for \"" +
                filter + "\"");
            resultBar.setVisibility(View.VISIBLE);
        } else {
            resultBar.setVisibility(View.GONE);
            resultView.setText("");
        }
    } // showSearchResults

    /**
     * Saves the currently selected application name and uses it to go to the loading page
     * for the initialization sequence.
     *
     * @param appName -- name of the application
     */
    final void saveAppName(String appName) {
        AdlApplication.getInstance().getProfile().putString("appname", appName);
        
        Intent intent = new Intent(this, InitActivity.class);
        // Op 2002 with flush true makes initialization reload its saved data for the newly chosen
        // application.
        intent.putExtra("op", 2002);
	intent.putExtra("flush", true);
        intent.putExtra("target", targetAction);
	startActivity(intent);
        // Finishing removes this picker from the back stack so Back does not return to it.
        finish();
    } // saveAppName
} // SetAccountAppActivity
