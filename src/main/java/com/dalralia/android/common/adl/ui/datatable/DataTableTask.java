/*
 * Base for background row operations on a DataTableClient. When the task finishes, onComplete
 * finds the DataTableActions of the list or detail activity it ran in. It then calls onSuccess,
 * shows an error toast, or calls onAccessDenied.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

abstract class DataTableTask extends BackgroundTask {
	protected DataTableClient client;
	protected String itemId;
	protected JSONObject params;
	/**
	 * Whether an access-denied error may lead to one more attempt through onAccessDenied.
	 */
	protected boolean retryOnDenied;
	
	public DataTableTask(DataTableClient client, String id, JSONObject params, boolean retryOnDenied) {
		this.client = client;
		this.itemId = id;
		this.params = params;
		this.retryOnDenied = retryOnDenied;
	}
	
	abstract public void onSuccess(DataTableActions actions);
	abstract public void onAccessDenied(DataTableActions actions);
	
	private DataTableActions resolveActions(Activity activity) {
		DataTableActions actions;
		
		if (activity instanceof DataTableListActivity) {
			actions = ((DataTableListActivity) activity).getActions();
		} else if (activity instanceof DataTableViewActivity) {
			actions = ((DataTableViewActivity) activity).getActions();
		} else {
			throw new IllegalStateException("Cannot determine actions for activity " + activity);
		}
		
		return actions;
	}
	
	@Override
	public void onComplete(Activity activity) {
        if (getError() == null) {
            onSuccess(resolveActions(activity));
        } else if (!retryOnDenied || !client.hasOAuth() || !((getError() instanceof DataTableException) && ((DataTableException)getError()).getCode().equals("AccessDenied"))) {
        		Toast.makeText(activity, "Error: " + ErrorMessages.messageFor(getError()), Toast.LENGTH_LONG).show();
        } else {
        		onAccessDenied(resolveActions(activity));
        }
	}
	
}
