/*
 * Background task for the list screen. It loads the schema, resolves the "list" labels, picks a
 * default filter and fetches the rows. On completion it hands everything to loadTable. On an
 * AccessDenied error from an OAuth table it calls loadData once more with retry disabled;
 * otherwise it shows the error.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DataTableListLoader extends BackgroundTask {
	private DataTableClient client;
	private String search;
	private String filterValue;
	private boolean useCache;
	private boolean retryOnDenied;

	private TableSchema tableSchema;
	private JSONArray rows;

	public DataTableListLoader(DataTableClient client, String search,
			String filterValue, boolean useCache, boolean retryOnDenied) {
		this.client = client;
		this.search = search;
		this.filterValue = filterValue;
		this.useCache = useCache;
		this.retryOnDenied = retryOnDenied;
	}

	@Override
	public void doWork() throws DataTableException,
			ServiceException, JSONException {
		this.client.loadSchema();
		this.tableSchema = this.client.getCurrentTable();
		client.resolveListLabels(this.tableSchema, "list", null, this.useCache);
		// When no filter is given and the table defines filters, the value of the first entry the
		// map's iterator yields is used. That value is passed back to loadTable, so the activity
		// learns which filter was applied.
		if (this.filterValue == null
				&& this.tableSchema.getFilters().size() > 0) {
			Map.Entry<String, String> filterEntry = this.tableSchema.getFilters()
					.entrySet().iterator().next();
			this.filterValue = filterEntry.getValue();
		}
		// The search text and filter value fill the third and fourth arguments; the useCache flag
		// goes last.
		JSONObject jsonResult = this.client.list(this.tableSchema.getId(),
				null, this.search, this.filterValue, null, 0, 0, null,
				this.useCache);
		// A response without a "rows" array makes getJSONArray throw, ending doWork with a
		// JSONException.
		this.rows = jsonResult.getJSONArray("rows");
	}

	@Override
	public void onComplete(Activity activity) {
		DataTableListActivity list = (DataTableListActivity) activity;
		if (getError() == null) {
			list.loadTable(this.client, this.tableSchema, this.filterValue,
					this.rows);
		} else if (retryOnDenied && this.client.hasOAuth()
				&& (getError() instanceof DataTableException)
				&& ((DataTableException) getError()).getCode().equals(
						"AccessDenied")) {
			// Retry is passed as false, so a second denial shows the error instead of retrying
			// again.
			list.loadData(this.useCache, false);
		} else {
			list.showError(ErrorMessages.messageFor(getError()));
		}
	}
}
