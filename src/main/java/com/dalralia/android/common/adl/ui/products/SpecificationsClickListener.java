/*
 * Calls back into ProductDetailsActivity.openSpecifications when the specifications button is
 * clicked, with no other logic.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

/**
 * Handler for clicking the specifications button
 *  
 *
 */
class SpecificationsClickListener implements View.OnClickListener {
	final ProductDetailsActivity activity;
	SpecificationsClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openSpecifications();
	}
}
