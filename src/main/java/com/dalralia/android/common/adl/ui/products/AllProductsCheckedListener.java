/*
 * Switches the product list to scope 1, all products, when this radio button becomes checked, then
 * resets the empty-list text through the owning TopProductsActivity.
 */
package com.dalralia.android.common.adl.ui.products;

import android.widget.CompoundButton;

/**
 * Listener for checking the "all products" radio button.
 * 
 *
 */
class AllProductsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final TopProductsActivity activity;
	AllProductsCheckedListener(TopProductsActivity activity) {
		this.activity = activity;
	}
		
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (isChecked) {
			activity.adapter.setScope(1);
			activity.showEmptyMessage();
		}
	}	
}
