/*
 * Fetches a product's detail text and its data sheet list from ProductService in the background,
 * then hands them to ProductDetailsActivity. doWork runs loadDetails before loadDataSheets, so an
 * exception in the first skips the second. onComplete hides the loading indicator in either case,
 * then either copies the four results into the activity's fields before showContent and
 * setupButtons, or shows an error message.
 */
package com.dalralia.android.common.adl.ui.products;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductDetailLoadTask extends BackgroundTask {
	private String productCode;
	private String overview;
	private String specifications;
	private String features;
	private JSONArray dataSheets;
	
	public ProductDetailLoadTask(String productCode) {
		this.productCode = productCode;
	}
	
	private void loadDetails() 
		throws ServiceException, IOException, JSONException {
		
		JSONObject params = new JSONObject();
		params.put("productCode", productCode);
		JSONArray responseJson = 
			ProductService.getInstance().request("productDetailJson", params, true);
		// Only the first element is read; ProductService wraps a single-object reply into a
		// one-element array, so both reply shapes arrive here. An empty array makes
		// getJSONObject(0) throw JSONException.
		JSONObject responseObject = responseJson.getJSONObject(0);
		// Missing keys become empty strings, which setupButtons treats the same as absent content.
		this.overview = responseObject.optString("OVERVIEW");
		this.specifications = responseObject.optString("SPECIFICATIONS");
		this.features = responseObject.optString("FEATURES");
	}

	private void loadDataSheets() 
		throws ServiceException, IOException, JSONException {
		
		JSONObject params = new JSONObject();
		params.put("productCode", productCode);
		this.dataSheets = 
			ProductService.getInstance().request("productDataSheetJson", params, true);		
	}
	
	@Override
	public void doWork() throws ServiceException, IOException, JSONException {
		this.loadDetails();
		this.loadDataSheets();									
	}
	
	@Override
	public void onComplete(Activity activity) {
		ProductDetailsActivity detailsActivity = (ProductDetailsActivity) activity;
		detailsActivity.findViewById(ViewIds.loading).setVisibility(View.GONE);
		if (this.getError() == null) {		
			detailsActivity.overviewHtml = this.overview;
			detailsActivity.specificationsHtml = this.specifications;
			detailsActivity.featuresHtml = this.features;
			// The fields are filled before setupButtons runs, because it decides which buttons to
			// show from them.
			detailsActivity.dataSheetsJson = this.dataSheets;
			
			detailsActivity.showContent();		
			detailsActivity.setupButtons();
		}
		else {
			// An IOException without a user-facing message gets a generic outage text; every other
			// error uses ErrorMessages.messageFor.
			String errorMessage = 
				this.getError() instanceof IOException 
				&& !ErrorMessages.hasUserMessage(this.getError())
				? "Service is down.  Please try later."
				: ErrorMessages.messageFor(this.getError());
			detailsActivity.showError(errorMessage);
		}
	}		
}
