package com.dalralia.android.common.adl.ui.dashboard;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Shows the dashboard from the picked date.
 */
class DashboardDateListener implements DatePickerDialog.OnDateSetListener {
	final DashboardActivity activity;

	DashboardDateListener(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// month arrives 0-based from the DatePicker and is passed on unchanged, as DashboardTask
		// expects.
		activity.setDate(year, month, dayOfMonth);
	}
}
