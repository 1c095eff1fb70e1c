/*
 * Calls back into ProductDetailsActivity.openDataSheets when the data sheets button is clicked,
 * with no other logic.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

/**
 * Handler for clicking the data sheets button
 *  
 *
 */
class DataSheetsClickListener implements View.OnClickListener {
	final ProductDetailsActivity activity;
	DataSheetsClickListener(ProductDetailsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openDataSheets();
	}
}
