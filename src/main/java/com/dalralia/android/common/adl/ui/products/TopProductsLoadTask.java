/*
 * Fetches all products in the background through Product.fetchAll, which sorts them by name. On
 * completion it shows the list and gives the array to the activity's adapter, or shows an error: a
 * generic outage text for an IOException without a user message, otherwise the ErrorMessages text.
 */
package com.dalralia.android.common.adl.ui.products;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import org.json.JSONException;

class TopProductsLoadTask extends BackgroundTask {
	private Product[] products;
	
	public TopProductsLoadTask() {
	}

	@Override
	public void doWork() throws ServiceException, IOException, JSONException {
		this.products = Product.fetchAll();
	}
	
	@Override
	public void onComplete(Activity activity) {
		TopProductsActivity topProductsActivity = (TopProductsActivity) activity;
		if (this.getError() == null) {		
			topProductsActivity.showContent();
			topProductsActivity.adapter.setItems(this.products);
		}
		else {
			String errorMessage = 
				this.getError() instanceof IOException 
				&& !ErrorMessages.hasUserMessage(this.getError())
				? "Service is down.  Please try later."
				: ErrorMessages.messageFor(this.getError());
			topProductsActivity.showError(errorMessage);
		}
	}		
}
