/*
 * Opens a tapped data sheet's link, with its title, through the application's activity router; the
 * item is read back from the list adapter at the clicked position, so that adapter must hold
 * DataSheet objects.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApplication;

/**
 *	Handles a click in the data sheets list
 * 
 */
class DataSheetClickListener implements AdapterView.OnItemClickListener {
	final DataSheetsActivity activity;
	DataSheetClickListener(DataSheetsActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
		DataSheet sheet = (DataSheet) parent.getAdapter().getItem(position);			
		AdlApplication app = AdlApplication.getInstance();			
		app.getActivityRouter().openUrlWithOptions(activity, 
			sheet.getLink(), sheet.getTitle(), true, true, true, 
			-1, null);
	}			
};
