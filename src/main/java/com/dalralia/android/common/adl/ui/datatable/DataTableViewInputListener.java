package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.ui.input.ActionRow;
import com.dalralia.android.common.adl.ui.input.ValueChangeCallback;

/**
 * Click callback of a tableref row: opens the related list its field names.
 */
class DataTableViewInputListener implements ValueChangeCallback {
	final DataTableViewActivity activity;
	
    DataTableViewInputListener(DataTableViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onChange(ActionRow aRow) {
		DataTableViewActivity.openListFromField(activity, aRow.getValidator().getAttributes());
	}
}
