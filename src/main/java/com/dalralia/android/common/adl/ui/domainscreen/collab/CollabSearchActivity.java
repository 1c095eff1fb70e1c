/*
 * Runs remote searches for a collaborative screen, lists the results, and opens folders, documents
 * and discussions in child screens. The terms come from the SearchView in the layout: runSearch
 * clears the list when the terms are blank. Otherwise it calls search, which sends the user to a
 * login screen first (request 1003) or starts a CollabRemoteLoadTask. Returning child screens
 * rerun the search on result code 1001 and otherwise refresh the current items with a
 * CollabLocalLoadTask. onResume does the same refresh when no task is running.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.util.List;

/**
 * Allows searching of content on a remote site.
 */
public class CollabSearchActivity extends BaseListActivity {
	
	private static final String TAG = LogUtil.tagFor(CollabSearchActivity.class);
	
	private com.dalralia.android.common.adl.Screen adlScreen;
	
	private CollabRepository session;
	private CollabListAdapter adapter;
	/**
	 * Set only when setItems stores results and cleared at each search; a restored true value
	 * makes onCreate skip runSearch.
	 */
	private boolean loaded;
	
	/**
	 * Found in the layout during onCreate, so it exists before any menu is built.
	 */
	SearchView searchView;
	
	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorPanel = findViewById(ViewIds.error);
		TextView msg = (TextView)findViewById(ViewIds.error_message);
		errorPanel.setVisibility(View.VISIBLE);
		msg.setText(message);
	}
	
	private void search(String searchTerms, boolean allowRetry) {
		this.loaded = false;
		// The login result returns as request 1003, where success starts the search again from the
		// box text with retry off.
		if (session.isAuthenticated() && session.getCredentials().needsLogin()) {
			startActivityForResult(session.getCredentials().createAccessTokenIntent(this), 
					1003);
		} else {
			startSearch(searchTerms, allowRetry);
		}
	}
	
	/**
	 * Updates the adapter with the items provided.
	 * @param items The items to set (on success)
	 */
	void setItems(List<CollabItem> items) {
		try {
			this.adapter.setItems(items);
			loaded = true;
		} catch (Exception e) {
			this.showError(ErrorMessages.messageFor(e));
		}
	}
	
	/**
	 * Load/refresh the list if terms are provided. Otherwise, clear the list.
	 * @param allowRetry Passed on to the search task
	 */
	void runSearch(boolean allowRetry) {
		this.showContent();
		// Terms are trimmed, so a box holding only spaces clears the list instead of searching;
		// clearing leaves loaded unchanged.
		String searchTerms = searchView.getQuery().toString().trim();
		if (searchTerms.equals("")) {
			this.adapter.clearItems();
		} else {
			this.search(searchTerms, allowRetry);
		}
	}
	
	/**
	 * Start a remote search
	 * @param terms The search terms
	 * @param allowRetry Passed on to the search task
	 */
	private void startSearch(String terms, boolean allowRetry) {
		showContent();
		// Only the terms and the retry flag vary here; the other task arguments are fixed at 0, 0
		// and false.
		runTask(new CollabRemoteLoadTask(session, terms, 0, 0, false, allowRetry), "Searching");
	}
	
	/**
	 * Updates the adapter with the items provided.
	 * @param items The items to set (on success)
	 */
	void updateItems(List<CollabItem> items) {
		try {
			// Unlike setItems, this leaves loaded unchanged.
			this.adapter.setItems(items);
		} catch (Exception e) {
			this.showError(ErrorMessages.messageFor(e));
		}
	}
	
	/**
	 * Open a content item in this session
	 * @param item The content item
	 */
	final void openItem(CollabItem item) {
		String type = item.getType();
		if (type.equals("folder")) { // open it
			Intent view = new Intent(this, CollabListActivity.class);               
			view.putExtra("title", item.getDisplayTitle());
			view.putExtra("adlScreen", adlScreen.getKey());            
			view.putExtra("folder", item.getItemId());
			view.putExtra("sortBy", adapter.getSortBy());
			// Search results have no pinned parent, so a folder passes only its own pin state, and
			// documents and discussions pass false.
			view.putExtra("parentPinned", isPinned(item));
			startActivityForResult(view, 1001);
		} else if (type.equals("document")) {
			if (item.getAttachments().size() == 1 && session.getDocTarget().equals("file")) {
				// go directly to the docs
				try {
					AttachmentMenuHandler handler = new AttachmentMenuHandler(this, session, 
							item, item.getAttachments().get(0), false);
					String forceDownloadParam = session.getParam("force-download");
					boolean forceDownload = forceDownloadParam != null && forceDownloadParam.equals("1");
					// The handler gets 3 when "force-download" is exactly "1" and 4 otherwise;
					// failures only show a toast.
					handler.openAttachment(forceDownload ? 3 : 4);
				} catch (Exception e) {
					LogUtil.debugWithCause(TAG, "Error occurred while invoking menu command", e);
					Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_LONG).show();
				}
			} else {
				Intent view = new Intent(this, CollabViewContentActivity.class);               
				view.putExtra("title", item.getTitle());
				view.putExtra("adlScreen", adlScreen.getKey());   
				view.putExtra("contentId", item.getId());    
				view.putExtra("contentType", item.getType());    
				view.putExtra("parentPinned", false);
				startActivityForResult(view, 1002);
			}
		} else if (type.equals("discussion")) {
			Intent view = new Intent(this, CollabViewContentActivity.class);               
			view.putExtra("title", item.getTitle());
			view.putExtra("adlScreen", adlScreen.getKey());   
			view.putExtra("contentId", item.getId());    
			view.putExtra("contentType", item.getType());  
			view.putExtra("parentPinned", false);
			startActivityForResult(view, 1002);
		} else {
			Toast.makeText(this, "Unknown content type: " + type, Toast.LENGTH_LONG).show();
		}
	}
	
	private void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
	
	final void refresh() {
		showContent();
		// Re-reads the adapter's current items with a CollabLocalLoadTask rather than searching
		// the remote site again; loaded is not touched.
		runTask(new CollabLocalLoadTask(session, adapter.getItems()), "Refreshing");
	}
	
	public void togglePin(CollabItem item) {
		String key = item.getKey();
		this.session.togglePinned(key);
		this.adapter.notifyDataSetChanged();
	}
	
	public boolean isPinned(CollabItem item) {
		String key = item.getKey();
		return this.session.isPinned(key);
	}
	
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.collab_search;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes used here: 1001 folder list, 1002 content viewer, 1003 login.
		switch(requestCode) {
			case 1003:
				// Only result code 1001 with a stored credential counts as a login; anything else
				// shows "Access Denied".
				if (resultCode == 1001 && session.getCredentials().hasCredential()) {
					startSearch(searchView.getQuery().toString().trim(), false);
				} else {
					this.showError("Access Denied");
				}
				break;
			case 1001:
				// result code 1001 means the list needs to be updated
				if(resultCode == 1001) {
					// Rerunning reads the box text again, so blank terms clear the list instead.
					runSearch(true);
				} else {
					refresh();
				}
				break;
			case 1002:
				// result code 1001 means the list needs to be updated
				if(resultCode == 1001) {
					runSearch(true);
				} else {
					refresh();
				}
				break;
			default:
				LogUtil.warning(TAG, "Unknown activity request code: " + requestCode);
				refresh();
				break;
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The row id from the menu info, cast to int, picks the adapter item.
			CollabItem selected = (CollabItem)adapter.getItem((int)info.id);
			// Items with exactly one attachment hand the command to AttachmentMenuHandler with a
			// CollabRefreshCallback listener; other items handle only the pin entry. Exceptions
			// become a toast and false.
			if (selected.getAttachments().size() == 1) {
				CollabAttachment attachment = selected.getAttachments().get(0);
				AttachmentMenuHandler handler = new AttachmentMenuHandler(this, session, selected, attachment, false);
				handler.setListener(new CollabRefreshCallback(this));
				if (handler.handleMenuItem(item)) {
					return true;
				}
			} else {
				if (item.getItemId() == ViewIds.menu_pin) {
					this.togglePin(selected);
					return true;
				}
			}
			handled = super.onContextItemSelected(item);
		} catch (Exception e) {
			LogUtil.debugWithCause(TAG, "Error occurred while invoking menu command", e);
			Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_LONG).show();
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
	    	Intent intent   = getIntent();            
	    	String title    = intent.getStringExtra("title");
	    	String screenKey = intent.getStringExtra("adlScreen");
	    	String sortBy      = intent.getStringExtra("sortBy");
	    	
	    	if (title != null) {
	    		this.setTitle(title);
	    	}
	    	
	    	this.adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
	    	// Every later session call depends on this object, which is built from the screen
	    	// looked up by the intent key.
	    	session = new CollabRepository(adlScreen);
	    	
	    	searchView = (SearchView) findViewById(ViewIds.searchView);
	    	
	    	ListView list = getListView();
	    	registerForContextMenu(list);
	    	
	    	// Results are never shown under a pinned parent, so false is passed.
	    	adapter = new CollabListAdapter(this, this.session, false);
	    	if (sortBy != null) {
	    		adapter.setSortBy(sortBy);
	    	}
	    	// initialize the list
	    	this.setListAdapter(adapter);
	    	searchView.setOnQueryTextListener(new CollabSearchQueryListener(this));
	    	
	    	if (savedInstanceState != null) {
	    		adapter.restoreState(savedInstanceState.getString("adapterData"));
	    		this.loaded = savedInstanceState.getBoolean("loaded", false);
	    		// The saved query goes back into the box without being submitted, so a restore
	    		// made before results arrived reruns that same query through runSearch below.
	    		searchView.setQuery(adapter.getSearchQuery(), false);
	    		searchView.clearFocus();
	    	}
	    	
	    	TextView is_empty = (TextView)findViewById(android.R.id.empty);
	    	AdlApplication app = AdlApplication.getInstance();
	    	String no_items = app.getConfig().getParam("collab.label.no_items");
	    	no_items = (no_items != null) ? no_items : "No items";
	    	// The "collab.label.no_items" config value replaces the empty-list text, defaulting to
	    	// "No items".
	    	is_empty.setText(no_items);
	    	
	    	list.setOnItemClickListener(new CollabItemClickListener(this));
	    	
	    	Spinner sort = (Spinner)findViewById(ViewIds.sortBy);
	    	adapter.setupSortSpinner(this, sort);

	    	if (!loaded) {
	    		// On a fresh start the box is normally empty, so this only clears the list; a
	    		// restored, unfinished query is searched again.
	    		runSearch(true);
	    	}

	    } catch (Exception e) {
	    	showError(ErrorMessages.messageFor(e));
	    }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view == getListView()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			CollabItem item = (CollabItem)adapter.getItem((int)info.id);
			
			// An item with one non-null attachment gets the attachment actions; otherwise a Pin or
			// Unpin entry appears only when pinning is enabled and the item is a folder or has
			// something downloadable.
			if (item.getAttachments().size() == 1) { // single attachment
				CollabAttachment attachment = item.getAttachments().get(0);
				if (attachment != null) { // add the attachment actions                                  
					AttachmentMenuHandler handler = new AttachmentMenuHandler(this, session, 
							item, attachment, false);
					handler.populateMenu(menu);
				} 
			} else if (session.isPinningEnabled() && (item.getType().equals("folder") || item.hasAnyDownloadable())) { // pinable 
	            MenuInflater inflater = getMenuInflater();
	            inflater.inflate(ListLayoutResourceIds.collab_list_item, menu);
	            MenuItem pinMenuItem = menu.findItem(ViewIds.menu_pin);
	            if (session.isPinned(item.getKey())) {
	            	pinMenuItem.setTitle("Unpin");
	            } else {
	            	pinMenuItem.setTitle("Pin");
	            }
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume refreshes the current items unless a task is already running.
		if (!activityDelegate.isTaskRunning()) {
			this.refresh();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the adapter data and the loaded flag are saved; the query is rebuilt from the
		// adapter on restore.
		outState.putString("adapterData", adapter.saveState());
		outState.putBoolean("loaded", this.loaded);
	}
}
