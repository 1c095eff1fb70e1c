/*
 * Calls back into ProductDetailsActivity.openFeatures when the features button is clicked, with no
 * other logic.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

/**
 * Handler for clicking the features button
 *  
 *
 */
class FeaturesClickListener implements View.OnClickListener {
	final ProductDetailsActivity activity;
	FeaturesClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openFeatures();
	}
}
