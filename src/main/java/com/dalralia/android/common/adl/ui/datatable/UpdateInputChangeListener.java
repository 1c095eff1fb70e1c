package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.ui.input.ActionRow;
import com.dalralia.android.common.adl.ui.input.ValueChangeCallback;

/**
 * Opens the list named by the row's field whenever a row reports a change.
 */
class UpdateInputChangeListener implements ValueChangeCallback {
	
	/**
	 * activity containing the widget
	 */
	final DataTableUpdateActivity activity;

	UpdateInputChangeListener(DataTableUpdateActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onChange(ActionRow row) {
		activity.openListFromField(row.getValidator().getAttributes());
	}
	
};
