/*
 * Lists products in one of two scopes chosen by radio buttons and loads them in the background
 * with TopProductsLoadTask. onCreate restores the scope, wires the radio listeners, the adapter
 * and the item click listener, then starts the load; the task later calls showContent or showError
 * and gives the products to the adapter. A tapped product opens its screen by id through the
 * activity router or opens ProductDetailsActivity with its fields as extras.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;

/**
 * A list of top products.
 * 
 * 
 */
public class TopProductsActivity extends BaseListActivity {
	/**
	 * Package-private so the radio listeners and TopProductsLoadTask can change scope and items
	 * directly; assigned in onCreate before the load starts.
	 */
	ProductListAdapter adapter;
	private TextView emptyView;

	/**
	 * A category header does nothing when clicked; a product with a screen id opens that
	 * screen, anything else opens the details screen.
	 */
	void openProduct(Product product) {
		try {
			if (!product.isCategoryHeader()) {
				if (product.getScreenId() != null 
						&& !product.getScreenId().equals("")) {
					AdlApplication app = AdlApplication.getInstance();
					app.getActivityRouter().openScreenById(this, 
							product.getScreenId());
				}
				else {
					// open the details view
					Intent intent = new Intent(this, ProductDetailsActivity.class);		
					// Null fields are left out of the intent, so ProductDetailsActivity reads null
					// for them and hides the matching view.
					if (product.getImageUrl() != null)
						intent.putExtra("imageUrl", product.getImageUrl());
					if (product.getName() != null)
						intent.putExtra("webName", product.getName());
					if (product.getDescription() != null)
						intent.putExtra("descr", product.getDescription());
					if (product.getCode() != null)
						intent.putExtra("code", product.getCode());
					if (product.getCategory() != null)
						intent.putExtra("category", product.getCategory());
					startActivity(intent);
				}
			}
		}
		catch (Exception e) {
			// Any exception from routing or starting an activity is logged and swallowed, leaving
			// the list screen as it was.
			ErrorLogger.log(e);
		}
	}

	/**
	 * Shows the error view with a message.
	 * 
	 * @param message the error message to show
	 */
	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorView = findViewById(ViewIds.error);
		TextView errorMessageView = (TextView) findViewById(ViewIds.error_message);
		
		errorView.setVisibility(View.VISIBLE);
		errorMessageView.setText(message);		
	}
	
	/**
	 * Hides the error view and shows the list content.
	 */
	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);						
	}
	
	/**
	 * Shows the empty list message
	 */
	final void showEmptyMessage() {
		emptyView.setText("No Products");
	}
	
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.top_products;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showContent();
		
		// scope 1: all products, scope 2: categorized products
		int scope = 1;
		// A missing key also yields 1, so a fresh start shows all products.
		if (savedInstanceState != null)
			scope = savedInstanceState.getInt("scope", 1);
		
		RadioButton allProducts = (RadioButton) findViewById(ViewIds.allProductsButton);
		// The checked states are set before the listeners are attached, so restoring the scope
		// calls neither setScope nor showEmptyMessage before adapter and emptyView exist.
		allProducts.setChecked(scope == 1);
		allProducts.setOnCheckedChangeListener(new AllProductsCheckedListener(this));
		RadioButton categorized = (RadioButton) findViewById(ViewIds.categorizedProductsButton);		
		categorized.setChecked(scope == 2);
		categorized.setOnCheckedChangeListener(new CategorizedCheckedListener(this));		

		ListView lv = (ListView) findViewById(android.R.id.list);
		adapter = new ProductListAdapter(this, this, scope);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new ProductClickListener(this));
		
		emptyView = (TextView) findViewById(android.R.id.empty);
		this.showEmptyMessage();
		
		// Products are fetched on each creation; the service cache may answer a repeat within its
		// expiry.
		this.runTask(new TopProductsLoadTask(),  "Loading");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved scope is read back in onCreate to restore both radio buttons and the adapter.
		outState.putInt("scope", adapter.getScope());
	}
	
	
}
