/*
 * Edits one build configuration loaded from intent XML, showing it either graphically or as text,
 * and lets the user add options, pick power modules, save under a name, and share, collaborate on
 * or delete it through a ConfigActionHandler. onCreate loads the config directly or through a load
 * task, and onConfigLoaded then builds the editor view, buttons and menu. Saving runs requestSave,
 * then save dialog 1, then onSaveClicked, then either overwrite dialog 2 or saveConfig's task,
 * with onSaveSuccess finishing the activity. Results from child activities replace the config from
 * returned XML, and needsPowerUpdate blocks saving after option changes until a power item is
 * picked.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.util.List;

/**
 * Activity for editing a configuration.
 */
public class EditConfigActivity extends BaseActivity {
	private static final String TAG = LogUtil.tagFor(EditConfigActivity.class);
	
	/** Describes the title to use.  If none is provided, then the 
	 * name of the configuration is used. */
	private String title;

	/** Describes the ADL screen. */
	private Screen screen;
	
	/** Used to save the config in a dialog asynchronous task */
	private String configName;
	/** Used if there are two lists */
	private String configSetName;
	
	/** Set when the config should be quoted after it has been saved */
	private boolean publishOnSave;
	
	/** Container for all UI controls */
	private ConfigOperations editorView;
	
	/** Our handler for sharing, deleting, quoting, etc. */
	private ConfigActionHandler controller;
	
	/** Determines whether we are viewing the config graphically (1) or as text (2).*/
	private int viewMode;
	
	/** Determines whether we need a power refresh */
	private boolean needsPowerUpdate;
	
	/**
	 * Kept so that onConfigLoaded can re-run onPrepareOptionsMenu when the config arrives after
	 * the menu was already created.
	 */
	private Menu menu;
	
	/**
	 * Guards onPrepareOptionsMenu, whose items read config and must not be set up before a config
	 * exists.
	 */
	private boolean configLoaded;
	
	/**
	 * Null until loading succeeds, which is why onSaveInstanceState checks it before writing XML.
	 */
	private BuildConfig config;
	
	/**
	 * Runs from onPrepareDialog for id 1 each time the save dialog is shown, so the reused dialog
	 * is refilled with the current name and config set and the previous validation message is
	 * hidden.
	 */
	private void fillSaveDialog(Dialog dialog) {
		((EditText)dialog.findViewById(ViewIds.name)).setText(configName);
		((EditText)dialog.findViewById(ViewIds.configSetName)).setText(configSetName);
		((TextView)dialog.findViewById(ViewIds.message)).setVisibility(View.GONE);    

		Button saveButton = (Button)dialog.findViewById(ViewIds.saveButton);
		saveButton.setText(
				config.getSpec().getPropOrDefault("SAVE_BUTTON", "Save")); 
		Button addToQuoteButton = (Button)dialog.findViewById(ViewIds.saveAndQuoteButton);
		addToQuoteButton.setText(
				config.getSpec().getPropOrDefault("SAVE_AND_QUOTE_BUTTON", "Save & Quote")); 
		// canQuote is re-evaluated on every showing, so the Save & Quote button follows the
		// current settings and screen visibility.
		addToQuoteButton.setVisibility((canQuote()) ? View.VISIBLE : View.GONE);
		
		Button cancelButton = (Button)dialog.findViewById(ViewIds.cancelButton);
		cancelButton.setText(
				config.getSpec().getPropOrDefault("CANCEL_BUTTON", "Cancel")); 
	}
	
	/**
	 * The license check comes first, and if it fails this method does nothing. The name, config
	 * set and quote flag are stored in fields because saveConfig, the overwrite dialog's buttons
	 * and onSaveSuccess read them after this returns.
	 */
	final void onSaveClicked(Dialog dialog, final View view, boolean saveAndQuote) {
		if (AdlApplication.getInstance().checkLicenseFeature(this, screen)) {
			EditText nameEdit = (EditText)dialog.findViewById(ViewIds.name);
			configName = nameEdit.getText().toString().trim();
			configSetName = ((EditText)dialog.findViewById(ViewIds.configSetName)).getText().toString().trim();
			publishOnSave = saveAndQuote;
	
			boolean err = false;

			// The name is trimmed, so an input of only spaces counts as empty. The dialog stays
			// open with the message shown.
			if (configName.length() == 0) {
				nameEdit.requestFocus();
				TextView nameMessage = ((TextView)dialog.findViewById(ViewIds.message));
				nameMessage.setText("You must provide a name");
				nameMessage.setVisibility(View.VISIBLE);
				err = true;
			}
			else if (configName.indexOf('%') >= 0) {
				nameEdit.requestFocus();
				TextView nameMessage = ((TextView)dialog.findViewById(ViewIds.message));
				nameMessage.setText("You cannot have % character in the name.");
				nameMessage.setVisibility(View.VISIBLE);
				err = true;
			}
			else {
				// Check to see if a config with that name already exists.
				boolean exists = configExists(configName);
				// Saving is handed to overwrite dialog 2, and err is set so that saveConfig is not
				// also called below.
				if (exists) {
					dialog.dismiss();
					// Ask before overwriting
					showDialog(2);
					err = true;
				}
			}
			if (!err) {
				dialog.dismiss();
				saveConfig();
			}
		}
	}

