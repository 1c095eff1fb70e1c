package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that loads the schema, resolves list labels and fetches rows for one filter
 * value.
 */
class DataTableListLoader extends BackgroundTask {
	private DataTableClient screen;
	private String action;
	private String filterValue;
	private boolean online;
	private boolean retryOnDenied;

	private TableSchema tableSchema;
	private JSONArray rows;

	public DataTableListLoader(DataTableClient screen, String action,
			String filterValue, boolean online, boolean retryOnDenied) {
		this.screen = screen;
		this.action = action;
		this.filterValue = filterValue;
		this.online = online;
		this.retryOnDenied = retryOnDenied;
	}

	@Override
	public void doWork() throws DataTableException,
			ServiceException, JSONException {
		this.screen.loadSchema();
		this.tableSchema = this.screen.getCurrentTable();
		screen.resolveListLabels(this.tableSchema, "list", null, this.online);
		// With no filter given, the first schema filter's value is used. In order, the first value
		// comes from the map's iteration order. That chosen value is passed back to loadTable so
		// the UI can show it.
		if (this.filterValue == null
				&& this.tableSchema.getFilters().size() > 0) {
			Map.Entry<String, String> filterEntry = this.tableSchema.getFilters()
					.entrySet().iterator().next();
			this.filterValue = filterEntry.getValue();
		}
		JSONObject jsonResult = this.screen.list(this.tableSchema.getId(),
				null, this.action, this.filterValue, null, 0, 0, null,
				this.online);
		this.rows = jsonResult.getJSONArray("rows");
	}

	@Override
	public void onComplete(Activity activity) {
		DataTableListActivity list = (DataTableListActivity) activity;
		if (getError() == null) {
			list.loadTable(this.screen, this.tableSchema, this.filterValue,
					this.rows);
		} else if (retryOnDenied && this.screen.hasOAuth()
				&& (getError() instanceof DataTableException)
				&& ((DataTableException) getError()).getCode().equals(
						"AccessDenied")) {
			list.loadData(this.online, false);
		} else {
			String errorMessage = ErrorMessages.messageFor(getError());
			list.showError(errorMessage);
		}
	}
}
