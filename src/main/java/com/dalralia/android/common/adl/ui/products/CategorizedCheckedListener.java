/*
 * Switches the product list to scope 2, categorized products, when this radio button becomes
 * checked, then resets the empty-list text through the owning TopProductsActivity.
 */
package com.dalralia.android.common.adl.ui.products;

import android.widget.CompoundButton;

/**
 * Listener for checking the "categorized products" radio button.
 *  
 *
 */
class CategorizedCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final TopProductsActivity activity;
	CategorizedCheckedListener(TopProductsActivity activity) {
		this.activity = activity;
	}	
	
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {		
		if (isChecked) {
			activity.adapter.setScope(2);
			activity.showEmptyMessage();
		}
	}
}
