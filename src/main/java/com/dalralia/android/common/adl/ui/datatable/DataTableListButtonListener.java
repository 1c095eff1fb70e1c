package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/**
 * Any click on the attached button opens the create flow.
 */
class DataTableListButtonListener implements View.OnClickListener {
	final DataTableListActivity listActivity;

	DataTableListButtonListener(DataTableListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void onClick(View view) {
		this.listActivity.openCreate();
	}
}
