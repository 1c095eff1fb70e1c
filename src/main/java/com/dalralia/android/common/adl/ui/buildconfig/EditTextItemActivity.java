/*
 * Shows and edits one item of a build configuration, found by the itemPath extra, through a
 * ConfigItemView, and returns the updated configuration XML. onCreate loads the configuration from
 * saved state or the intent. It then either shows the item at once or hands the XML to a load
 * task. showItem resolves the item and its spec, builds the view and wires the buttons. Click
 * listener classes call back into save, deleteItem and the two weblink methods. A non-cancelled
 * result for request code 1 swaps in a new configuration, provided the item's path still leads to
 * an item with the same id.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecParser;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

public class EditTextItemActivity extends BaseActivity {
	private static final String logTag = LogUtil.tagFor(EditTextItemActivity.class);
	/**
	 * Title taken from the intent; when it is null, the spec's item name is used instead.
	 */
	private String title;
	/**
	 * Controls whether save and delete are shown; defaults to true.
	 */
	private boolean editable;
	private String itemPath;
	private ConfigItemView editor;
	private BuildConfig config;
	private Item item;
	private Item itemSpec;

	void showItem(BuildConfig config) {
		// Any failure, including either lookup below, replaces the content with the error bar
		// instead of finishing the activity.
		try {
			this.config = config;
			item = (Item) this.config.getConfiguration().resolvePath(itemPath);
			if (item == null)
				throw new ServiceException("Item not found in config: " + itemPath);
			// The configuration holds the item instance, and its id is looked up in the parent
			// spec for its name, properties and children.
			itemSpec = this.config.getParentSpec().getItem(item.getId());
			if (itemSpec == null)
				throw new ServiceException("Item not found in spec: " + item.getId());
			if (title == null)
				setTitle(itemSpec.getName());
			buildView();
			setupButtons();
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	private void buildView() {
		editor = new ConfigItemView(this, config, itemSpec, item, editable);
		// Request code 1 matches the only case that onActivityResult handles.
		editor.setHostActivity(this, 1);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup parent = (ViewGroup) findViewById(ViewIds.item);
		// Clearing first means a repeated showItem replaces the previous editor rather than
		// stacking a second one.
		parent.removeAllViews();
		parent.addView(editor, layoutParams);
	}

	private void setupButtons() {
		Button button = (Button) findViewById(ViewIds.saveButton);
		// When the item is not editable, save and delete are hidden, but their listeners are still
		// attached.
		button.setVisibility(editable ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new EditTextItemSaveClickListener(this));
		button = (Button) findViewById(ViewIds.deleteButton);
		button.setVisibility(editable ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new EditTextItemDeleteClickListener(this));
		button = (Button) findViewById(ViewIds.weblinkButton);
		// Button labels come from spec properties, with English defaults. Each weblink button is
		// visible only when the item spec has the matching property.
		button.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
		button.setVisibility(itemSpec.getProperty("weblink") != null ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new EditTextItemWeblinkClickListener(this));
		button = (Button) findViewById(ViewIds.weblink2Button);
		button.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
		button.setVisibility(itemSpec.getProperty("weblink2") != null ? View.VISIBLE : View.GONE);
		button.setOnClickListener(new EditTextItemWeblink2ClickListener(this));
	}

	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View messageBar = findViewById(ViewIds.error);
		TextView messageView = (TextView) findViewById(ViewIds.error_message);
		messageBar.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	final void save() {
		// If the view reports invalid input, nothing is saved and the activity stays open.
		if (editor.isValid()) {
			editor.saveContainers();
			// The toast is shown only for specs with children; it lists the sub items now held by
			// the configured item.
			if (itemSpec.getChildren().size() > 0)
				Toast.makeText(this, buildAddedMessage(), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("configXml", config.toXml());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	final void deleteItem() {
		// Removes the item from its container and returns the resulting XML straight away, with no
		// further checks.
		item.getContainer().removeItem(item.getId());
		Intent intent = new Intent();
		intent.putExtra("configXml", config.toXml());
		setResult(RESULT_OK, intent);
		finish();
	}

	final void openWeblink() {
		AdlApplication.getInstance().getActivityRouter().openUrl(this, itemSpec.getProperty("weblink"), itemSpec.getName());
	}

	final void openWeblink2() {
		AdlApplication.getInstance().getActivityRouter().openUrl(this, itemSpec.getProperty("weblink2"), itemSpec.getName());
	}

	private String buildAddedMessage() {
		// Example: a spec item named Chassis whose configured item holds two Fan children yields
		// "Added following sub items for Chassis", then "* Fan [2]", with one line per child.
		StringBuffer message = new StringBuffer();
		message.append("Added following sub items for ");
		message.append(itemSpec.getName());
		message.append("\n");
		for (Container container : item.getChildren()) {
			for (Item child : container.getItems()) {
				Item childItem = config.getParentSpec().getItem(child.getId());
				message.append("* ");
				message.append(childItem.getName());
				message.append(" [");
				message.append(child.getQuantity());
				message.append("]\n");
			}
		}
		return message.toString();
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.build_config_edit_text_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		editable = intent.getBooleanExtra("editable", true);
		String configXml = intent.getStringExtra("configXml");
		itemPath = intent.getStringExtra("itemPath");
		// A configXml string in the saved state takes precedence over the intent's copy.
		if (savedInstanceState != null) {
			String retainedXml = savedInstanceState.getString("configXml");
			if (retainedXml != null)
				configXml = retainedXml;
		}
		if (title != null)
			setTitle(title);
		try {
			config = BuildConfig.load(configXml, false);
			// When load returns null, the XML is handed to EditTextItemLoadTask through runTask
			// under the label "Loading".
			if (config == null)
				runTask(new EditTextItemLoadTask(configXml), "Loading");
			else
				showItem(config);
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves everything as it was.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 1:
			try {
				// The returned XML is parsed as a whole new ConfigSpec. It is accepted only if the
				// old item's path still resolves to an item with the spec's id. Otherwise a short
				// toast is shown and the current configuration and view are kept.
				String configXml = data.getStringExtra("configXml");
				try {
					ConfigSpec newConfig = (ConfigSpec) SpecParser.parse(configXml);
					Item newItem = (Item) newConfig.resolvePath(item.getPath());
					if (newItem == null || !newItem.getId().equals(itemSpec.getId())) {
						throw new ServiceException("New configuration is incompatible with the old configuration.");
					}
					config.replaceConfiguration(newConfig);
					item = newItem;
				} catch (Exception e) {
					LogUtil.debugWithCause(logTag, "Error parsing configuration", e);
					Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_SHORT).show();
					return;
				}
				// The view is refreshed only after the replacement succeeds; a failure here shows
				// the error bar.
				editor.showConfiguration(config.getConfiguration());
			} catch (Exception e) {
				showError(ErrorMessages.messageFor(e));
			}
			break;
		default:
		}
	}
}
