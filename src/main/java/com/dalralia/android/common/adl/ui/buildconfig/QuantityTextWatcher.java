/*
 * Copies each edit of the quantity field straight into the config item's quantity, so
 * checkQuantity later sees what was typed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class QuantityTextWatcher implements TextWatcher {
	final ConfigItemView view;

	QuantityTextWatcher(ConfigItemView view) {
		this.view = view;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * "12" sets 12 and empty text sets 1. Non-numeric text shows a toast and keeps the previous
	 * quantity, while negatives parse and are left to checkQuantity.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			try {
				this.view.configItem.setQuantity(Integer.parseInt(s.toString()));
			}
			catch (NumberFormatException err) {
				Toast.makeText(this.view.quantityEdit.getContext(), "Quantity is not a valid number", Toast.LENGTH_LONG).show();
			}
		}
		else {
			this.view.configItem.setQuantity(1);
		}
	}
}
