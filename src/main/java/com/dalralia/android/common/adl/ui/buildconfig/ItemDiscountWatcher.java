package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the line's net price when its discount is edited, then tells the row's listener.
 */
class ItemDiscountWatcher implements TextWatcher {
	final ItemRow row;

	ItemDiscountWatcher(ItemRow row) {
		this.row = row;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Refreshing comes first so onRowChanged sees the new net price; a row without a listener
		// is only refreshed.
		row.refreshNetPrice();
		if (row.listener != null) {
			row.listener.onRowChanged(row);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
