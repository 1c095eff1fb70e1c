/*
 * Runs a text search over a screen's data tables, lists the hits, and opens a tapped hit for
 * reading in DataTableViewActivity. runSearch reads the trimmed input and clears the results when
 * it is blank. Otherwise search either sends the user to an OAuth login (request 1105) or starts a
 * DataTableSearchLoader task, whose results come back through showResults. The input text is the
 * only state kept across recreation, and onCreate reruns the search from it with the cache
 * allowed.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import org.json.JSONArray;

public class DataTableSearchActivity extends BaseListActivity {
	static final String TAG = LogUtil.tagFor(DataTableSearchActivity.class);
	
	/**
	 * Looked up from the "adlScreen" extra; its key is passed on to opened items.
	 */
	private Screen screen;
	private DataTableSearchService searchService;
	private DataTableSearchAdapter adapter;
	private EditText searchInput;

	//===================================================================================================
	// Search and results.
	//===================================================================================================
	void openItem(DataTableSearchItem item) {
		// Opens the hit read-only, with the search service's prefix as paramPrefix, under request
		// 1002. A 1001 result from it reruns the search.
		Intent intent = new Intent(this, DataTableViewActivity.class);
		intent.putExtra("schemaUrl", item.getSchema());
		intent.putExtra("adlScreen", this.screen.getKey());
		intent.putExtra("itemId", item.getId());
		intent.putExtra("action", "read");
		intent.putExtra("paramPrefix", this.searchService.getSearchPrefix());
		this.startActivityForResult(intent, 1002);
	}
	
	void showError(String error) {
		// Hides the result content and shows the message in the error container.
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorContainer = findViewById(ViewIds.error);
		TextView errorText = (TextView) findViewById(ViewIds.error_message);
		errorContainer.setVisibility(View.VISIBLE);
		errorText.setText(error);
	}
	
	final void search(String query, boolean useCache, boolean retryOnDenied) {
		// With OAuth configured and a login needed, the query is not started here;
		// onActivityResult restarts it from the input once login returns.
		if (this.searchService.hasOAuth() && this.searchService.getOAuthClient().needsLogin()) {
			startActivityForResult(this.searchService.getOAuthClient().createAccessTokenIntent(this), 1105);
		}else {
			this.startSearch(query, useCache, retryOnDenied);
		}
	}
	
	void showResults(JSONArray results) {
		try {
			// Show the results and the empty-list message.
			this.showContent();
			// The empty message is refreshed first so an empty result names the current query.
			this.updateEmptyMessage();
			this.adapter.setItems(results);
		} catch (Exception ex) {
			this.showError(ErrorMessages.messageFor(ex));
		}
	}

	void runSearch(boolean useCache) {
		// Whitespace-only input counts as blank and clears the list instead of searching.
		String query = this.searchInput.getText().toString().trim();
		if (query.equals("")) {
			this.showContent();
			this.updateEmptyMessage();
			this.adapter.clear();
		}else {
			this.search(query, useCache, true);
		}
	}
	
	void startSearch(String query, boolean useCache, boolean retryOnDenied) {
		// The error view is hidden before the task starts.
		this.showContent();
		this.runTask(new DataTableSearchLoader(this.searchService, query, useCache, retryOnDenied), "Searching");
	}
	
	private void updateEmptyMessage() {
		// Input " foo " shows No match found for "foo", while blank input shows the no-criteria
		// text.
		TextView empty = (TextView) findViewById(android.R.id.empty);
		String query = this.searchInput.getText().toString().trim();
		if (query.equals("")) {
			empty.setText("No search criteria specified.");
		}else {
			empty.setText("No match found for \"" + query + "\"");
		}
	}
	
	//===================================================================================================
	// UI toggles.
	//===================================================================================================
	private void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	//===================================================================================================
	// Android lifecycle.
	//===================================================================================================
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.datatable_search;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 1001 result from any request reruns the current search without the cache.
		if (resultCode == 1001) {
			this.runSearch(false);
		}
		switch (requestCode) {
		case 1105:
			if (resultCode == 1001 
			&& this.searchService.getOAuthClient().hasCredential()) {
				// After a successful login, the search runs directly with retryOnDenied false,
				// skipping the login check.
				this.startSearch(this.searchInput.getText().toString().trim(), false, false);
			}else {
				this.showError("Access Denied");
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = this.getIntent();
			String title = intent.getStringExtra("title");
			String adlScreen = intent.getStringExtra("adlScreen");
			if (title != null) {
				this.setTitle(title);
			}
			// The screen must resolve before the service and adapter are built from it.
			this.screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
			this.searchService = new DataTableSearchService(this.screen);
			this.adapter = new DataTableSearchAdapter(this, this);

			this.setListAdapter(this.adapter);
			
			this.searchInput = (EditText) findViewById(ViewIds.searchInput);
			if (savedInstanceState != null) {
				// Restoring the text before runSearch lets the last query run again after
				// recreation.
				this.searchInput.setText(savedInstanceState.getCharSequence("query"));
			}
			ListView listView = this.getListView();
			this.registerForContextMenu(this.getListView());
			listView.setOnItemClickListener(new DataTableSearchItemClickListener(this));
			
			ImageButton searchButton = (ImageButton) findViewById(ViewIds.searchButton);
			searchButton.setOnClickListener(new DataTableSearchButtonListener(this));
			
			this.showContent();
			this.updateEmptyMessage();
			// useCache=true favours cached results for the search restored from state. A blank
			// query just shows the empty message.
			this.runSearch(true);
		} catch (Exception ex) {
			this.showError(ErrorMessages.messageFor(ex));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The raw input is saved untrimmed.
		outState.putCharSequence("query", this.searchInput.getText());
	}	
}
