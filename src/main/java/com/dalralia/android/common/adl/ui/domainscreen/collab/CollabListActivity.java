/*
 * Shows the items of one collaborative folder and opens folders, documents and discussions from it
 * in child screens. onCreate reads the screen key, folder, sort order and pinned flag from the
 * launching intent. It then builds the CollabRepository session and the adapter, and starts a load
 * unless restored state says one already finished. load either sends the user to a login screen
 * first or calls loadList, which runs a CollabLoadTask. Child screens report back through
 * onActivityResult, which reloads on result code 1001 and otherwise refreshes the current items.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.util.List;

/**
 * A list of content in a collaborative session.
 */
public class CollabListActivity extends BaseListActivity {
	
	private static final String TAG = LogUtil.tagFor(CollabListActivity.class);
	
	/**
	 * Its key is put into every child screen's intent so the child can look up the same screen and
	 * build its own session.
	 */
	private com.dalralia.android.common.adl.Screen adlScreen;
	
	/**
	 * Set only by setItems after the adapter accepts a result, and cleared at the start of each
	 * load; a restored true value makes onCreate skip its first load.
	 */
	private boolean loaded;
	/**
	 * Whether the current load is a search; it goes to the load task and is reused when
	 * onActivityResult or the refresh menu item reloads.
	 */
	private boolean performingSearch;
	/**
	 * True when this folder or any folder above it was pinned; it is passed to the adapter and the
	 * attachment handlers, and passed down to subfolders.
	 */
	private boolean parentPinned;
	/**
	 * Folder id this screen lists, taken from the intent or else from the screen's "folder"
	 * parameter; it may stay null.
	 */
	private String folder;
	private CollabRepository session;
	private CollabListAdapter adapter;
	
	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the options menu has been built,
	 * which onBackPressed checks.
	 */
	SearchView searchView;
	
	/**
	 * This method is called when the user enters a search query
	 * @param query The search query, or null to clear the search
	 */
	void applySearch(String query) {
		// The adapter gets the sort spinner and whether a query is active, so a null query passes
		// false.
		Spinner sort = (Spinner)findViewById(ViewIds.sortBy);
		adapter.setRelevanceSort(sort, query != null);
		adapter.setSearchQuery(query);
		// perform the search
		boolean checkCache = !MediaUtil.isConnected();
		// A null query reloads as a plain listing and any other query reloads as a search, always
		// with retry allowed.
		this.load(query != null, checkCache, true);
	}
	
	/**
	 * Updates the adapter with the items provided.
	 * @param items The items to set (on success)
	 */
	void setItems(List<CollabItem> items) {
		// Any exception from the adapter shows in the error panel in place of the list, and loaded
		// stays false, so a restored instance would load again.
		try {
			this.adapter.setItems(items);
			loaded = true;
		} catch (Exception e) {
			this.showError(ErrorMessages.messageFor(e));
		}
	}
	
	/**
	 * Load the list content
	 */
	private void loadList(boolean checkCache, boolean retry) {
		// Hides any earlier error panel before the task starts; the folder, the search flag and
		// both caller flags go to the task, with the two middle arguments fixed at 0.
		this.showContent();
		this.runTask(
				new CollabLoadTask(session, folder, 0, 0, performingSearch, checkCache, retry),
				"Loading");
	}
	
	/**
	 * The search flag is stored before branching so the load after a successful login (request
	 * 1005) still uses it.
	 */
	final void load(boolean performingSearch, boolean checkCache, boolean retry) {
		this.loaded = false;
		this.performingSearch = performingSearch;
		// A login screen is shown first when the session needs it; its result arrives as request
		// 1005 in onActivityResult, which then loads without checking the cache.
		if (session.isAuthenticated() && session.getCredentials().needsLogin()) {
			startActivityForResult(session.getCredentials().createAccessTokenIntent(this), 
					1005);
		} else {
			loadList(checkCache, retry);
		}
	}
	
