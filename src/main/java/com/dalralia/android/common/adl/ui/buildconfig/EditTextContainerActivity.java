/*
 * Lets the user edit the items of one container in a build configuration. The container path and
 * an optional comma-separated list of required tags come from the launching intent. setConfig
 * builds a ContainerModel for that path, and getItems lazily turns the model's available items
 * into sorted options, each paired with the item already in the container. onItemChanged validates
 * the adapter's items, writes them into the container, applies their effects and returns the
 * configuration XML as the result. onCreate reads the intent extras before handing over to the
 * base class.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EditTextContainerActivity extends AbstractConfigOptionActivity {
	private String containerPath;
	private ContainerModel editor;
	private List<String> requiredTags;

	/**
	 * Returns false when the model rejects the value dependencies among the given items, after
	 * showing the reason as a long toast.
	 */
	private boolean isSelectionValid(List<Item> list) {
		boolean valid = true;
		try {
			editor.validateItemsValueDependency(list);
		} catch (ConfigException e) {
			Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_LONG).show();
			valid = false;
		}
		return valid;
	}

	/**
	 * Options cached by getItems; they stay null until a model exists.
	 */
	private ConfigOption[] items;

	private ConfigOption[] buildOptions() {
		List<Item> items = new PrepromptSelection(editor.getAvailableItems()).getItems();
		// Without required tags every available item is offered; with them, only items that match
		// the tags are offered.
		if (requiredTags != null) {
			List<Item> list = new ArrayList<Item>();
			for (Item item : items) {
				if (item.matchesTags(requiredTags))
					list.add(item);
			}
			items = list;
		}
		ConfigOption[] opts = new ConfigOption[items.size()];
		for (int i = 0; i < opts.length; i++) {
			Item item = items.get(i);
			// Null when the item is not yet in the container.
			Item selected = editor.getConfigContainer().getItem(item.getId());
			opts[i] = new ConfigOption(item, selected);
		}
		ConfigOption.sortOptions(opts);
		return opts;
	}

	@Override
	protected void refreshList() {
	}

	@Override
	protected ConfigOption[] getItems() {
		// Built once, on the first request after setConfig has created the model.
		if (items == null && editor != null)
			items = buildOptions();
		return items;
	}

	@Override
	protected List<Item> getAdapterItems() {
		List<Item> newList = new ArrayList<Item>();
		for (Item item : super.getAdapterItems()) {
			// items already in the container are copied so the chosen quantity is carried over
			Item selected = editor.getConfigContainer().getItem(item.getId());
			if (selected != null) {
				try {
					Item itemCopy = new Item(selected);
					itemCopy.setQuantity(item.getQuantity());
					item = itemCopy;
				} catch (ServiceException e) {
					throw new RuntimeException(e);
				}
			}
			newList.add(item);
		}
		return newList;
	}

	@Override
	protected void setConfig(BuildConfig config) {
		try {
			editor = new ContainerModel(config, containerPath);
			String value = editor.getSpecContainer().getProperty("multiselect");
			// The button bar appears only when the spec container's multiselect property is
			// exactly "1"; a missing property hides it.
			setButtonBarVisible(value != null && value.equals("1"));

			setMaxItems(editor.getMaxQuantity());
			super.setConfig(config);
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	@Override
	protected void onItemChanged() {
		List<Item> items = getAdapterItems();
		// A rejected selection leaves the container untouched and keeps the activity open for
		// another change.
		if (isSelectionValid(items)) {
			editor.replaceItems(items);

			editor.applyItemEffects();

			Intent intent = new Intent();
			intent.putExtra("configXml", config.toXml());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		containerPath = intent.getStringExtra("containerPath");
		String tagsValue = intent.getStringExtra("requiredTags");
		// When the extra is absent, requiredTags stays null, which turns off tag filtering in
		// buildOptions.
		if (tagsValue != null)
			requiredTags = StringUtils.split(tagsValue, ',', true);
		super.onCreate(savedInstanceState);
	}
}
