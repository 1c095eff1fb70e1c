package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the total net price when the overall discount is edited, then tells the row's listener.
 */
class TotalDiscountWatcher implements TextWatcher {
	final TotalsRow row;

	TotalDiscountWatcher(TotalsRow row) {
		this.row = row;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Refreshing comes first so onTotalsChanged sees the new net price; a row without a
		// listener is only refreshed.
		row.refreshNetPrice();
		if (row.listener != null) {
			row.listener.onTotalsChanged(row);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