	/**
	 * Hides the list content and shows the error panel with the given message; showContent
	 * reverses this.
	 */
	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorPanel = findViewById(ViewIds.error);
		TextView msg = (TextView)findViewById(ViewIds.error_message);
		errorPanel.setVisibility(View.VISIBLE);
		msg.setText(message);
	}
	
	/**
	 * Updates the adapter with the items provided.
	 * @param items The items to set (on success)
	 */
	private void updateItems(List<CollabItem> items) {
		try {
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
		// Folders open a nested copy of this activity (request 1001), and documents either open
		// their single attachment directly or go to a content viewer (1002). Discussions always go
		// to the viewer, and any other type string only shows a toast.
		String type = item.getType();
		if (type.equals("folder")) { // open it
			Intent view = new Intent(this, CollabListActivity.class);               
			view.putExtra("title", item.getDisplayTitle());
			view.putExtra("adlScreen", adlScreen.getKey());   
			view.putExtra("folder", item.getItemId());
			view.putExtra("sortBy", adapter.getSortBy());
			// Pinned state is inherited: a parent flag of false and a pinned item give true, and
			// once true it stays true for every deeper folder.
			view.putExtra("parentPinned", parentPinned || isPinned(item));
			startActivityForResult(view, 1001);
		} else if (type.equals("document")) {
			// A document is opened directly only when it has exactly one attachment and the
			// session's doc target is "file".
			if (item.getAttachments().size() == 1 && session.getDocTarget().equals("file")) {
				try {
					AttachmentMenuHandler handler = new AttachmentMenuHandler(this, session, 
							item, item.getAttachments().get(0), parentPinned); 
					// The handler gets 3 when the "force-download" parameter is exactly "1" and 4
					// when it is missing or any other value; a failure only shows a toast.
					String forceDownloadParam = session.getParam("force-download");
					boolean forceDownload = forceDownloadParam != null && forceDownloadParam.equals("1");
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
				view.putExtra("parentPinned", parentPinned);
				startActivityForResult(view, 1002);
			}
		} else if (type.equals("discussion")) {
			Intent view = new Intent(this, CollabViewContentActivity.class);               
			view.putExtra("title", item.getTitle());
			view.putExtra("adlScreen", adlScreen.getKey());   
			view.putExtra("contentId", item.getId());    
			view.putExtra("contentType", item.getType());    
			view.putExtra("parentPinned", parentPinned);
			startActivityForResult(view, 1002);
		} else {
			Toast.makeText(this, "Unknown content type: " + type, Toast.LENGTH_LONG).show();
		}
	}
	
	private void startSync() {
		
		// The sync screen starts only while connected, and its result comes back as request 1006;
		// offline, only a toast is shown.
		if(MediaUtil.isConnected()) { 
			Intent sync = new Intent(this, CollabSyncActivity.class);
			sync.putExtra("adlScreen", adlScreen.getKey());   
			startActivityForResult(sync, 1006);
		} else {
			Toast.makeText(CollabListActivity.this, "No network access.  Please check your network settings and try again", Toast.LENGTH_LONG).show();
		}
	}
	
	final void addDocument() {
		Intent add = new Intent(this, CollabAddDocumentActivity.class);               
		add.putExtra("adlScreen", adlScreen.getKey());   
		// New documents are created in this folder; the result comes back as request 1003.
		add.putExtra("folder", folder);
		startActivityForResult(add, 1003);
	}
	
	final void addDiscussion() {
		Intent add = new Intent(this, CollabAddDiscussionActivity.class);               
		add.putExtra("adlScreen", adlScreen.getKey());   
		// New discussions are created in this folder; the result comes back as request 1004.
		add.putExtra("folder", folder);
		startActivityForResult(add, 1004);
	}
	
	private void goHome() {
		Intent home = new Intent(this, HomeActivity.class);
		// CLEAR_TOP removes the activities stacked above an existing home screen, and finish also
		// closes this list.
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(home);   
		finish();
	}
	
	private void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
	
	final void refresh() {
		// Unlike load, this runs a CollabListAction over the adapter's current items, does not
		// clear loaded and never asks for a login.
		showContent();
		runTask(new CollabListAction(session, adapter.getItems()), "Refreshing");
	}
	
	public void togglePin(CollabItem item) {
		String key = item.getKey();
		// Pin state lives in the session under the item's key; notifyDataSetChanged makes the list
		// redraw its rows after the change.
		this.session.togglePinned(key);
		this.adapter.notifyDataSetChanged();
	}
	
	public boolean isPinned(CollabItem item) {
		String key = item.getKey();
		return this.session.isPinned(key);
	}
	
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.collab_list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes used here: 1001 subfolder, 1002 content viewer, 1003 add document, 1004
		// add discussion, 1005 login, 1006 sync.
		super.onActivityResult(requestCode, resultCode, intent);
		
		/* Reload the list when the launched screen returns result code 1001,
		   otherwise refresh the current items */
		switch(requestCode) {
			case 1005:
				// Login counts only with result code 1001 and a stored credential; the list then
				// loads with cache and retry both off, and anything else shows "Access Denied".
				if(resultCode == 1001 &&
						session.getCredentials().hasCredential()) {
					loadList(false, false);
				} else {
					this.showError("Access Denied");
				}
				break;
			
			case 1003:
				if(resultCode == 1001) {
					// Reloads keep the current search mode, skip the cache and allow retry;
					// requests 1002, 1004 and 1006 below follow the same rule.
					load(performingSearch, false, true);
				} else {
					refresh();
				}
				break;
				
			case 1004:
				if(resultCode == 1001) {
					load(performingSearch, false, true);
				} else {
					refresh();
				}
				break;
				
			case 1002:
				if(resultCode == 1001) {
					load(performingSearch, false, true);
				} else {
					refresh();
				}
				break;
				
			case 1006:
				if(resultCode == 1001) {
					load(performingSearch, false, true);
				} else {
					refresh();
				}
				break;
				
			case 1001:
				// A returning subfolder only triggers a refresh, whatever its result code.
				refresh();
				break;
				
			default:
				LogUtil.warning(TAG, "Unknown activity request code: " + requestCode);
				refresh();
				break;
		}
		
	}
	
	// this is required for overriding a back button press to clear a search box
	@Override
	public void onBackPressed() {
		// While searchView is still null or collapsed, back behaves normally; an open search is
		// instead emptied, collapsed and unfocused, and the unfiltered list is reloaded.
		if(searchView != null && !searchView.isIconified()) {
			searchView.setQuery("", false);
			searchView.setIconified(true);
			searchView.clearFocus();
			applySearch(null);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The row id from the menu info, cast to int, picks the adapter item.
			CollabItem selected = (CollabItem)adapter.getItem((int)info.id);
			// Items with exactly one attachment hand the command to AttachmentMenuHandler; other
			// items handle only the pin entry. Commands that are not handled go to the superclass,
			// and any exception becomes a toast with false returned.
			if (selected.getAttachments().size() == 1) {
				CollabAttachment attachment = selected.getAttachments().get(0);
				AttachmentMenuHandler handler = new AttachmentMenuHandler(this, session, selected, attachment, parentPinned);
				handler.setListener(new CollabItemCallbackAdapter(this));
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
	    // A failure at any setup step is caught below and shown in the error panel, leaving later
	    // steps, such as the first load, undone.
	    try {
	    	
	    	//  Retrieve the requested fields 
	    	//      - title: title of the Collaborative list 
	    	//      - adlScreen: key to the adl screen referenced within the Collaborative activity 
	    	//      - folder: requested folder name 
	    	Intent intent      = getIntent();            
	    	String title       = intent.getStringExtra("title");
	    	String screenKey   = intent.getStringExtra( "adlScreen" );
	    	this.folder        = intent.getStringExtra("folder");
	    	this.parentPinned  = intent.getBooleanExtra("parentPinned", false);
	    	String sortBy      = intent.getStringExtra("sortBy");
	    	
	    	if (title != null) {
	    		this.setTitle(title);
	    	}
	    	
	    	// find the screen for this key and create the session object 
	    	this.adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
	    	// Every later session call depends on this object, which is built from the screen
	    	// looked up by the intent key.
	    	session = new CollabRepository(adlScreen);
	    	
	    	// Retrieve the folder name from the screen parameters 
	    	// in the case it was not passed to this activity 
	    	if( folder == null ) {
	    		// The screen's "folder" parameter gives the start folder when the intent names
	    		// none, such as for a top-level list.
	    		folder = session.getParam("folder"); 
	    	}
	    	
	    	// Retrieve the list and register 
	    	// its context menu
	    	ListView list = getListView();
	    	registerForContextMenu(list);
	    	
	    	adapter = new CollabListAdapter(this, this.session, parentPinned);
	    	if (sortBy != null) {
	    		adapter.setSortBy(sortBy);
	    	}
	    	// initialize the list
	    	this.setListAdapter(adapter);
	    	
	    	// Saved adapter data and flags are restored before the load check below, so a
	    	// recreated screen whose load had finished keeps its items.
	    	if (savedInstanceState != null) {
	    		adapter.restoreState(savedInstanceState.getString("adapterData"));
	    		this.loaded = savedInstanceState.getBoolean("loaded", false);
	    		this.performingSearch = savedInstanceState.getBoolean("performingSearch", false);
	    	}
	    	
	    	//  Replace the default no_items string with predefined one
	    	TextView is_empty = (TextView)findViewById(android.R.id.empty);
	    	AdlApplication app = AdlApplication.getInstance();
	    	String no_items = app.getConfig().getParam( "collab.label.no_items" );
	    	// The "collab.label.no_items" config value replaces the empty-list text, and "No
	    	// items" is used when it is missing.
	    	no_items = (no_items != null) ? no_items : "No items";
	    	is_empty.setText(no_items);
	    	
	    	list.setOnItemClickListener(new CollabListItemClickListener(this));
	    	
	    	Spinner sort = (Spinner)findViewById(ViewIds.sortBy);
	    	adapter.setupSortSpinner(this, sort);
	    	
	    	LinearLayout buttonBar = (LinearLayout)findViewById(ViewIds.buttonBar);
	    	// The button bar needs a non-empty folder and the "update" feature; each add button
	    	// also needs its content type to be allowed.
	    	boolean showBar = (this.folder != null && !this.folder.equals(""))
	    			&& this.session.isFeatureEnabled("update");
	    	buttonBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
	    	
	    	boolean allowed = this.session.isTypeAllowed("document");
	    	Button addDocButton = (Button)findViewById(ViewIds.addDocumentButton);
	    	addDocButton.setVisibility(allowed ? View.VISIBLE : View.GONE);
	    	addDocButton.setOnClickListener(new AddDocumentClickListener(this));
	    	
	    	allowed = this.session.isTypeAllowed("discussion");
	    	Button disButton = (Button)findViewById(ViewIds.addDiscussionButton);
	    	disButton.setVisibility(allowed ? View.VISIBLE : View.GONE);
	    	disButton.setOnClickListener(new AddDiscussionClickListener(this));
	    	
	    	showContent();
	    	
	    	if (!loaded) {
	    		// A fresh start, or a restore made before a load finished, loads now and checks
	    		// the cache when offline.
	    		boolean checkCache = !MediaUtil.isConnected();
	    		this.load(performingSearch, checkCache, true);
	    	}

	    } catch (Exception e) {
	    	showError(ErrorMessages.messageFor(e));
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();
	    inflater.inflate(ListLayoutResourceIds.collab_list, menu);
	    MenuItem searchItem = menu.findItem(ViewIds.menu_search);
	    // Kept so that onBackPressed can collapse the search box.
	    searchView = (SearchView) searchItem.getActionView();
	    searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN |
	    		EditorInfo.IME_ACTION_SEARCH);
	    searchView.setOnQueryTextListener(new CollabQueryTextListener(this));
	    searchView.setOnCloseListener(new CollabSearchCloseListener(this));
	    // restore the previous search
	    if (adapter != null && adapter.getSearchQuery() != null && !adapter.getSearchQuery().equals("")) {
	    	searchView.setIconified(false);
	    	searchView.setQuery(adapter.getSearchQuery(), false);
	    	searchView.clearFocus();
	    }
	    
	    MenuItem downloadButton = menu.findItem(ViewIds.menu_download);
	    
	    // session is null when onCreate failed before creating it; the download item shows only
	    // with a session that has pinning or background sync enabled.
	    boolean hideDownload = (session == null) || (!session.isPinningEnabled() && !session.isBackgroundSyncEnabled());
	    downloadButton.setVisible(!hideDownload);
	    
	    MenuItem homeButton = menu.findItem(ViewIds.menu_home);
	    String homeParam = (session != null) ? session.getParam("enable-home-button") : null;
	    // The home item appears only when "enable-home-button" is exactly "1".
	    boolean showHome = homeParam != null && homeParam.equals("1");
	    
	    homeButton.setVisible(showHome);
	    
	    return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Only list rows get this menu: an item with one non-null attachment gets the attachment
		// actions. Otherwise it gets a Pin or Unpin entry, but only when pinning is enabled and
		// the item is a folder or has something downloadable.
		if (view == getListView()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			CollabItem item = (CollabItem)adapter.getItem((int)info.id);
			
			if (item.getAttachments().size() == 1) { // single attachment 
				CollabAttachment attachment = item.getAttachments().get(0);
				if (attachment != null) { // add the attachment actions                                  
					AttachmentMenuHandler handler = new AttachmentMenuHandler(this, session, 
							item, attachment, parentPinned);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
		} else if (item.getItemId() == ViewIds.menu_refresh) {
			// Refresh does a full reload that keeps the search mode, skips the cache and allows
			// retry.
			this.load(performingSearch, false, true);
		} else if (item.getItemId() == ViewIds.menu_download) {
			startSync();
		} else if (item.getItemId() == ViewIds.menu_home) {
			goHome();                                                           
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// adapter is null when onCreate failed before creating it, so only the flags are saved
		// then.
		if (adapter != null) {
			outState.putString("adapterData", adapter.saveState());
		}
		outState.putBoolean("loaded", this.loaded);
		outState.putBoolean("performingSearch", this.performingSearch);
	}
}
