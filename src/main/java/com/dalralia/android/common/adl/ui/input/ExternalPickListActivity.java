/*
 * Shows a searchable, possibly nested pick list and returns the chosen item's label and value to
 * the caller. Its parameters come either from intent extras or, after a search, from the
 * SearchManager app-data bundle that launchSearch fills. Picking an item with sub-items opens
 * another instance of this activity with the same parameters. A leaf pick finishes with RESULT_OK,
 * and each parent level passes that result up and finishes too. Items are loaded by
 * PickListLoadTask into the adapter, and search queries set the adapter's filter.
 */
package com.dalralia.android.common.adl.ui.input;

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

import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.datatable.DataTableLookupProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalPickListActivity extends BaseListActivity
{
	/**
	 * This registry is static, so every instance shares it, keyed by data source name; only
	 * "datatable" is registered here.
	 */
	static final Map<String, PickListReader> dataSources = new HashMap<String, PickListReader>();
	static 
	{
		dataSources.put("datatable", new DataTableLookupProvider());
	}
	
	PickListAdapter adapter;
	private String title;
	private String listItemsRef;
	private String selectedListItem;
	private String readFunctionName;
	private String readFunctionData;
	private String formValuesStr;

	/**
	 * A search intent supplies a query, and any other intent passes null, which clears the filter
	 * and hides the result bar.
	 */
	private void handleIntent(Intent intent) 
	{
		String query = null;
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
	    {
	    	query = intent.getStringExtra(SearchManager.QUERY);
	    }
	    showSearchResult(query);
	}

	void handlePick(PickListItem item)
	{
		// A nested level keeps every parameter but points listItemsRef at the picked item's value.
		if (item.hasSubItems())
		{
			Intent intent = new Intent(this, ExternalPickListActivity.class);
			intent.putExtra("title", getTitle());
			intent.putExtra("listItemsRef", item.getValue());
        	intent.putExtra("selectedListItem", selectedListItem);
        	intent.putExtra("readFunctionName", readFunctionName);
        	intent.putExtra("readFunctionData", readFunctionData);
        	intent.putExtra("formValuesStr", formValuesStr);
			// onActivityResult checks for this same request code to forward the nested pick
			// upward.
			startActivityForResult(intent, 1684878849);
		}
		else
		{
			// A leaf pick returns both label and value, and this also ends the chain of nested
			// levels.
			Intent intent = new Intent(); 
			intent.putExtra("pickListLabel", item.getLabel());
			intent.putExtra("pickListValue", item.getValue());
			setResult(Activity.RESULT_OK, intent);       		
			finish();		
		}
    }
	
	void updateItems(List<PickListItem> items)
    {
		adapter.setItems(items);
    }
	
	private void loadItems(boolean useCache)
	{
		// Hides any error shown by an earlier load before the new load starts.
		showContent();
		runTask(new PickListLoadTask(listItemsRef, readFunctionName, readFunctionData, formValuesStr, useCache), "Loading");
	}
	
	/**
	 * Packs the same state as the extras into the search app-data bundle, which onCreate reads
	 * first, so the search results screen restores the list. It always returns true, so the search
	 * request counts as handled.
	 */
	private boolean launchSearch(String initialQuery)
	{		
		Bundle data = new Bundle();
		data.putString("title", getTitle().toString());
		data.putString("listItemsRef", listItemsRef);
    	data.putString("selectedListItem", selectedListItem);
    	data.putString("readFunctionName", readFunctionName);
    	data.putString("readFunctionData", readFunctionData);
    	data.putString("formValuesStr", formValuesStr);		

		startSearch(initialQuery, false, data, false);	
		return true;		
	}
	
	final void showSearchResult(String query)
    {
    	((PickListAdapter)getListAdapter()).setFilter(query);
    	
    	View searchResultBar = findViewById(ViewIds.searchResultBar);
    	TextView resultText = (TextView)findViewById(ViewIds.searchResultText);
    	
    	if (query != null)
    	{
    		// The count is read from the adapter after setFilter, giving text such as 3 results
    		// for "abc".
    		resultText.setText(getListAdapter().getCount() + " results for \"" + query + "\"");
    		searchResultBar.setVisibility(View.VISIBLE);
    	}
    	else
    	{  
    		searchResultBar.setVisibility(View.GONE);
    		resultText.setText("");
    	}
    }
	
	final void showError(String error)
	{
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorDisplay = findViewById(ViewIds.error);
		TextView errorText = (TextView)findViewById(ViewIds.error_message);
		errorDisplay.setVisibility(View.VISIBLE);
		errorText.setText(error);		
	}
	
	private void showContent()
	{		
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);			
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
	
	@Override
	public int getLayoutId() 
	{
		return LayoutResourceIds.external_pick_list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled nested level leaves this level open so the user can pick again.
		if (requestCode == 1684878849 && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK, data);       		
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// APP_DATA is present only when the activity was started by a search launched from
		// launchSearch.
		Bundle appData = i.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null)
		{
			this.title = appData.getString("title");
			this.listItemsRef = appData.getString("listItemsRef");
			this.selectedListItem = appData.getString("selectedListItem");
			this.readFunctionName = appData.getString("readFunctionName");
			this.readFunctionData = appData.getString("readFunctionData");
			this.formValuesStr = appData.getString("formValuesStr");
		}
		else
		{
			this.title = i.getStringExtra("title");
			this.listItemsRef = i.getStringExtra("listItemsRef");
			this.selectedListItem = i.getStringExtra("selectedListItem");
			this.readFunctionName = i.getStringExtra("readFunctionName");
			this.readFunctionData = i.getStringExtra("readFunctionData");
			this.formValuesStr = i.getStringExtra("formValuesStr");
		}
		if (title != null)
			setTitle(title);

		// The adapter must be set before handleIntent, because showSearchResult casts
		// getListAdapter.
		adapter = new PickListAdapter(this, this, selectedListItem);
		setListAdapter(adapter);
		
		handleIntent(i);
		
		// Typing on the keyboard starts a local search instead of being ignored.
		this.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		
		this.getListView().setOnItemClickListener(new PickItemClickListener(this));
		
		Button resetSearch = (Button)findViewById(ViewIds.resetSearchButton);
		resetSearch.setOnClickListener(new ClearClickListener(this));
		
		// The first load may use the cache; the refresh menu item loads again with useCache set to
		// false.
		loadItems(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	super.onCreateOptionsMenu(menu);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.external_pick_list, menu);
    	return true;
    }

	@Override
	protected void onNewIntent(Intent intent) 
	{	
		// Updating the stored intent lets later getIntent calls see the new search rather than the
		// launch intent.
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{  
		if (item.getItemId() == ViewIds.menu_search)
		{
			onSearchRequested();
		}
		else if (item.getItemId() == ViewIds.menu_refresh)
		{
			loadItems(false);
		}
		else
			return super.onOptionsItemSelected(item);		
		return true;		
	}
	
	@Override
    public boolean onSearchRequested()
    {
		return launchSearch(null);
    }
}
