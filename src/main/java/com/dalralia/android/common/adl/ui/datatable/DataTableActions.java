/*
 * Drives row actions for data table screens: opening the create, read, update and list screens
 * with the client's schema extras, and deleting rows. A delete starts at confirmDelete, which
 * stores the row in pendingData and shows the confirmation dialog, and onPrepareDialog fills in
 * the row's name. The "Yes" listener then calls deleteRow, and requestDelete either launches the
 * OAuth login screen or runs a DataTableDeleteTask on the hosting activity. The login result
 * returns through onActivityResult, and the task reports back through onDeleted or requestDelete.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

public class DataTableActions {
	/**
	 * CONFIRM_DELETE is the dialog id passed to showDialog; the other constants are request codes
	 * for startActivityForResult.
	 */
	private static final int CONFIRM_DELETE = 1001;
	private static final int OPEN_CREATE = 1002;
	private static final int OPEN_READ = 1003;
	private static final int OPEN_UPDATE = 1004;
	private static final int OPEN_LIST = 1005;
	private static final int INVOKE_OAUTH = 1104;

	private Activity activity;
	private DataTableClient client;
	/**
	 * Row awaiting deletion, set by confirmDelete. The dialog message, the confirm listener and
	 * the post-login delete all read it later, so it must stay set across the OAuth round trip.
	 */
	JSONObject pendingData;

	public DataTableActions(Activity activity, DataTableClient client) {
		this.activity = activity;
		this.client = client;
	}

	private void updateDeleteMessage(Dialog dialog) {
		String rowName = null;
		
		try {
			TableSchema table = client.getCurrentTable();
			
			// Example: with rowname "title" and the row {"title":"Invoice 7"}, the message becomes
			// "Delete Invoice 7?".
			rowName = pendingData.optString(table.getRowName());
		} catch (ServiceException ex) {
			// Ignore
		}
		
		// Covers a row without the row-name key, where optString gives "". It also covers a
		// ServiceException from getCurrentTable, which leaves rowName null.
		if (rowName == null || rowName.equals("")) {
			rowName = "row";
		}

		((AlertDialog) dialog).setMessage("Delete " + rowName + "?");
	}
	
	private void startTask(BackgroundTask task, String message) {
		// The host is matched against the three base activity types that offer runTask; any other
		// host throws IllegalStateException.
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).runTask(task, message);
		} else if (activity instanceof BaseListActivity) {
			((BaseListActivity)activity).runTask(task, message);
		} else if (activity instanceof BaseTabActivity) {
			((BaseTabActivity)activity).runTask(task, message);
		} else {
			throw new IllegalStateException("Cannot start task from activity " + activity);
		}
	}
	
	void requestDelete(JSONObject data, boolean retryOnDenied) {
		// When login is needed, the data argument is not carried along; after login,
		// onActivityResult deletes pendingData instead.
		if (client.hasOAuth() && client.getOAuthClient().needsLogin()) {
			Intent i = client.getOAuthClient().createAccessTokenIntent(activity);
			activity.startActivityForResult(i, INVOKE_OAUTH);
		} else {
			performDelete(data, retryOnDenied);
		}
	}
	
	void deleteRow(JSONObject data) {
		// A user-confirmed delete allows one retry after an access-denied error.
		requestDelete(data, true);
	}

	private void performDelete(JSONObject data, boolean retryOnDenied) {
		try {
			// The task gets the current table's id, not the row's id; the row itself travels as
			// the task's params.
			startTask(new DataTableDeleteTask(client, client.getCurrentTable().getId(), data, retryOnDenied), "Deleting");
		} catch (ServiceException ex) {
			Toast.makeText(activity, "Error: " + ErrorMessages.messageFor(ex), Toast.LENGTH_LONG).show();
		}
	}

	private Dialog createDeleteDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setMessage("Delete row?");
	        builder.setPositiveButton("Yes", new ConfirmDeleteListener(this))
                   .setNegativeButton("No", new CancelDeleteListener(this));
	        
	        return builder.create();
	}
	
	final void onDeleted() {
		Toast.makeText(activity.getBaseContext(), "Item has been deleted.", Toast.LENGTH_SHORT).show();
		
		// Only the detail view closes itself after a delete, returning result code 1001 to the
		// activity that started it.
		if (activity instanceof DataTableViewActivity) {
			activity.setResult(1001);
			activity.finish();
		}
	}

	/**
	 * Returns null for any id other than CONFIRM_DELETE.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
        
        switch (id) {
        case CONFIRM_DELETE:
        		dialog = createDeleteDialog();
	    	default:
	    		break;
        }

        return dialog;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) throws AbortException {
		switch (requestCode) {
		case INVOKE_OAUTH:
			// Any result other than 1001 with a stored credential aborts. After a successful login
			// the delete runs with retries off, so a second denial shows an error instead of
			// looping.
			if (resultCode == 1001 && client.getOAuthClient().hasCredential()) {
				performDelete(pendingData, false);
			} else {
				throw new AbortException("Access Denied");
			}
			break;
		}
	}
	
	
	protected void onPrepareDialog(int id, Dialog dialog) {
	   switch(id) {
	   case CONFIRM_DELETE:
		   updateDeleteMessage(dialog);
		   break;
	   }
	}

	public void openCreate() {
        	Intent intent = new Intent(activity, DataTableUpdateActivity.class);
	        
	        intent.putExtra("schemaUrl", client.getTableRef());
	        intent.putExtra("adlScreen", client.getContext().getKey());
	        intent.putExtra("action", "create");
	        intent.putExtra("paramPrefix", client.getCredentialPrefix());

	        activity.startActivityForResult(intent, OPEN_CREATE);
	}

	public void openRead(String id) {
        	Intent intent = new Intent(activity, DataTableViewActivity.class);
	        
	        intent.putExtra("schemaUrl", client.getTableRef());
	        intent.putExtra("adlScreen", client.getContext().getKey());
	        intent.putExtra("itemId", id);
	        intent.putExtra("action", "read");
	        intent.putExtra("paramPrefix", client.getCredentialPrefix());

	        activity.startActivityForResult(intent, OPEN_READ);
	}

	public void openUpdate(String id) {
        	Intent intent = new Intent(activity, DataTableUpdateActivity.class);
	        
	        intent.putExtra("schemaUrl", client.getTableRef());
	        intent.putExtra("adlScreen", client.getContext().getKey());
	        intent.putExtra("itemId", id);
	        intent.putExtra("action", "update");
	        intent.putExtra("paramPrefix", client.getCredentialPrefix());

	        activity.startActivityForResult(intent, OPEN_UPDATE);
	}

	public void openList(String tableName, String query) {
    	Intent intent = new Intent(activity, DataTableListActivity.class);
        
        // Unlike the other open methods, the schema URL here is getTable() joined with '#' and the
        // target table name.
        intent.putExtra("schemaUrl", client.getTable() + "#" + tableName);
        intent.putExtra("adlScreen", client.getContext().getKey());
        intent.putExtra("query", query);
        intent.putExtra("paramPrefix", client.getCredentialPrefix());

        activity.startActivityForResult(intent, OPEN_LIST);
	}

	public void confirmDelete(JSONObject data) {
        pendingData = data;
        activity.showDialog(CONFIRM_DELETE);
	}

	public void saveState(Bundle outState) {
	}
	
	public void restoreState(Bundle inState) {
	}

	public void pause() {
	}

	public void resume() {
	}

}
