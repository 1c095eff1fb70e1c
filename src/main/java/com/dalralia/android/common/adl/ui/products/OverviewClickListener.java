/*
 * Calls back into ProductDetailsActivity.openOverview when the overview button is clicked, with no
 * other logic.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

/**
 * Handler for clicking the overview button
 *  
 *
 */
class OverviewClickListener implements View.OnClickListener {
	final ProductDetailsActivity activity;
	OverviewClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openOverview();
	}
}
