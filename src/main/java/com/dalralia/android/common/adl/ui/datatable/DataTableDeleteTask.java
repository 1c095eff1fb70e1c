/*
 * Background task that deletes a row through the client. On success it reports through onDeleted;
 * on an access-denied error it goes back through requestDelete with retries off.
 */
package com.dalralia.android.common.adl.ui.datatable;

import org.json.JSONObject;

class DataTableDeleteTask extends DataTableTask {

	public DataTableDeleteTask(DataTableClient client, String id, JSONObject params, boolean retryOnDenied) {
		super(client, id, params, retryOnDenied);
	}

	@Override
	public void doWork() {
		// itemId holds the current table's id and params the row data.
		client.delete(itemId, params);
	}

	@Override
	public void onSuccess(DataTableActions actions) {
		actions.onDeleted();
	}
	
	@Override
	public void onAccessDenied(DataTableActions actions) {
		actions.requestDelete(params, false);
	}

}
