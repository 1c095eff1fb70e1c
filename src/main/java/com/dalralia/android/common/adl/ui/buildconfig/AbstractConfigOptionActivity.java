/*
 * Shows configuration options parsed from an XML string as a searchable list, and lets the user
 * pick them either one at a time or with quantities up to a limit. onCreate takes the title, XML
 * and editable flag from the launching intent. A search app-data bundle overrides those, and saved
 * state overrides both. It then builds the adapter and loads the config, either directly or
 * through a background ConfigLoadTask that later calls setConfig. Taps go to selectItem, which
 * either toggles the option or opens the option dialog. The dialog's buttons call back into
 * applyQuantity, deselectOption and the weblink methods, all keyed by selectedItemId. Subclasses
 * supply the options, react through refreshList and onItemChanged, and must set maxItems and
 * button-bar visibility before setConfig reads them.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class AbstractConfigOptionActivity extends BaseListActivity {
	/**
	 * Id passed to showDialog for the per-option dialog. onCreateDialog builds that dialog and
	 * onPrepareDialog refills it for the current selectedItemId before each show.
	 */
	private static final int DIALOG_RECORD_OPTIONS = 1;

	/**
	 * Parsed configuration. It is null until loading finishes, and launchSearch refuses to start a
	 * search while it is null.
	 */
	protected BuildConfig config;
	/**
	 * When false, selectItem ignores taps. It defaults to true unless the intent or the search
	 * bundle says otherwise.
	 */
	protected boolean editable;
	/**
	 * Upper bound on the total selected quantity. Above 1 it turns on the quantity column and
	 * sends taps through the option dialog; otherwise taps toggle options directly.
	 */
	protected int maxItems;
	/**
	 * Chooses the selection mode. False is pick-one mode, where a new pick clears earlier ones and
	 * onItemChanged is called at once. True lets several options accumulate, with applyQuantity
	 * capping their sum at maxItems.
	 */
	protected boolean buttonBarVisible;

	/**
	 * Id of the option the dialog is editing. It is kept across recreation by onSaveInstanceState
	 * so the dialog callbacks can find the option again through adapter.findOption.
	 */
	private String selectedItemId;
	/**
	 * Created in onCreate before handleIntent runs, because filterBySearch and every selection
	 * helper use it.
	 */
	ConfigOptionAdapter adapter;

	protected void setMaxItems(int maxItems) { this.maxItems = maxItems; }

	/**
	 * Pushes a loaded config into the adapter. The quantity column appears only when maxItems is
	 * above 1, and the options come from the subclass's getItems. The button bar follows
	 * buttonBarVisible, replacing the editable-based visibility set in onCreate.
	 */
	protected void setConfig(BuildConfig config) {
		this.config = config;
		adapter.setShowQuantity(maxItems > 1);
		adapter.setOptions(getItems());
		findViewById(ViewIds.buttonBar).setVisibility(buttonBarVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Swaps the content area for the error panel and shows the message. showContent reverses the
	 * swap but does not clear the message text.
	 */
	protected void showError(String msg) {
		View content = findViewById(ViewIds.content);
		content.setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView message = (TextView)findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		message.setText(msg);
	}

	protected void setButtonBarVisible(boolean visible) {
		this.buttonBarVisible = visible;
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.build_config_option_list;
	}

	protected abstract ConfigOption[] getItems();
	protected abstract void refreshList();
	protected abstract void onItemChanged();

	protected List<Item> getAdapterItems() {
		return adapter.getSelectedItems();
	}

	protected void showContent() {
		View content = findViewById(ViewIds.content);
		content.setVisibility(View.VISIBLE);
		View error = findViewById(ViewIds.error);
		error.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the search result bar from the start; handleIntent then shows it again only if a
		// query is present.
		showSearchResultBar(null, 0);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String configXml = intent.getStringExtra("configXml");
		editable = intent.getBooleanExtra("editable", true);
		// A search started by launchSearch comes back with the config in the SearchManager
		// app-data bundle, so its title and XML replace the plain extras outright, even with null.
		// editable keeps the extra's value when the bundle lacks that key.
		Bundle b = intent.getBundleExtra(SearchManager.APP_DATA);
		if(b != null) {
			title = b.getString("title");
			configXml = b.getString("configXml");
			editable = b.getBoolean("editable", editable);
		}

		// Saved state takes precedence over the intent. The XML written by onSaveInstanceState
		// replaces the launch XML when present, so a recreated screen starts from the saved
		// config.
		if(savedInstanceState != null) {
			String savedXml = savedInstanceState.getString("configXml");
			if(savedXml != null) {
				configXml = savedXml;
			}
			selectedItemId = savedInstanceState.getString("selectedItemId");
		}

		if(title != null) {
			setTitle(title);
		}
		adapter = new ConfigOptionAdapter(this);
		setListAdapter(adapter);

		// Applies the query only for a search action. For any other action the filter is set with
		// null.
		handleIntent(intent);
		ListView listView = getListView();

		registerForContextMenu(getListView());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ConfigOption option = (ConfigOption)adapter.getItem(position);
				selectItem(option);
			}
		});

		// The reset button clears the filter through filterBySearch(null).
		Button button = (Button)findViewById(ViewIds.resetSearchButton);
		button.setOnClickListener(new ResetButtonListener());

		try {
			// This first visibility follows editable; setConfig later sets it again from
			// buttonBarVisible.
			findViewById(ViewIds.buttonBar).setVisibility(editable ? View.VISIBLE : View.GONE);
			button = (Button)findViewById(ViewIds.saveButton);
			button.setOnClickListener(new SaveClickListener(this));

			// If this call with false returns null, the same XML is loaded again with true on a
			// ConfigLoadTask. That task calls setConfig on success or showError on failure.
			this.config = BuildConfig.load(configXml, false);
			if(this.config == null) {
				ConfigLoadTask loadTask = new ConfigLoadTask(configXml);
				runTask(loadTask, "Loading");
			}
			else {
				setConfig(this.config);
			}
		}
		catch(Exception e) {
			// Any exception from the setup above replaces the list with the error panel instead of
			// escaping onCreate.
			showError(ErrorMessages.messageFor(e));
		}
	}
				

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_RECORD_OPTIONS:
			dialog = createOptionDialog();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(ListLayoutResourceIds.build_config_options_list, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Typing a printable key opens search prefilled with that one character; for example,
		// pressing d gives the query "d". While config is still null, launchSearch returns false
		// and the key is reported unhandled without calling super.
		if(event.isPrintingKey()) {
			String query = "" + ((char)event.getUnicodeChar());
			return launchSearch(query);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent makes later getIntent calls see this search. Only the filter
		// changes; the config is not reloaded.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if(item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case DIALOG_RECORD_OPTIONS:
			populateDialog(dialog);
			break;

		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the config as XML so onCreate can rebuild from it instead of from the launch
		// extras.
		super.onSaveInstanceState(outState);

		if(this.config != null) {
			outState.putString("configXml", this.config.toXml());
		}

		if(this.selectedItemId != null) {
			outState.putString("selectedItemId", this.selectedItemId);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return launchSearch(null);
	}

	/**
	 * Clears the option the dialog was opened for, then redraws the list and calls refreshList.
	 * Unlike applyQuantity, removing an option never calls onItemChanged.
	 */
	void deselectOption(DialogInterface dialog) {
		ConfigOption option = adapter.findOption(selectedItemId);
		option.setSelected(false);
		adapter.notifyDataSetChanged();
		refreshList();
	}

    /**
     * Passing null, as handleIntent does for non-search intents and the reset button does, hides
     * the result bar. Otherwise the bar shows how many options the adapter holds after filtering.
     */
    void filterBySearch(String query) {
    	adapter.setFilter(query);
    	showSearchResultBar(query, adapter.getCount());
    }

    private void handleIntent(Intent intent) {
    	String query = null;
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		}
    	filterBySearch(query);
    }


    /**
     * Opens the item's weblink2 property through the application router, labelled with the item
     * name. populateDialog hides this button when the property is null.
     */
    void openWeblink2(Dialog dialog) {
		ConfigOption option = adapter.findOption(selectedItemId);
		AdlApplication app = AdlApplication.getInstance();
		app.getActivityRouter().openUrl(this, option.getItem().getProperty("weblink2"), option.getItem().getName());
    }

	/**
	 * Applies the dialog's quantity to the option being edited. Empty or non-numeric text counts
	 * as 1, and zero or a negative number deselects the option. A positive value must fit the
	 * current mode's limit; if it does not, a toast appears and nothing changes.
	 */
	final void applyQuantity(Dialog dialog) {
		ConfigOption option = adapter.findOption(selectedItemId);
    	
    	EditText quantityField = (EditText)dialog.findViewById(ViewIds.quantity);
    	int quantity = 1;
    	try {
    		quantity = Integer.parseInt(quantityField.getText().toString().trim());
    	}
		catch(NumberFormatException e) {
    	}
   
    	if(quantity > 0) {
			if(!buttonBarVisible) {
				// We're in pick-one mode so limit quantity to maxItems and clear existing selection
				if(quantity > maxItems) {
					Toast.makeText(this, "Quantity cannot be more than " + maxItems + ".", Toast.LENGTH_LONG).show();
					return;
				}
				adapter.clearSelection();
			}
			else {
				// In multi-pick mode the limit is whatever the other options leave unused. For
				// example, maxItems 10 with 7 taken elsewhere leaves 3, so entering 4 is rejected.
				// The clamp keeps the message from showing a negative number when other options
				// already exceed the limit.
				int remaining = maxItems - ConfigOptionAdapter.sumQuantitiesExcept(adapter, option);
				if(remaining < 0) {
					remaining = 0;
				}
				if(quantity > remaining) {
					Toast.makeText(this, "Quantity cannot be more than " + remaining + ".", Toast.LENGTH_LONG).show();
					return;
				}
			}
    		option.setSelected(true);
			option.setQuantity(quantity);
			
    	}
    	else {
    		option.setSelected(false);
    	}
    	// Every path that gets this far, including deselection, redraws the list and lets the
    	// subclass refresh.
    	adapter.notifyDataSetChanged();
    	refreshList();
		if(!buttonBarVisible && option.isSelected()) {
			// If we're in pick one mode then when done picking, we should
			// consider the choice to be "done".
			onItemChanged();
		}
    }


	/**
	 * Read-only lists ignore taps. With maxItems above 1, a tap only opens the quantity dialog.
	 * Without a quantity limit, the tap toggles the option directly and in pick-one mode completes
	 * the choice.
	 */
	private void selectItem(ConfigOption option) {
		if(!editable) return;

		if(maxItems > 1) {
			// Once the total reaches the limit, new options are refused, but options already
			// selected can still be opened and edited. For example, with maxItems 3 and a total of
			// 3, tapping an unselected option shows the ERROR_MAX_ITEMS text from the spec, or the
			// default message.
			if(adapter.totalQuantity() >= maxItems && !option.isSelected()) {
				// We've already reached the upper limit.
				Toast.makeText(this,
							   config.getSpec().getPropOrDefault(
									   "ERROR_MAX_ITEMS",
									   "You have already added maximum number of items allowed.  Please delete one or more items and try again."),
							   Toast.LENGTH_LONG).show();
				return;
			}

			this.selectedItemId = option.getId();
			showDialog(DIALOG_RECORD_OPTIONS);
			return;
		}

		// If single pick only let user unselect for single item
		// if there's no footer.
		if(!buttonBarVisible) {
			adapter.clearSelection();
		}
		option.toggleSelected();
		adapter.notifyDataSetChanged();
		refreshList();
		// If we're in pick one mode then immediately consider the
		// choice to be made.
		if(!buttonBarVisible) {
			onItemChanged();
		}
	}


	private void showSearchResultBar(String query, int count) {
		View resultBar = findViewById(ViewIds.searchResultBar);
		TextView resultText = (TextView)findViewById(ViewIds.searchResultText);
		// Whitespace-only queries count as no query. For example, a count of 5 with the query disk
		// shows 5 results for "disk".
		if(query != null && query.trim().length() > 0) {
			resultText.setText(count + " results for \"" + query + "\"");
			resultBar.setVisibility(View.VISIBLE);
		}
		else {
			resultBar.setVisibility(View.GONE);
			resultText.setText("");
		}
	}

	private boolean launchSearch(String query) {
		// Returns false while the config is still loading, so no search can start without XML to
		// carry.
		if(config == null) return false;
		// The app-data bundle carries the keys that onCreate's bundle branch reads back, so the
		// search result can rebuild the same screen without going through the launch extras.
		Bundle appData = new Bundle();
		appData.putString("title", getTitle().toString());
		appData.putString("configXml", config.toXml());
		appData.putBoolean("editable", editable);
		startSearch(query, false, appData, false);
		return true;
	}

	/**
	 * Built once by onCreateDialog, and needs config to be loaded because the weblink button
	 * labels come from spec properties with defaults. Each listener calls back into this activity;
	 * the per-option content is filled in later by populateDialog.
	 */
	private Dialog createOptionDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(LayoutResourceIds.build_config_option_dialog);
		dialog.setTitle("Update Item");

		Button button = (Button)dialog.findViewById(ViewIds.weblinkButton);
		button.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
		button.setOnClickListener(new DialogWeblinkListener(this, dialog));
	
		button = (Button)dialog.findViewById(ViewIds.weblink2Button);
		button.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
		button.setOnClickListener(new DialogWeblink2Listener(this, dialog));

		button = (Button)dialog.findViewById(ViewIds.updateButton);
		button.setOnClickListener(new DialogUpdateListener(this, dialog));

		button = (Button)dialog.findViewById(ViewIds.removeButton);
		button.setOnClickListener(new DialogRemoveListener(this, dialog));

		button = (Button)dialog.findViewById(ViewIds.cancelButton);
		button.setOnClickListener(new DialogCancelListener(this, dialog));

		return dialog;
	}

	/**
	 * Opens the item's weblink property through the application router, labelled with the item
	 * name. populateDialog hides this button when the property is null.
	 */
	void openWeblink(Dialog dialog) {
		ConfigOption option = adapter.findOption(selectedItemId);
		AdlApplication app = AdlApplication.getInstance();
		app.getActivityRouter().openUrl(this, option.getItem().getProperty("weblink"), option.getItem().getName());
	}

	/**
	 * Fills the dialog for selectedItemId. The quantity row shows only when maxItems is above 1,
	 * and the field holds the current quantity, or 1 when it is 0. The weblink buttons show only
	 * when their property is set. The main button reads Update for a selected option and Add
	 * otherwise, and Remove shows only for a selected option.
	 */
	private void populateDialog(Dialog dialog) {
		ConfigOption option = adapter.findOption(selectedItemId);
		dialog.setTitle(option.getLabel());

		dialog.findViewById(ViewIds.quantityRow).setVisibility(maxItems > 1? View.VISIBLE : View.GONE);

		EditText quantityField = (EditText)dialog.findViewById(ViewIds.quantity);
		int quantity = option.getQuantity();
		quantityField.setText(quantity > 0? quantity + "" : "1");

		Button button = (Button)dialog.findViewById(ViewIds.weblinkButton);
		button.setVisibility(option.getItem().getProperty("weblink") != null? View.VISIBLE : View.GONE);

		button = (Button)dialog.findViewById(ViewIds.weblink2Button);
		button.setVisibility(option.getItem().getProperty("weblink2") != null? View.VISIBLE : View.GONE);

		button = (Button)dialog.findViewById(ViewIds.updateButton);
		button.setText(option.isSelected()? "Update" : "Add");

		button = (Button)dialog.findViewById(ViewIds.removeButton);
		button.setVisibility(option.isSelected()? View.VISIBLE : View.GONE);
	}

    /**
     * Ends the activity with RESULT_OK.
     */
    class OkButtonListener implements View.OnClickListener {
		public void onClick(View view) {
			setResult(RESULT_OK);
			finish();
		}
	}
    class DialogWeblinkListener implements View.OnClickListener {
    	Dialog dialog;
		DialogWeblinkListener(Activity activity, Dialog dialog) { this.dialog = dialog; }
		public void onClick(View view) { openWeblink(dialog); }
	}
    class DialogWeblink2Listener implements View.OnClickListener {
    	Dialog dialog;
    	DialogWeblink2Listener(Activity activity, Dialog dialog) { this.dialog = dialog; }
    	public void onClick(View view) { openWeblink2(dialog); }
    }
    /**
     * The dialog is dismissed even when applyQuantity rejects the value and returns early after
     * its toast.
     */
    class DialogUpdateListener implements View.OnClickListener {
    	Dialog dialog;
		DialogUpdateListener(Activity activity, Dialog dialog) { this.dialog = dialog; }
		public void onClick(View view) { applyQuantity(dialog); dialog.dismiss(); }
	}
    class DialogRemoveListener implements View.OnClickListener {
    	Dialog dialog;
		DialogRemoveListener(Activity activity, Dialog dialog) { this.dialog = dialog; }
		public void onClick(View view) { deselectOption(dialog); dialog.dismiss(); }
	}
    /**
     * Uses cancel rather than dismiss, so a cancel listener set on the dialog would also run.
     */
    private static class DialogCancelListener implements View.OnClickListener {
    	Dialog dialog;
    	DialogCancelListener(Activity activity, Dialog dialog) { this.dialog = dialog; }
    	public void onClick(View view) { dialog.cancel(); }
    }

    /**
     * Static, so the task holds no implicit activity reference; it is handed the activity in
     * onComplete and casts it.
     */
    static class ConfigLoadTask extends BackgroundTask {
    	private String configXml;
    	private BuildConfig config;
    	public ConfigLoadTask(String configXml) {
    		this.configXml = configXml;
    	}
    	@Override
    	public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException {
    		config = BuildConfig.load(configXml, true);
    	}
    	@Override
    	public void onComplete(Activity activity) {
    		AbstractConfigOptionActivity a = (AbstractConfigOptionActivity)activity;
    		// On success the error panel is hidden before setConfig fills the list; on failure the
    		// list is replaced by the error message.
    		if(getError() == null) {
    			a.showContent();
    			a.setConfig(config);
    		}
    		else {
    			a.showError(ErrorMessages.messageFor(getError()));
    		}
    	}
    }
    class ResetButtonListener implements View.OnClickListener {
    	public void onClick(View view) {
    		filterBySearch(null);
    	}
    }

}
