/*
 * Background task for the item screen. It loads the schema, reads one row by id, flattens that row
 * into a string map and resolves list labels for the current action. On completion it hands the
 * results to DataTableItemActivity.bindData. On an AccessDenied error from an OAuth table it
 * re-runs fetchItem once with retry disabled; otherwise it shows the error.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DataTableItemLoader extends BackgroundTask {
	private DataTableClient client;
	private String itemId;
	private String action;
	private boolean useCache;
	private boolean retryOnDenied;

	private TableSchema tableSchema;
	private JSONObject row;
	private Map<String, String> rowValues;

	public DataTableItemLoader(DataTableClient client, String action,
			String itemId, boolean useCache, boolean retryOnDenied) {
		this.client = client;
		this.action = action;
		this.itemId = itemId;
		this.useCache = useCache;
		this.retryOnDenied = retryOnDenied;
	}

	/**
	 * Each key maps to the optString form of its value, so nested objects or arrays become their
	 * JSON text.
	 */
	private Map<String, String> toStringMap(JSONObject json) {
		Map<String, String> stringMap = new HashMap<String, String>();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = json.optString(key);
			if (value != null) {
				stringMap.put(key, value);
			}
		}
		return stringMap;
	}

	@Override
	public void doWork() throws DataTableException,
			ServiceException, JSONException {
		this.client.loadSchema();
		this.tableSchema = this.client.getCurrentTable();
		// With a null or empty item id, row and rowValues stay null, and resolveListLabels
		// receives a null map.
		if (this.itemId != null && !this.itemId.equals("")) {
			row = this.client.read(this.tableSchema.getId(), this.itemId,
					this.useCache);
			// The read response wraps the row under "row". If that key is missing, getJSONObject
			// throws and doWork ends with a JSONException.
			row = row.getJSONObject("row");
			this.rowValues = toStringMap(row);
		}
		client.resolveListLabels(this.tableSchema, this.action, rowValues, this.useCache);
	}

	@Override
	public void onComplete(Activity activity) {
		DataTableItemActivity items = (DataTableItemActivity) activity;
		if (getError() == null) {
			items.bindData(this.client, this.tableSchema, row, this.rowValues);
		} else if (retryOnDenied && this.client.hasOAuth()
				&& (getError() instanceof DataTableException)
				&& ((DataTableException) getError()).getCode()
						.equals("AccessDenied")) {
			// Retry is passed as false, so a second denial goes to the error view instead of
			// looping back.
			items.fetchItem(this.useCache, false);
		} else {
			items.showError(ErrorMessages.messageFor(getError()));
		}
	}
}
