package com.dalralia.android.common.adl.ui.products;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handler for clicking an item in the product list
 * 
 *
 */
class ProductClickListener implements AdapterView.OnItemClickListener { 
	final TopProductsActivity activity;
	ProductClickListener(TopProductsActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
		// The item may be a category header, which openProduct ignores.
		Product product = (Product) parent.getItemAtPosition(position); 		
		// Opening is delegated so the activity decides between a routed screen and the details
		// screen.
		activity.openProduct(product);						
	}	
}
