/*
 * Backs a list of ConfigOptions: it keeps the full sorted array and a filtered subset, and list
 * positions index the subset. Quantity sums, selection clearing and getSelectedItems always walk
 * the full array, so hidden selected options still count. getSelectedItems turns the selected
 * options into item copies that carry a quantity property.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;

import java.util.ArrayList;
import java.util.List;

class ConfigOptionAdapter extends BaseAdapter {
	/**
	 * Null until setOptions. sumOtherQuantities, getSelectedItems and clearSelection iterate it
	 * without a null check, so setOptions must come first.
	 */
	private ConfigOption[] options;
	/**
	 * Starts empty, so getCount is 0 before any options are set.
	 */
	private List<ConfigOption> visibleOptions;
	private String filter;
	private LayoutInflater inflater;
	private boolean showQuantity;

	public ConfigOptionAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.visibleOptions = new ArrayList<ConfigOption>();
		this.showQuantity = true;
	}

	/**
	 * Sums the quantities of selected options, skipping one by identity; null skips none. For
	 * example, with A selected (2), B selected (3) and C unselected (5), excluding A gives 3 and
	 * passing null gives 5.
	 */
	private int sumOtherQuantities(ConfigOption exceptThis) {
		int count = 0;
		for (ConfigOption option : this.options) {
			if (option.isSelected()) {
				if (option != exceptThis) {
					count += option.getQuantity();
				}
			}
		}
		return count;
	}

	// total quantity of selected options other than the given one
	static int sumQuantitiesExcept(ConfigOptionAdapter adapter, ConfigOption exceptThis) {
		return adapter.sumOtherQuantities(exceptThis);
	}

	// total quantity of selected items
	final int totalQuantity() {
		return this.sumOtherQuantities(null);
	}

	/**
	 * Rebuilds the visible list in sorted order; with no options yet, the list is empty.
	 */
	private void applyFilter(String filter) {
		List<ConfigOption> tmp = new ArrayList<ConfigOption>();
		if (this.options != null) {
			for (ConfigOption cfg : this.options) {
				if (cfg.matchesFilter(filter)) {
					tmp.add(cfg);
				}
			}
		}
		this.visibleOptions = tmp;
	}

	public List<Item> getSelectedItems() {
		List<Item> result = new ArrayList<Item>();
		for (ConfigOption option : this.options) {
			if (option.isSelected()) {
				// The item is copied so that setting the quantity property leaves the spec item
				// untouched.
				Item item = SpecCopier.copyItem(option.getItem());
				item.setProperty("quantity", "" + option.getQuantity());
				result.add(item);
			}
		}

		return result;
	}

	/**
	 * The filter is stored so that setOptions can reapply it to new options.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
		this.applyFilter(filter);
		this.notifyDataSetChanged();
	}

	/**
	 * This does not notify the list, so only rows built afterwards reflect the change.
	 */
	public void setShowQuantity(boolean showQuantity) {
		this.showQuantity = showQuantity;
	}

	public void setOptions(ConfigOption[] options) {
		this.options = options;
		// Sorts the caller's array in place.
		ConfigOption.sortOptions(this.options);
		this.applyFilter(this.filter);
		this.notifyDataSetChanged();
	}

	/**
	 * Searches every option, not just the visible ones; id must be non-null.
	 */
	public ConfigOption findOption(String id) {
		if (this.options != null) {
			for (ConfigOption cfg : this.options) {
				if (id.equals(cfg.getId())) {
					return cfg;
				}
			}
		}
		return null;
	}

	public void clearSelection() {
		for (ConfigOption option : this.options) {
			option.setSelected(false);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.visibleOptions.size();
	}

	@Override
	public Object getItem(int i) {
		return this.visibleOptions.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift whenever the filter changes.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(LayoutResourceIds.list_item_build_config_option, parent, false);
		}

		ConfigOption option = this.visibleOptions.get(i);
		CheckBox cb = (CheckBox) convertView.findViewById(ViewIds.checkbox);
		// The checkbox neither takes clicks nor takes focus, so taps reach the row and the
		// checkbox only mirrors the option's state.
		cb.setClickable(false);
		cb.setFocusable(false);
		cb.setChecked(option.isSelected());
		((TextView) convertView.findViewById(ViewIds.name)).setText(option.getLabel());
		TextView qtyView = (TextView) convertView.findViewById(ViewIds.quantity);
		qtyView.setText("Qty: " + option.getQuantity());
		// The quantity appears only when quantities are enabled and the option is selected.
		qtyView.setVisibility((this.showQuantity && option.isSelected()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
