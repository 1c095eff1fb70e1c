/*
 * Edits the single container slot at containerPath inside a build configuration, showing the
 * selected item in a ContainerLayout placed by a rectangle from the spec. loadConfig wraps the
 * config in a ContainerModel and binds the buttons, and if nothing could be shown it opens the
 * item picker straight away. A picked item (request 2) replaces the slot's items, has its effects
 * applied and may open a text-detail editor (request 3), whose returned XML replaces the config.
 * Save and remove both finish with the full updated config XML as the result.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.util.List;

public class EditContainerActivity extends BaseActivity {
	private static final String TAG = LogUtil.tagFor(EditContainerActivity.class);
	
	private String title;

	/**
	 * Path of the slot being edited, taken from the intent on each creation.
	 */
	private String containerPath;
	
	
	private BuildConfig config;
	
	
	/**
	 * Rebuilt on every loadConfig around the current config and containerPath. All item lookups
	 * and changes go through it.
	 */
	private ContainerModel containerHelper;
	
	/**
	 * Defaults to true when the intent omits it. It controls whether the save, select and delete
	 * buttons appear.
	 */
	private boolean editable;
	
	// UI
	private FrameLayout container;
	private TextView itemTitle;
	private ContainerLayout itemView;
	private Button saveButton;
	private Button selectButton;
	private Button weblinkButton;
	private Button weblink2Button;
	private Button deleteButton;
	
	/**
	 * bindButtons and the view lookups must come before refreshItem, which sets button visibility
	 * and adds views to the container. If refreshItem leaves itemView null, the picker opens
	 * immediately.
	 */
	void loadConfig(BuildConfig config) {
		// Show config
		try {
			this.config = config;

		
			// Set up container model
			containerHelper = new ContainerModel(this.config, containerPath);
			
			// Default title
			if (title == null) {
				setTitle(containerHelper.getSpecContainer().getName());
			}

			// Set up buttons
			bindButtons();

			// Show item
			container = (FrameLayout)findViewById(ViewIds.container);  
			itemTitle = (TextView)findViewById(ViewIds.itemTitle);  
	
			refreshItem();
			
			if (itemView == null) {
				// Add the item
				pickItem();
			}
		}
		catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}
	
	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorPanel = findViewById(ViewIds.error);
		TextView messageTextView = (TextView)findViewById(ViewIds.error_message);
		errorPanel.setVisibility(View.VISIBLE);
		messageTextView.setText(message);
	}

	
	/**
	 * The placement rectangle comes from "ipadxywh" on large screens and "iphonexywh" otherwise.
	 * If it parses to null, the empty branch runs even when the slot has items. The selected item
	 * is matched by id to its spec item, which supplies the name and the weblink properties.
	 */
	private void refreshItem() {
		// Clear UI
		container.removeAllViews();
		itemView = null;
				
		// Layout
		FrameLayout.LayoutParams lp = null;
		
		// Contain the item if we have one
		final Rect xyParts = SpecUtils.parseRect(
				containerHelper.getSpecContainer().getProperty(
						((ImageLoader.isLargeScreen(this))) ? 
								"ipadxywh" : 
									"iphonexywh" ));
		if (xyParts != null &&
			containerHelper.hasItems()) {

			// Show the selected item
			Item selectedItem = containerHelper.getSelectedItem();

			// Get the matching config element from the spec so that we can have access to its properties.
			Item specSelectedItem = config.getParentSpec().getItem(selectedItem.getId());
			
			itemView = new ContainerLayout(this, config, specSelectedItem, selectedItem, xyParts, 
					editable, 
					true, false, false);
			lp = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, 
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
			itemView.setLayoutParams(lp);
			// The main view reference activity
			itemView.setHostActivity(this, 1);

			// Attach it
			container.addView(itemView);

			// Show title
			itemTitle.setText(specSelectedItem.getName());

			// For an editable slot the select button reads "Change". In the empty branch it reads
			// "Add" instead, and save and delete stay hidden there.
			if (editable) {
				saveButton.setVisibility(View.VISIBLE);
				
				selectButton.setText("Change");
				selectButton.setVisibility(View.VISIBLE);
				
				deleteButton.setVisibility(View.VISIBLE);
			}
			else {
				saveButton.setVisibility(View.GONE);
				
				selectButton.setVisibility(View.GONE);

				deleteButton.setVisibility(View.GONE);
			}

			// Each link button appears only when the spec item has that property, which is why
			// openWeblink and openWeblink2 can assume a selected item exists.
			weblinkButton.setVisibility(
					(specSelectedItem.getProperty("weblink") != null) ?
							View.VISIBLE :  View.GONE);

			weblink2Button.setVisibility(
					(specSelectedItem.getProperty("weblink2") != null) ?
							View.VISIBLE :  View.GONE);
			
		}
		else {
			// Prompt for the type
			itemTitle.setText("* empty *");
			
			if (editable) {
				selectButton.setText("Add");
				selectButton.setVisibility(View.VISIBLE);
			}
			else {
				selectButton.setVisibility(View.GONE);
			}

			saveButton.setVisibility(View.GONE);

			weblinkButton.setVisibility(View.GONE);

			weblink2Button.setVisibility(View.GONE);

			deleteButton.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Each listener holds this activity. The link labels come from spec properties with fixed
	 * defaults.
	 */
	private void bindButtons() {
		saveButton = (Button)findViewById(ViewIds.saveButton);
		saveButton.setOnClickListener(new EditContainerSaveClickListener(this));		

		selectButton = (Button)findViewById(ViewIds.selectButton);
		selectButton.setOnClickListener(new EditContainerAddClickListener(this));		

		weblinkButton = (Button)findViewById(ViewIds.weblinkButton);
		weblinkButton.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
		weblinkButton.setOnClickListener(new EditContainerWeblinkClickListener(this));		

		weblink2Button = (Button)findViewById(ViewIds.weblink2Button);
		weblink2Button.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
		weblink2Button.setOnClickListener(new EditContainerWeblink2ClickListener(this));		

		deleteButton = (Button)findViewById(ViewIds.deleteButton);
		deleteButton.setOnClickListener(new EditContainerRemoveClickListener(this));		
	}
	
	
	
	
	
	/**
	 * Returns the whole configuration as XML with RESULT_OK, not just this slot.
	 */
	final void finishWithConfig() {
		// Set the configuration to the updated one
		Intent i = new Intent(); 
		i.putExtra("configXml", config.toXml());
		setResult(RESULT_OK, i);
		finish();
	}
	
	
	/**
	 * Uses the same preprompt rule as the power picker. Both routes use request code 2 and pass
	 * the slot's path so the picked item can be placed.
	 */
	final void pickItem() {
		// Add an item to an empty slot
		Intent addItem = null;
		
		List<Item> availableItems = containerHelper.getAvailableItems(); 
		if (new PrepromptSelection(availableItems).getPreprompt().equals("1")) {
			// Prompt user for the details
			addItem = new Intent(this, ItemFilterActivity.class);
			addItem.putExtra("title", containerHelper.getSpecContainer().getName());
			addItem.putExtra("configXml", config.toXml());
			addItem.putExtra("parentContainerPath", containerHelper.getConfigContainer().getPath());
			addItem.putExtra("viewGraphically", true);

			startActivityForResult(addItem, 2);						
		}
		else {
			addItem = new Intent(this, ItemPickerActivity.class);				
			addItem.putExtra("title", containerHelper.getSpecContainer().getName());
			addItem.putExtra("configXml", config.toXml());
			addItem.putExtra("parentContainerPath", containerHelper.getConfigContainer().getPath());
			startActivityForResult(addItem, 2);			
		}
	}
	
	final void openWeblink() {
		Item selectedItem = containerHelper.getSelectedItem();

		// Find the spec item
		Item specSelectedItem = config.getParentSpec().getItem(selectedItem.getId());
		AdlApplication.getInstance().getActivityRouter().openUrl(
				this, 
				specSelectedItem.getProperty("weblink"), 
				specSelectedItem.getName());
	}
	final void openWeblink2() {
		Item selectedItem = containerHelper.getSelectedItem();

		// Find the spec item
		Item specSelectedItem = config.getParentSpec().getItem(selectedItem.getId());
		AdlApplication.getInstance().getActivityRouter().openUrl(
				this, 
				specSelectedItem.getProperty("weblink2"),
				specSelectedItem.getName());
	}
	/**
	 * Clears the slot and then returns the updated XML just as finishWithConfig does.
	 */
	final void removeItem() {
				
		containerHelper.clearItems();

		// Set the configuration to the updated one
		Intent i = new Intent(); 
		i.putExtra("configXml", config.toXml());
		setResult(RESULT_OK, i);
		finish();
	}
	
	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.edit_container;
	}

	
	/**
	 * Every branch is wrapped so that any exception shows the error panel instead of crashing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_CANCELED) {
			try {
				switch (requestCode) {
				case 2:
					// The item came from the list in the spec.  Get the exact item.
					String itemId = data.getStringExtra("itemId");

					// Reselecting the current item returns early, so its effects are not reapplied
					// and no prompt is shown.
					if (containerHelper.hasItems() &&
							containerHelper.getSelectedItem().getId().equals(itemId)) {
						// Reselected the same one
						return;
					}
					
					// From the catalog
					Item specItem = config.getParentSpec().getItem(itemId);
					// A copy
					Item newItem = SpecCopier.copyItem(specItem);
					// The slot ends up holding exactly one item, the one returned by
					// SpecCopier.copyItem, and cascading effects are applied before the view is
					// redrawn.
					containerHelper.replaceItems(java.util.Collections.singletonList(newItem));
					
					// Cascade effects
					containerHelper.applyItemEffects();
					
					refreshItem();
					
					String prompt = specItem.getProperty("prompt");

					// When the spec item's prompt property is "1", the detail editor opens on the
					// new item's path. Its XML comes back as request code 3.
					if (prompt != null && prompt.equals("1")) {
						// Prompt user for the details
						Intent specifyDetails = new Intent(this, EditTextItemActivity.class);
						specifyDetails.putExtra("title", specItem.getName());
						specifyDetails.putExtra("configXml", config.toXml());
						specifyDetails.putExtra("itemPath", newItem.getPath());
						
						specifyDetails.putExtra("editable", true);
						startActivityForResult(specifyDetails, 3);			
					}
		    		break;

				case 3:
				case 1:
					// Set the configuration to the updated one
					try {
						String xml = data.getStringExtra("configXml");
						
						// A parse failure shows a toast and leaves the config as it was. The view
						// is updated only if an item view is currently shown.
						try {
							config.replaceConfigurationFromXml(xml);
						}
						catch (Exception e) {
							LogUtil.debugWithCause(TAG, "Error parsing configuration", e);
							Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_SHORT).show();							
							break;
						} 
						
						if (itemView != null) {
							itemView.showConfiguration(config.getConfiguration());
						}
					}
					catch (Exception e) {
						// Show the error
						showError(ErrorMessages.messageFor(e));
					}
					break;
				}
			}
			catch (Exception e) {
				// Show the error
				showError(ErrorMessages.messageFor(e));
			}			
		}
	}


	
	/**
	 * Reads the title, XML, slot path and editable flag. Saved XML wins over the intent's, and a
	 * null from BuildConfig.load defers to an EditContainerLoadTask.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get the config
        Intent intent = getIntent();

        // Config title
        title = intent.getStringExtra("title");

        // Config xml
        String xml = intent.getStringExtra("configXml");
        
        containerPath = intent.getStringExtra("containerPath");
        
        // Can edit config?
        editable = intent.getBooleanExtra("editable", true);


        if (savedInstanceState != null) {
        	// State
        	String savedXml = savedInstanceState.getString("configXml");
        	if (savedXml != null) { 
        		xml = savedXml;
        	}
        }
        
		if (title != null) {
			setTitle(title);
		}

        // Load it up
        try {
			config = BuildConfig.load(xml, false); 

        	if (config != null) {
        		// Success
    			loadConfig(config);
        	}
        	else {
    			// Data is not here
        		runTask(new EditContainerLoadTask(xml), "Loading");
        	}
        }
        catch (Exception e) {
        	showError(ErrorMessages.messageFor(e));
        }
	}


	/**
	 * Only the XML is saved. The slot path and editable flag are read again from the intent in
	 * onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// As long as something has been built, we are good.
		if (config != null) { 
			outState.putCharSequence("configXml", config.toXml());
		}
	}


}
