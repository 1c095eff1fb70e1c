/*
 * Runs a create or update of one row through DataTableClient as a background task, then reports
 * the outcome to the update activity. doWork picks the client call from the action string.
 * onComplete then does one of three things: it tells the activity the save is done, calls
 * save(false) after an AccessDenied error from an OAuth client, or shows the error text in the
 * activity's message view.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

class DataTableSaveTask extends BackgroundTask {
	
	final DataTableUpdateActivity activity;
	
	private DataTableClient client;
	private String action;
	private String table;
	private JSONObject row;
	/**
	 * Only when this is true, the client has OAuth and the error code is AccessDenied does
	 * onComplete call save again instead of showing the error.
	 */
	private boolean retryOnAccessDenied;
	
	public DataTableSaveTask(DataTableUpdateActivity activity, DataTableClient client, String action, String table, JSONObject row, boolean retryOnAccessDenied) {
		this.activity=activity;
		this.client=client;
		this.action=action;
		this.table=table;
		this.row=row;
		this.retryOnAccessDenied=retryOnAccessDenied;
	}
	
	@Override
	public void doWork() throws ServiceException {
		if (action.equals("create")) {
			client.create(table, row);
		} else if (action.equals("update")) {
			client.update(table, row);
		} else {
			// Any action other than create or update ends here, so onComplete receives this as the
			// task's error and shows its message.
			throw new ServiceException("Unknown action: "+action);
		}
	}
	
	@Override
	public void onComplete(Activity activity) {
		DataTableUpdateActivity updateActivity=(DataTableUpdateActivity)activity;
		if (getError()==null) {
			updateActivity.onSaveDone();
		} else if (retryOnAccessDenied && client.hasOAuth() && 
		           (getError() instanceof DataTableException) && ((DataTableException)getError()).getCode().equals("AccessDenied")) {
			// Retry the save after the access was denied
			updateActivity.save(false);
		} else {
			// An error occurred, show the message
			updateActivity.message.setText(ErrorMessages.messageFor(getError()));
			updateActivity.message.setVisibility(View.VISIBLE);
		}
	}
}
