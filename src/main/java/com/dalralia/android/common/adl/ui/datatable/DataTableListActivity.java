/*
 * Shows a remote data table's rows in a list, with a filter spinner, a search view and a create
 * button, and sends row actions through a DataTableActions object. onCreate builds the client from
 * intent extras and the screen config, wires the listeners, then calls loadData. loadData either
 * sends the user to an OAuth login (request 1103) or runs a DataTableListLoader task, and the
 * schema and rows come back through loadTable. The client, schema, filter and adapter fields are
 * shared with the package's listener classes. table stays null until the first loadTable, so the
 * context menu depends on a load having finished. A filter change reloads data, while search text
 * only goes to the adapter's setFilter.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTableListActivity extends BaseListActivity {
	static final String TAG = LogUtil.tagFor(DataTableListActivity.class);
	
	/**
	 * Taken from the "query" extra in onCreate and passed unchanged to every DataTableListLoader.
	 */
	private String query;
	/**
	 * Resolved once in onCreate and handed to the DataTableClient constructor.
	 */
	private String paramPrefix;
	private DataTableClient client;
	/**
	 * Package-private so the listener classes can reach it; getActions exposes it too.
	 */
	DataTableActions actions;
	/**
	 * Schema from the last loadTable; null before the first load completes.
	 */
	TableSchema table;
	private Button createButton;
	SearchView searchView;
	DataTableListAdapter adapter;
	/**
	 * Current filter value: compared in setFilter, passed to the loader, and saved across
	 * recreation.
	 */
	private String filter;
	/**
	 * Empty until loadTable fills it from the schema's filters.
	 */
	private ArrayAdapter<FilterItem> filterAdapter;

	
	//===================================================================================================
	// Callbacks from the loader.
	//===================================================================================================
	final void loadTable(DataTableClient client,
			TableSchema table,
			String filter,
			JSONArray rows) {
		// Any failure while applying a loaded result switches the screen to the error view instead
		// of propagating to the loader.
		try {
			this.client = client;
			this.table = table;
			this.filter = filter;
			// Rows are replaced before the filter bar and create button are updated.
			adapter.setRows(rows);
			View bar = findViewById(ViewIds.headerBar);
			
			// Setup filters.
			if (this.table.getFilters().size() > 0) {
				filterAdapter.clear();
				// i tracks the map's iteration position; select stays 0 when no filter value
				// matches. For example, filters {All -> "", Open -> "open"} with filter "open"
				// give select 1.
				int i = 0;
				int select = 0;
				for (Map.Entry<String, String> e : this.table.getFilters().entrySet()) {
					filterAdapter.add(new FilterItem(e.getKey(), e.getValue()));
					if (filter.equals(e.getValue())) {
						select = i;
					}
					i++;
				}
				Spinner spinner = (Spinner) findViewById(ViewIds.filter);
				spinner.setSelection(select);
				// The header bar is shown only when the schema defines at least one filter.
				bar.setVisibility(View.VISIBLE);
			}else {
				bar.setVisibility(View.GONE);
			}
			
			
			// Enable edit controls.
			createButton.setVisibility(this.table.hasAction("create") ? View.VISIBLE : View.GONE);
		} catch (Exception ex) {
			this.showError(ErrorMessages.messageFor(ex));			
		}
	}
	
	/**
	 * onBackPressed passes null here when the search view is closed.
	 */
	void setSearchQuery(String query) {
		this.adapter.setFilter(query);
	}
	
	/**
	 * When OAuth is configured and a login is needed, this starts the token activity with request
	 * 1103, and onActivityResult resumes the load. Otherwise it loads at once with the given
	 * flags.
	 */
	void loadData(boolean useCache, boolean retryOnDenied) {
		if (this.client.hasOAuth() && this.client.getOAuthClient().needsLogin()) {
			startActivityForResult(client.getOAuthClient().createAccessTokenIntent(this), 1103);
		}else {
			this.startLoad(useCache, retryOnDenied);
		}
	}
	
	final void setFilter(String filter) {
		// Reloads only when the value really changes, with null treated as different from any
		// string. null to "open" or "open" to null reloads; "open" to "open" and null to null do
		// not.
		if (((this.filter == null && filter != null) 
				|| (this.filter != null && filter == null)
				|| (this.filter != null && !this.filter.equals(filter)))) {
			this.filter = filter;
			// The cache is used only when the device is offline.
			this.loadData(!MediaUtil.isConnected(), true);	
		}
	}
	
	private void startLoad(boolean useCache, boolean retryOnDenied) {
		// The error view from an earlier failure is hidden before the new task starts.
		this.showContent();
		this.runTask(new DataTableListLoader(this.client, this.query, this.filter, useCache, retryOnDenied), "Loading");
	}

	//===================================================================================================
	// UI toggles.
	//===================================================================================================
	final void showError(String error) {
		// Hides the list content and shows the message in the error container; showContent
		// reverses this.
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorContainer = findViewById(ViewIds.error);
		TextView errorText = (TextView) findViewById(ViewIds.error_message);
		errorContainer.setVisibility(View.VISIBLE);
		errorText.setText(error);
	}
	
	/**
	 * Opens the create flow through the actions object.
	 */
	final void openCreate() {
		this.actions.openCreate();
	}
	
	private void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	//===================================================================================================
	// Android lifecycle.
	//===================================================================================================
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.datatable_list;
	}
	
	public DataTableActions getActions() {
		return this.actions;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The actions object sees every result first, so results of flows it starts are handled
		// there.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			this.actions.onActivityResult(requestCode, resultCode, data);
			// A result code of 1001 from any request reloads without the cache.
			// DataTableUpdateActivity.onSaveDone finishes with this code.
			if (resultCode == 1001) {
				this.loadData(false, true);
			}
			switch (requestCode) {
			case 1103:
				// Auth succeeded, so the load skips the login check (retryOnDenied=false) to avoid
				// looping back into authentication.
				if (resultCode == 1001 
					&& this.client.getOAuthClient().hasCredential()) {
					this.startLoad(false, false);
				}else {
					// Reached when login returned another code or left no credential.
					this.showError("Access Denied");
				}
				break;
			}
		} catch (Exception ex) {
			this.showError(ErrorMessages.messageFor(ex));
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the search view is expanded, back collapses it and clears the query; only the next
		// back press leaves the activity.
		if (this.searchView != null && !this.searchView.isIconified()) {
			this.searchView.setQuery("", false);
			this.searchView.setIconified(true);
			this.searchView.clearFocus();
			this.setSearchQuery(null);
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		// The context menu's list item id is used as the adapter index to fetch the row JSON. read
		// and update get the value of the schema's row-id field, while delete gets the whole row.
		AdapterView.AdapterContextMenuInfo context = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		JSONObject row = (JSONObject) adapter.getItem((int) context.id);
		
		if (item.getItemId() == ViewIds.menu_view) {
			this.actions.openRead(row.optString(this.table.getRowId()));
			result = true;
		}else if (item.getItemId() == ViewIds.menu_update) {
			this.actions.openUpdate(row.optString(this.table.getRowId()));
			result = true;
		}else if (item.getItemId() == ViewIds.menu_delete) {
			this.actions.confirmDelete(row);
			result = true;
		}else {	
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = this.getIntent();
			String title = intent.getStringExtra("title");
			String schemaUrl = intent.getStringExtra("schemaUrl");
			String adlScreen = intent.getStringExtra("adlScreen");
			// query and paramPrefix are optional extras; title is applied only when present.
			this.query = intent.getStringExtra("query");
			this.paramPrefix = intent.getStringExtra("paramPrefix");
			
			Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
			// The prefix comes from the extra, else the screen's "param-prefix" parameter, else
			// the screen type plus "-". A type "crm" with neither set gives "crm-".
			if (this.paramPrefix == null || this.paramPrefix.equals("")) {
				this.paramPrefix = screen.getParam("param-prefix");
				if (this.paramPrefix == null || this.paramPrefix.equals("")) {
					this.paramPrefix = screen.getType() + "-";
				}
			}
			// client, actions and adapter must exist before state restore and the first loadData,
			// which use them.
			this.client = new DataTableClient(screen, schemaUrl, this.paramPrefix);
			this.actions = new DataTableActions(this, this.client);
			this.adapter = new DataTableListAdapter(this, this);

			this.setListAdapter(this.adapter);
			if (title != null) {
				this.setTitle(title);
			}
			
			// Restore any state if necessary.
			if (savedInstanceState != null) {
				// The filter is restored before the first load so the loader requests the same
				// filter. The search query goes into the adapter, and onCreateOptionsMenu later
				// reopens the search view from it.
				this.actions.restoreState(savedInstanceState);
				this.filter = savedInstanceState.getString("filter");
				this.adapter.setFilter(savedInstanceState.getString("searchQuery"));
			}
			
			ListView listView = this.getListView();
			this.registerForContextMenu(this.getListView());
			listView.setOnItemClickListener(new DataTableListItemClickListener(this));
			
			this.createButton = (Button) findViewById(ViewIds.createButton);
			this.createButton.setOnClickListener(new DataTableListButtonListener(this));
			
			// Setup filters.
			Spinner spinner = (Spinner) findViewById(ViewIds.filter);
			this.filterAdapter = new ArrayAdapter<FilterItem>(this, android.R.layout.simple_spinner_item);
			this.filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(filterAdapter);
			spinner.setOnItemSelectedListener(new DataTableListSpinnerListener(this));

			
			// See if we are supposed to serve directly from native url.
			String nativeUrlParams = intent.getStringExtra("nativeUrlNavParams");
			// A JSON object of the form {"tableId", "rowId"} retargets the client to tableId. If
			// rowId is also given, the row opens for reading and this activity finishes without
			// loading the list. Malformed JSON is ignored and the normal load follows.
			if (nativeUrlParams != null) {
				try {
					JSONObject paramObj = new JSONObject(nativeUrlParams);
					String tableId = paramObj.optString("tableId");
					String rowId = paramObj.optString("rowId");
					if (tableId != null && !tableId.equals("")) {
						this.client.setId(tableId);
						if (rowId != null && !rowId.equals("")) {
							this.actions.openRead(rowId);
							this.finish();
							return;
						}
					}
				} catch (JSONException ex) {
				}
			}
			
			// No native url, just load normally.
			this.loadData(!MediaUtil.isConnected(), true);

		} catch (Exception ex) {
			// A failure anywhere in setup, such as the screen lookup, leaves the activity showing
			// the error view.
			this.showError(ErrorMessages.messageFor(ex));
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Reads this.table, so the menu needs a completed load. The header shows the row's name
		// field, and each item is visible only if the schema allows that action.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.datatable_list_item, menu);
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		JSONObject row = (JSONObject) adapter.getItem((int) itemInfo.id);
		
		menu.setHeaderTitle(row.optString(this.table.getRowName()));
		menu.findItem(ViewIds.menu_view).setVisible(this.table.hasAction("read"));
		menu.findItem(ViewIds.menu_update).setVisible(this.table.hasAction("update"));
		menu.findItem(ViewIds.menu_delete).setVisible(this.table.hasAction("delete"));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The actions object gets first chance to build the dialog; the base class handles any id
		// it returns null for.
		Dialog dialog = this.actions.createDialog(id);
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.datatable_list, menu);
		MenuItem searchItem = menu.findItem(ViewIds.menu_search);
		this.searchView = (SearchView) searchItem.getActionView();
		// Gives the keyboard a search key and keeps it out of fullscreen extract mode.
		this.searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		this.searchView.setOnQueryTextListener(new DataTableListQueryListener(this));
		this.searchView.setOnCloseListener(new DataTableListCloseListener(this));
		// If the adapter already holds a non-empty search filter, as after state restore, the
		// search view opens with that text but without input focus.
		if (this.adapter != null && this.adapter.getFilter() != null && !this.adapter.getFilter().equals("")) {
			this.searchView.setIconified(false);
			this.searchView.setQuery(this.adapter.getFilter(), false);
			this.searchView.clearFocus();
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == ViewIds.menu_search) {
			this.onSearchRequested();
		}else if (item.getItemId() == ViewIds.menu_refresh) {
			// Refresh always bypasses the cache.
			this.loadData(false, true);
		}else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		this.actions.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// filter and searchQuery are written only when non-null, under the keys onCreate reads
		// back.
		super.onSaveInstanceState(outState);
		this.actions.saveState(outState);
		if (this.filter != null) {
			outState.putString("filter", this.filter);
		}
		if (this.adapter.getFilter() != null) {
			outState.putString("searchQuery", this.adapter.getFilter());
		}
	}		
}
