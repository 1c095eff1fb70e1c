package com.dalralia.android.common.adl.ui.datatable;

import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.input.ActionRow;
import com.dalralia.android.common.adl.ui.input.ValueChangeCallback;

/**
 * Change callback that deletes the row whose data rides on the changed action row's action.
 */
class DataTableViewInputListener implements ValueChangeCallback {
	final DataTableViewActivity activity;
	
    DataTableViewInputListener(DataTableViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onChange(ActionRow aRow) {
		JSONObject data = aRow.getAction().getData();
		
		// Goes through deleteRow, so delete is retried once after an access-denied reply.
		activity.getActions().deleteRow(data);
	}
}
