/*
 * Lists the optional items of the configuration's parent spec for the user to pick, then writes
 * the picks back into the configuration. getItems builds the sorted option array once config is
 * available and caches it. refreshList clears every optional or non-spec item from the
 * configuration and re-adds the adapter's items. onItemChanged returns the configuration as
 * "configXml" with RESULT_OK and finishes. onCreate enables the button bar and lifts the item
 * limit before calling super.onCreate.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddOptionsActivity extends AbstractConfigOptionActivity {
	private ConfigOption[] optionItems;

	private List<ConfigOption> buildOptions() {
		List<ConfigOption> options = new ArrayList<ConfigOption>();
		for (Item baseItem : config.getParentSpec().getItems()) {
			Item configItem = config.getConfiguration().getItem(baseItem.getId());
			String optionalVal = baseItem.getProperty("optional");
			// An item counts as optional only when its "optional" property is exactly "1". A
			// "requires" property is a comma-separated id list, and the item is listed only if the
			// configuration holds a matching item.
			if (optionalVal != null && optionalVal.equals("1")) { // optional
				boolean showItem = true;
				String requiresStr = baseItem.getProperty("requires");
				if (requiresStr != null) {
					List<String> requires = StringUtils.split(requiresStr, ',', true);
					showItem = config.getConfiguration().hasMatchingItem(requires);
				}
				if (showItem) {
					options.add(new ConfigOption(baseItem, configItem));
				}
			}
		}
		return options;
	}

	public static boolean hasOptionalItem(ConfigSpec spec) {
		for (Item baseItem : spec.getItems()) {
			String optionalVal = baseItem.getProperty("optional");
			if (optionalVal != null && optionalVal.equals("1")) { // optional
				return true;
			}
		}
		return false;
	}

	private ConfigOption[] buildOptionArray() {
		List<ConfigOption> items = buildOptions();
		ConfigOption[] arr = items.toArray(new ConfigOption[items.size()]);
		ConfigOption.sortOptions(arr);
		return arr;
	}

	private void removeUnselectedOptions() {
		List<String> removeIds = new ArrayList<String>();
		// Ids are collected first and removed in a second loop, so the configuration's items are
		// not changed while they are being iterated.
		for (Item item : config.getConfiguration().getItems()) {
			Item baseItem = config.getParentSpec().getItem(item.getId());
			if (baseItem != null) {
				String optionalVal = baseItem.getProperty("optional");
				if (optionalVal != null && optionalVal.equals("1")) { // optional
					removeIds.add(item.getId());
				}
			} else {
				// non-base item
				removeIds.add(item.getId());
			}
		}
		for (String id : removeIds) {
			config.getConfiguration().removeItem(id);
		}
	}

	@Override
	protected ConfigOption[] getItems() {
		if (optionItems == null && config != null) {
			optionItems = buildOptionArray();
		}
		return optionItems;
	}

	@Override
	protected void refreshList() {
		// Removal runs first so that deselected options are gone before the adapter's current
		// items are added back.
		removeUnselectedOptions();
		for (Item item : getAdapterItems()) {
			config.getConfiguration().addItem(item);
		}
	}

	@Override
	protected void onItemChanged() {
		Intent intent = new Intent();
		intent.putExtra("configXml", config.toXml());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setButtonBarVisible(true);
		setMaxItems(Integer.MAX_VALUE);
		super.onCreate(savedInstanceState);
	}

}
