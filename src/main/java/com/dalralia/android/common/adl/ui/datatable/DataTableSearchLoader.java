/*
 * Background task that runs a search through DataTableSearchService and keeps the response's
 * "rows" array. On completion it shows the results. On an AccessDenied error with OAuth enabled it
 * restarts the same query once; otherwise it shows the error.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DataTableSearchLoader extends BackgroundTask {
	private DataTableSearchService searchService;
	private String query;
	private boolean useCache;
	private boolean retryOnDenied;

	private JSONArray rows;

	public DataTableSearchLoader(DataTableSearchService searchService,
			String query, boolean useCache, boolean retryOnDenied) {
		this.searchService = searchService;
		this.query = query;
		this.useCache = useCache;
		this.retryOnDenied = retryOnDenied;
	}

	@Override
	public void doWork() throws JSONException {
		JSONObject response = this.searchService.search(this.query, this.useCache);
		this.rows = response.getJSONArray("rows");
	}

	@Override
	public void onComplete(Activity activity) {
		DataTableSearchActivity search = (DataTableSearchActivity) activity;
		if (getError() == null) {
			// Exceptions thrown while rendering the results are shown in the error view instead of
			// escaping.
			try {
				search.showResults(this.rows);
			} catch (Exception ex) {
				search.showError(ErrorMessages.messageFor(ex));
			}
		} else if (this.retryOnDenied
				&& this.searchService.hasOAuth()
				&& (getError() instanceof DataTableException)
				&& ((DataTableException) getError()).getCode().equals(
						"AccessDenied")) {
			// The retry passes false for both the cache flag and further retries, so after a
			// denial the query runs fresh exactly once.
			search.startSearch(this.query, false, false);
		} else {
			search.showError(ErrorMessages.messageFor(getError()));
		}
	}
}
