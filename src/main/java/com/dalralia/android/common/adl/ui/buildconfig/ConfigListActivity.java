/*
 * Shows a filterable list of configurations in two tabs, the user's own (scope 1) and shared ones
 * (scope 2), and routes context menu actions to ConfigActionHandler. onCreate reads the title,
 * screen key and quote mode from the launching intent, or from search app data, then creates the
 * handler and restores saved state. It then wires up the adapter and listeners and either runs
 * RefreshConfigAction or calls refreshContent directly. refreshContent shows the content, builds
 * the header and tabs, and calls reloadList, which loads the tree matching the handler's current
 * scope. Searches come back through onNewIntent, and the query becomes the adapter's filter. With
 * quoteMode 2, quoting is the only context action left and the button bar stays hidden.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.products.ErrorLogger;
import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.LogUtil;

public class ConfigListActivity extends BaseListActivity {
	static final String TAG = LogUtil.tagFor(ConfigListActivity.class);
	ConfigActionHandler configHelper;
	ConfigListAdapter listAdapter;
	/**
	 * 1 for normal editing, 2 for quote mode. It is decided in onCreate from the title or the
	 * "quotemode" extra.
	 */
	int quoteMode;
	private Screen screen;

	private void handleIntent(Intent intent) {

		// A non-search intent passes a null query, which showResultBar treats as no search and
		// hides the result bar.
		String query = null;
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		}
		filterList(query);
	}

	private void showResultBar(String query, int resultCount) {
		View resultBar = findViewById(ViewIds.searchResultBar);
		TextView resultText = (TextView) findViewById(ViewIds.searchResultText);

		// A null, empty or whitespace-only query hides the bar. Otherwise 3 matches for rack
		// reads: 3 results for "rack".
		if (query == null || query.trim().length() == 0) {
			resultBar.setVisibility(View.GONE);
			resultText.setText("");
		} else {
			resultText.setText(resultCount + " results for " + "\"" + query + "\"");
			resultBar.setVisibility(View.VISIBLE);
		}
	}

	private boolean startSearchWith(String query) {
		// onCreate reads these values back from SearchManager.APP_DATA when a search brings the
		// user here. quoteMode 2 is encoded as "1".
		Bundle appData = new Bundle();
		appData.putString("title", this.getTitle().toString());
		appData.putString("adlScreen", screen.getKey());
		appData.putString("quotemode", quoteMode == 2 ? "1" : "0");
		this.startSearch(query, false, appData, false);
		return true;
	}

	final void filterList(String query) {
		listAdapter.setFilter(query);
		// The count is read after the filter is applied, so the bar reports the filtered total.
		showResultBar(query, listAdapter.getCount());
	}

	final void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView messageView = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	/**
	 * Header setup can switch the scope to 2, so it must run before reloadList picks a tree by
	 * scope.
	 */
	final void refreshContent() {
		showContentView();
		setupHeader();
		reloadList();
	}

	private void showContentView() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	private void setupTabs() {
		ConfigSpec rootSpec = AppContext.getInstance().getCurrentSpec();
		TabHost tabHost = (TabHost) findViewById(ViewIds.tabhost);
		// Tab labels come from the current spec's properties, with defaults. The listener is
		// attached only after the initial tab is chosen, so that choice does not trigger it, and
		// reloadList does the loading instead.
		tabHost.setup();

		TabHost.TabSpec tab1 = tabHost.newTabSpec("myConfigs");
		tab1.setContent(ViewIds.tab1Content);
		tab1.setIndicator(rootSpec.getPropOrDefault("MY_CONFIGS", "My Configs"),
				getResources().getDrawable(DrawableIds.ic_tab_controls));
		tabHost.addTab(tab1);

		TabHost.TabSpec tab2 = tabHost.newTabSpec("sharedConfigs");
		tab2.setContent(ViewIds.tab2Content);
		tab2.setIndicator(rootSpec.getPropOrDefault("SHARED_CONFIGS", "Bundles"), getResources().getDrawable(
				DrawableIds.ic_tab_award));
		tabHost.addTab(tab2);

		// reload previously selected tab
		if (configHelper.getScope() == 2) {
			tabHost.setCurrentTabByTag("sharedConfigs");
		} else {
			tabHost.setCurrentTabByTag("myConfigs");
		}
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}

	private void setupHeader() {
		ConfigSpec rootSpec = AppContext.getInstance().getCurrentSpec();
		// If creating is disabled and the user's own tree has no specs, the shared tab is shown
		// instead of an empty list that cannot be filled.
		if (configHelper.isCreateDisabled() && configHelper.getConfigTree().countSpecs() == 0) {
			configHelper.setScope(2);
		}

		setupTabs();
		TextView emptyText = (TextView) findViewById(android.R.id.empty);
		emptyText.setText("No " + rootSpec.getPropOrDefault("CONFIG", "Configuration") + "s");
	}

	/**
	 * The cached own tree is cleared before loading so that local changes appear. The shared tree
	 * is reused as is. Both loaders reapply the current filter's count to the result bar, because
	 * the data behind the filter changed.
	 */
	final void loadMyConfigs() {
		configHelper.setScope(1);
		configHelper.clearCachedTree();
		listAdapter.setConfigSets(configHelper.getConfigTree());
		showResultBar(listAdapter.getFilter(), listAdapter.getCount());
		updateButtonBar();
	}

	final void loadSharedConfigs() {
		configHelper.setScope(2);
		listAdapter.setConfigSets(configHelper.getRemoteTree());
		showResultBar(listAdapter.getFilter(), listAdapter.getCount());
		updateButtonBar();
	}

	private void updateButtonBar() {
		// The add button bar is shown only outside quote mode and only when the handler allows
		// creating.
		findViewById(ViewIds.buttonBar).setVisibility(quoteMode == 1 && configHelper.canCreate() ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.build_config_list;
	}

	public ConfigActionHandler getConfigHelper() {
		return configHelper;
	}

	public void reloadList() {
		if (configHelper.getScope() == 1) {
			loadMyConfigs();
		} else {
			loadSharedConfigs();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A row is either a ConfigSet group or a ConfigSpec. Quote and email handle both kinds.
		// The other actions cast to ConfigSpec and depend on onCreateContextMenu showing them only
		// for spec rows. Any exception from an action is logged and not rethrown, and hit stays
		// true.
		boolean hit = true;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Object selectedItem = listAdapter.getItem((int) info.id);

			if (item.getItemId() == ViewIds.quoteConfig) {
				if (selectedItem instanceof ConfigSet) {
					ConfigSet configSet = (ConfigSet) selectedItem;
					configHelper.openQuoteXmlList(configSet);
				} else {
					ConfigSpec spec = (ConfigSpec) selectedItem;
					configHelper.openQuote(spec);
				}
			} else if (item.getItemId() == ViewIds.addConfig) {
				ConfigSet configSet = (ConfigSet) selectedItem;
				configHelper.startConfigSet(configSet.getName());
			} else if (item.getItemId() == ViewIds.editConfig) {
				ConfigSpec spec = (ConfigSpec) selectedItem;
				configHelper.openEditor(spec);
			} else if (item.getItemId() == ViewIds.shareConfig) {
				ConfigSpec spec = (ConfigSpec) selectedItem;
				configHelper.shareConfig(spec);
			} else if (item.getItemId() == ViewIds.emailConfig) {
				if (selectedItem instanceof ConfigSet) {
					ConfigSet configSet = (ConfigSet) selectedItem;
					configHelper.emailCsvList(configSet);
				} else {
					ConfigSpec spec = (ConfigSpec) selectedItem;
					configHelper.emailCsv(spec);
				}
			} else if (item.getItemId() == ViewIds.deleteConfig) {
				ConfigSpec spec = (ConfigSpec) selectedItem;
				configHelper.confirmDelete(spec);
			} else if (item.getItemId() == ViewIds.createExternalConfig) {
				ConfigSpec spec = (ConfigSpec) selectedItem;
				configHelper.createExternalConfig(spec);
			} else if (item.getItemId() == ViewIds.deleteExternalConfig) {
				ConfigSpec spec = (ConfigSpec) selectedItem;
				configHelper.deleteExternalConfig(spec);
			} else {
				hit = super.onContextItemSelected(item);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return hit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showContentView();
		showResultBar(null, 0);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String screenKey = intent.getStringExtra("adlScreen");
		String quotemode = intent.getStringExtra("quotemode");

		// When this activity was opened by a search, the values carried in the search app data
		// replace the plain extras.
		Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {
			title = appData.getString("title");
			screenKey = appData.getString("adlScreen");
			quotemode = appData.getString("quotemode");
		}
		screen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
		configHelper = new ConfigActionHandler(this, screen);
		// Scope starts at 1, and restoreState runs afterwards, so whatever state it restores takes
		// precedence.
		configHelper.setScope(1);

		if (savedInstanceState != null) {
			configHelper.restoreState(savedInstanceState);
		}

		// Quote mode is on when the title starts with "quote" in any case, e.g. "Quotes", or when
		// the "quotemode" extra is "1".
		quoteMode = 1;
		if (title != null) {
			setTitle(title);
			if (title.toLowerCase().startsWith("quote")) {
				quoteMode = 2;
			}
		}
		if (quotemode != null && quotemode.equals("1")) {
			quoteMode = 2;
		}

		listAdapter = new ConfigListAdapter(this, this);
		setListAdapter(listAdapter);
		// handleIntent runs only after listAdapter exists, because filterList uses it.
		handleIntent(intent);

		ListView listView = getListView();

		registerForContextMenu(getListView());
		listView.setOnItemClickListener(new ConfigItemClickListener(this));

		Button button = (Button) findViewById(ViewIds.resetSearchButton);
		button.setOnClickListener(new ResetSearchClickListener(this));

		button = (Button) findViewById(ViewIds.addButton);
		button.setOnClickListener(new NewConfigClickListener(this));

		AppContext app = AppContext.getInstance();
		// When the app context needs a reload, RefreshConfigAction runs as a task. Otherwise
		// content is shown directly from what is already loaded.
		if (app.needsReload()) {
			runTask(new RefreshConfigAction(), "Loading");
		} else {
			refreshContent();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.list_item_build_config, menu);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row id is used as the adapter position, the same way onContextItemSelected looks up
		// the row.
		Object listItem = listAdapter.getItem((int) info.id);
		boolean isConfigSet = (listItem instanceof ConfigSet);

		if (isConfigSet) {
			menu.setHeaderTitle(((ConfigSet) listItem).getName());
		} else {
			menu.setHeaderTitle(((ConfigSpec) listItem).getName());
		}

		MenuItem quoteItem = menu.findItem(ViewIds.quoteConfig);
		MenuItem addItem = menu.findItem(ViewIds.addConfig);
		MenuItem editItem = menu.findItem(ViewIds.editConfig);
		MenuItem shareItem = menu.findItem(ViewIds.shareConfig);
		MenuItem emailItem = menu.findItem(ViewIds.emailConfig);
		MenuItem delItem = menu.findItem(ViewIds.deleteConfig);
		MenuItem createExternalItem = menu.findItem(ViewIds.createExternalConfig);
		MenuItem deleteExternalItem = menu.findItem(ViewIds.deleteExternalConfig);
		// Menu titles come from the current spec's properties, falling back to fixed defaults.
		quoteItem.setTitle(AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_QUOTE", "Quote"));
		addItem.setTitle(AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_ADD", "Add"));
		editItem.setTitle(AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_LOAD", "Load"));
		shareItem.setTitle(AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_PUBLISH", "Publish"));
		emailItem.setTitle(AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_COLLABORATE", "Collaborate"));
		delItem.setTitle(AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_DELETE", "Delete"));
		createExternalItem.setTitle(configHelper.getCreateExternalLabel());
		deleteExternalItem.setTitle(configHelper.getDeleteExternalLabel());

		// In quote mode only Quote can appear, and only if the handler enables quoting.
		if (quoteMode == 2) {
			quoteItem.setVisible(configHelper.isQuoteEnabled());
			addItem.setVisible(false);
			editItem.setVisible(false);
			shareItem.setVisible(false);
			emailItem.setVisible(false);
			delItem.setVisible(false);
			createExternalItem.setVisible(false);
			deleteExternalItem.setVisible(false);
		} else {
			// Add is offered only on set rows. Load, Publish, Delete and the external actions are
			// offered only on spec rows. Quote and Collaborate depend only on the handler.
			quoteItem.setVisible(configHelper.isQuoteEnabled());
			addItem.setVisible(isConfigSet && configHelper.canCreate());
			editItem.setVisible(!isConfigSet && configHelper.isAlwaysAvailable());
			shareItem.setVisible(!isConfigSet && configHelper.canShare());
			emailItem.setVisible(configHelper.isCollaborationAvailable());
			delItem.setVisible(!isConfigSet && configHelper.isTopScopeOrAdmin());

			createExternalItem.setVisible(!isConfigSet && configHelper.canCreateExternal());
			deleteExternalItem.setVisible(!isConfigSet && configHelper.canDeleteExternal((ConfigSpec) listItem));
		}
	}

	@Override
	protected Dialog onCreateDialog(int idx) {
		// The handler builds dialogs for the ids it knows. A null result falls back to the default
		// handling.
		Dialog dialog = configHelper.createDialog(idx);
		if (dialog == null) {
			dialog = super.onCreateDialog(idx);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.build_config_list, menu);

		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A printing key opens search prefilled with that character, e.g. typing "a" starts a
		// search for "a".
		if (event.isPrintingKey()) {
			return startSearchWith("" + (char) event.getUnicodeChar());
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new search intent rather than the original launch
		// intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itm) {
		boolean hit = true;
		if (itm.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
		} else {
			hit = super.onOptionsItemSelected(itm);
		}

		return hit;

	}

	@Override
	protected void onPrepareDialog(int idx, Dialog dialog) {
		super.onPrepareDialog(idx, dialog);
		configHelper.prepareDialog(idx, dialog);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is reloaded when the user comes back to this activity, so changes made
		// elsewhere show up.
		reloadList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The handler's state is saved here and restored in onCreate when savedInstanceState is
		// present.
		configHelper.saveState(outState);
	}

	@Override
	public boolean onSearchRequested() {
		// A null initial query opens an empty search box, while still passing title, screen and
		// quote mode as app data.
		return startSearchWith(null);

	}
}