	/**
	 * The lookup key is "Spec-" plus the name, so "Rack A" checks the user-data property
	 * "Spec-Rack A". Any non-null value counts as existing.
	 */
	private boolean configExists(String name) {
		String configId = "Spec-" + name;
		Object existing = AdlApplication.getInstance().getUserData().getProperty(configId);
		return existing != null;
	}
	
	/**
	 * createOverwriteDialog builds its text once from the config's stored name. This replaces it
	 * before each showing with the name just typed.
	 */
	private void setOverwriteMessage(Dialog dialog) {
		((AlertDialog)dialog).setMessage("There is already a config named " + configName + ".  Overwrite it?");
	}
	

	/**
	 * Swaps the content panel for the error panel. showContent reverses this.
	 */
	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorPanel = findViewById(ViewIds.error);
		TextView messageTextView = (TextView)findViewById(ViewIds.error_message);
		errorPanel.setVisibility(View.VISIBLE);
		messageTextView.setText(message);
	}

	/**
	 * Must run after rebuildEditor, because the power button's visibility asks editorView whether
	 * it has power. Options are shown only when the parent spec has an optional item.
	 */
	private void setupButtons() {
		// Options
		Button options = (Button)findViewById(ViewIds.optionsButton);
		options.setText(config.getSpec().getPropOrDefault("OPTIONS_BUTTON", "Add Options"));
		options.setVisibility(AddOptionsActivity.hasOptionalItem(config.getParentSpec()) ?
				View.VISIBLE : View.GONE);
		options.setOnClickListener(new EditConfigOptionsClickListener(this)); 

		// Determine powers
		Button power = (Button)findViewById(ViewIds.powerButton);
		power.setText(config.getSpec().getPropOrDefault("POWER_BUTTON", "Add Power")); 
		power.setVisibility(editorView.hasPower() ?
				View.VISIBLE : View.GONE);
		power.setOnClickListener(new EditConfigPowerClickListener(this));
		
		// Save
		Button save = (Button)findViewById(ViewIds.saveButton);
		save.setText(
				config.getSpec().getPropOrDefault("SAVE_BUTTON", "Save")); 
		save.setOnClickListener(new EditConfigSaveClickListener(this));
		
	}
		
	/**
	 * Flips 1 to 2 and 2 to 1, then rebuilds, because isGraphicalEligible reads viewMode.
	 */
	private void toggleViewMode() {
		viewMode = (viewMode == 1) ?
				2 :
					1;
		rebuildEditor();
	}
	
	/**
	 * Created once per dialog id by onCreateDialog. Each button listener holds this activity and
	 * the dialog.
	 */
	private Dialog createSaveDialog() {
		// Show dialog
		Dialog dialog = new Dialog(this);
		dialog.setContentView(LayoutResourceIds.build_config_save_dialog);
		dialog.setTitle("Save your config");
		((Button)dialog.findViewById(ViewIds.saveButton)).setOnClickListener(new EditConfigDialogSaveListener(this, dialog));
		((Button)dialog.findViewById(ViewIds.saveAndQuoteButton)).setOnClickListener(new EditConfigDialogSaveAndQuoteListener(this, dialog));
		((Button)dialog.findViewById(ViewIds.cancelButton)).setOnClickListener(new DialogCancelClickListener(this, dialog));
		return dialog;
	}

	/**
	 * Determines if the user is allowed to quote
	 * @return <code>false</code> if not.
	 */
	private boolean canQuote() {
		// The global setting "enablequote" equal to "1" allows quoting without the screen scan.
		boolean canQuote = false;
		
		// Screens are only checked when the global setting is not enabled
		String enableQuote = AdlApplication.getInstance().getConfigProvider().getProperty("enablequote");
		canQuote = enableQuote != null && enableQuote.equals("1");
		if (!canQuote) {
			// Any screen that allows quoting
			for (Screen screen : AdlApplication.getInstance().getConfigProvider().getScreens()) {
				// The loop variable shadows the screen field. A screen with quotemode "1" counts
				// only if the user data says it is visible to that screen's ACL, and the first
				// such screen ends the search.
				String quoteMode = screen.getParam("quotemode");
				if (quoteMode != null && 
					quoteMode.equals("1")) {
					// Has a page that can quote.
					if ( AdlApplication.getInstance().getUserData().isVisibleTo(screen.getAcl())){
						canQuote = true;
						break;
					}
				}
			}		
		}
		
		return canQuote;
	}
	
	/**
	 * The message text here is replaced by setOverwriteMessage before each showing. "Yes" goes to
	 * DismissAndSaveClickListener and "No" goes to RetryDialogClickListener.
	 */
	private Dialog createOverwriteDialog() {
		// Ask before overwriting
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		     alertDialog.setMessage("There is already a " + config.getSpec().getPropOrDefault("CONFIG", "configuration") + 
		    		 " named " + config.getConfiguration().getName() + ".  Overwrite it?");
		     alertDialog.setPositiveButton("Yes", new DismissAndSaveClickListener(this))
		     .setNegativeButton("No", new RetryDialogClickListener(this));
		     
		return alertDialog.create();
	}
	
	/**
	 * Relies on configName and configSetName having been set by onSaveClicked. The in-memory
	 * configuration is renamed before the save task runs.
	 */
	final void saveConfig() {
		// The name and configset property are written before toXml so the saved XML carries them.
		config.getConfiguration().setName(configName);
		config.getConfiguration().putProp("configset", configSetName);
		// Save
		runTask(new EditConfigSaveTask(configName, config.toXml()), "Saving");
	}
	
	/**
	 * finish() only schedules the activity's end, so the controller can still open the quote
	 * afterwards when Save & Quote was chosen.
	 */
	final void onSaveSuccess() {
		// Notification
		Toast.makeText(this, 
				config.getSpec().getPropOrDefault("SUCCESS_SAVE_CONFIG", "Your current configuration has been successfully saved!"), 
				Toast.LENGTH_SHORT).show();
		
		// Done
		setResult(RESULT_OK);
		finish();
		
		// quote
		if (publishOnSave) {
			controller.openQuote(config.getConfiguration());
		}
	}
	
	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	
	/**
	 * The steps run in a fixed order. configLoaded is set before the menu refresh so the items get
	 * filled, and rebuildEditor precedes setupButtons because setupButtons reads editorView. The
	 * title defaults to the config name only when the intent gave none and the name is non-empty.
	 * A config set from the intent or saved state wins over the config's own "configset" property.
	 */
	protected void onConfigLoaded(BuildConfig config) {
		// Load
		this.config = config;

		configLoaded = true;
		
		// Default title
		if (title == null && 
			this.config.getConfiguration().getName() != null &&
			!this.config.getConfiguration().getName().equals("")) {
			setTitle(this.config.getConfiguration().getName());
		}
		
		// Default configset
		if (configSetName == null) {
			configSetName = this.config.getConfiguration().getProp("configset");
		}
		
		// Menus
		if (menu != null) {
			onPrepareOptionsMenu(menu);
		}

		// Add to UI
		rebuildEditor();
		
		// Buttons
		setupButtons();
		
		editorView.onConfigReady();
	}
	
	/**
	 * Determines if item is eligible to be viewed graphically
	 * @return <code>true</code> if so, <code>false</code> if not.
	 */
	public boolean hasIphoneImage(Item specItem) {
		// A null item gives false. Only the presence of the "iphoneimage" property matters, not
		// its value.
		return specItem != null &&
				specItem.getProperty("iphoneimage") != null;
	}

	/**
	 * Requires graphical mode as well as an image, so in text mode (2) an item with an image still
	 * gets the text view.
	 */
	public boolean isGraphicalEligible(Item specItem) {
		return 
			(viewMode == 1) &&
			hasIphoneImage(specItem);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.edit_config;
	}

	public ConfigActionHandler getController() {
		return controller;
	}
	
	/**
	 * Builds a fresh view from config on every call and replaces whatever the config container
	 * held. It is called at load time and on each view-mode toggle.
	 */
	protected void rebuildEditor() {
		if (isGraphicalEligible(config.getTopSpecItem())) {
			// Graphical
			editorView = new ChassisLayout(this, config);			
		}
		else {
			// Text-based
			editorView = new ChassisConfigView(this, config);
		}
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// The main view reference activity
		editorView.setHostActivity(this, 1);
		ViewGroup parent = (ViewGroup)findViewById(ViewIds.config);
		parent.removeAllViews();
		parent.addView((View)editorView, lp);
	}

	/**
	 * Shows the list of optional pieces
	 */
	protected void openAddOptions() {
		// The result comes back as request code 2, whose returned XML replaces the config in
		// onActivityResult.
		Intent intent = new Intent(this, AddOptionsActivity.class);
		intent.putExtra("configXml", config.toXml());
		startActivityForResult(intent, 2);
	}


	/**
	 * Shows the picker for the selection of a power item.
	 */
	protected void openPowerPicker() {
		// Does nothing unless the editor allows picking power. When the power items' preprompt is
		// "1", a filter screen flagged with powerItem is used, otherwise a plain list picker. Both
		// return through request code 3 with a "powerItemId" extra.
		if (editorView.canPickPower()) {
			List<Item> powerItems = PowerItemListPickerActivity.collectPowerItems(config);
			Intent addPower = null;
			if (new PrepromptSelection(powerItems).getPreprompt().equals("1")) {
				// Prompt user for the details
				addPower = new Intent(this, ItemFilterActivity.class);
				addPower.putExtra("title", "Select Power Module");
				addPower.putExtra("configXml", config.toXml());
				addPower.putExtra("powerItem", true);
			}
			else {
				addPower = new Intent(this, PowerItemListPickerActivity.class);
				addPower.putExtra("title", "Select Power Module");
				addPower.putExtra("configXml", config.toXml());
			}
			startActivityForResult(addPower, 3);			
		}
	}
	
	
	/**
	 * While power is stale, only a toast is shown and no dialog opens. Otherwise the save dialog
	 * is prefilled with the config's name.
	 */
	protected void requestSave() {
		if (editorView.canSave()) {
			if (needsPowerUpdate) {
					String powerLabel = config.getSpec().getPropOrDefault("POWER_BUTTON", "Add Power");
					Toast.makeText(this, 
							config.getSpec().getPropOrDefault("ERROR_MUST_UPDATE_POWER", 
							"Your configuration has changed since the last time you updated power.  " +
							"Please click on the \"" + powerLabel + "\" " +
									"button to update your power modules."),
										Toast.LENGTH_LONG).show();			
			}
			else {
	    		configName = config.getConfiguration().getName();
	    		// For example, a config still called "New" (or the spec's NEW_CONFIG text) gets an
	    		// empty name field, so the empty-name check forces the user to type one.
	    		if (configName.equals(config.getSpec().getPropOrDefault("NEW_CONFIG", "New"))) {
	    			configName = ""; 
	    		}
				// See if it can be saved.
				showDialog(1);
			}
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled child activity leaves the config untouched.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 1:
				case 2:
					// Codes 1 and 2 both return full config XML. Only code 1 marks power as stale,
					// and only when the editor has power, so results from openAddOptions (code 2)
					// never block saving.
					try {
						String xml = data.getStringExtra("configXml");
						try {
							// Set the configuration to the updated one
							config.replaceConfigurationFromXml(xml);
						}
						catch (Exception e) {
							LogUtil.debugWithCause(TAG, "Error parsing configuration", e);
							Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_SHORT).show();							
							// Breaking here leaves the switch with the old config and view kept,
							// after a toast instead of the error panel.
							break;
						} 
						
						// Update the contents of the view
						editorView.showConfiguration(config.getConfiguration());
						
						if (requestCode == 1) {
							if (editorView.hasPower()) {
								needsPowerUpdate = true;
							}
						}
					}
					catch (Exception e) {
						// Show the error
						showError(ErrorMessages.messageFor(e));
					}
					break;
					
				// The picked id is resolved in the parent spec and applied to the editor, which
				// clears the stale-power flag.
				case 3:
					try {
						String powerItemId = data.getStringExtra("powerItemId");

						// Apply the power
						Item powerItem = config.getParentSpec().getItem(powerItemId);
						editorView.setPowerItems(powerItem);
						
						// It has been updated
						needsPowerUpdate = false;
					}
					catch (Exception e) {
						// Show the error
						showError(ErrorMessages.messageFor(e));
					}
					break;
			}
		}
	}


	
	/**
	 * Reads the intent extras, preferring XML from saved state so edits survive recreation.
	 * needsPowerUpdate from the bundle falls back to the intent's value. A null from
	 * BuildConfig.load defers loading to an EditConfigLoadTask, and any exception shows the error
	 * panel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get the config
        Intent intent = getIntent();

        // Get the UI
        title = intent.getStringExtra("title");
        
        // Get the screen
        String adlScreen = intent.getStringExtra("adlScreen");
        screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);

        // Get the config xml
        String xml = intent.getStringExtra("configXml");

        // Scope defaults to 1 when the caller gives none and is handed to the controller.
        int scope = intent.getIntExtra("scope", 1);

        needsPowerUpdate = intent.getBooleanExtra("needsPowerUpdate", false);
        
        // Set the configset if we have one
        configSetName = intent.getStringExtra("configSetName");
        
        // Default is graphical
        viewMode = 1;
        
        // This handles the actions like share, delete, quote, etc.
        controller = new ConfigActionHandler(this, screen);
        controller.setScope(scope);

        if (savedInstanceState != null) {
        	// State 
        	String savedXml = savedInstanceState.getString("configXml");
        	if (savedXml != null) { 
        		xml = savedXml;
        	}
        	// Resurrect
            needsPowerUpdate = savedInstanceState.getBoolean("needsPowerUpdate", needsPowerUpdate);
            
            // Restore dialogs
            controller.restoreState(savedInstanceState);
        }
        
		if (title != null) {
			setTitle(title);
		}

		controller.onPause();

        // Load it up
        try {
			config = BuildConfig.load(xml, false); 

        	if (config != null) {
        		// Success
    			onConfigLoaded(config);
        	}
        	else {
    			// Data is not here
        		runTask(new EditConfigLoadTask(xml), "Loading");
        	}
        }
        catch (Exception e) {
        	showError(ErrorMessages.messageFor(e));
        }

	}

	/**
	 * The controller gets the first chance at every id. Only when it returns null are ids 1 (save)
	 * and 2 (overwrite) built here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Let the routine deal with it
		Dialog dialog = controller.createDialog(id);
		if (dialog == null) {
			switch (id) {
			case 1:
				dialog = createSaveDialog();
				break;
			case 2:
				dialog = createOverwriteDialog();
				break;

			default:
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.edit_config, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		controller.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == ViewIds.shareConfig) {
			controller.shareConfig(config.getConfiguration());
		}
		else if (item.getItemId() == ViewIds.emailConfig) {
			controller.emailShareLink(config.getConfiguration());
		}
		else if (item.getItemId() == ViewIds.deleteConfig) {
			controller.confirmDelete(config.getConfiguration());
		}
		else if (item.getItemId() == ViewIds.toggleViewMode) {
			toggleViewMode();
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	
	/**
	 * Android calls this before every showing of a managed dialog, so the per-showing text is set
	 * here rather than at creation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Let the controller deal with those
		controller.prepareDialog(id, dialog);
		
		switch (id) {
		case 1:
			fillSaveDialog(dialog);
			break;
		case 2:
			setOverwriteMessage(dialog);
			break;
		}
	}

	/**
	 * The menu reference is stored even before loading. Items are configured only once the config
	 * exists, and the toggle is shown only when the top spec item has an image, titled with the
	 * mode it switches to.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		this.menu = menu;
		
		if (configLoaded) {
			MenuItem shareItem = menu.findItem(ViewIds.shareConfig);
			shareItem.setVisible(controller.canShare()); 
			shareItem.setTitle(config.getSpec().getPropOrDefault("CONFIG_PUBLISH", "Publish"));
			
			MenuItem sendLinkItem = menu.findItem(ViewIds.emailConfig);
			sendLinkItem.setVisible(controller.isCollaborationAvailable());
			sendLinkItem.setTitle(config.getSpec().getPropOrDefault("CONFIG_COLLABORATE", "Collaborate"));
	
			MenuItem deleteItem = menu.findItem(ViewIds.deleteConfig);
			deleteItem.setVisible(controller.isTopScopeOrAdmin());
			deleteItem.setTitle(config.getSpec().getPropOrDefault("CONFIG_DELETE", "Delete"));
	
			MenuItem toggleViewModeItem = menu.findItem(ViewIds.toggleViewMode);
			toggleViewModeItem.setVisible(
					hasIphoneImage(config.getTopSpecItem()));
			toggleViewModeItem.setTitle((viewMode == 1) ? 
					"View as text" : "View graphically");
		}

		return true;
	}
	
	/**
	 * The XML and the power flag written here are read back in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// As long as something has been built, we are good.
		if (config != null) {
			outState.putCharSequence("configXml", config.toXml());
		}
		outState.putBoolean("needsPowerUpdate", needsPowerUpdate);

		// Let the controller class save its state
		controller.saveState(outState);
	}

}
