/*
 * Starts a search by calling runSearch(false) on each click of the attached button.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class DataTableSearchButtonListener implements View.OnClickListener {
	final DataTableSearchActivity searchActivity;
	
	DataTableSearchButtonListener(DataTableSearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public void onClick(View view) {
		this.searchActivity.runSearch(false);
	}
}
