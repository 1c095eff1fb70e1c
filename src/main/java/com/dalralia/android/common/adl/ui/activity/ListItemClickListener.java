package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

/**
 * Opens the tapped entry's screen.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
	final ListAdlScreenActivity activity;

	ListItemClickListener(ListAdlScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Screen screen = (Screen) parent.getAdapter().getItem(position);
		AdlApplication.getInstance().getActivityRouter().openScreen(activity, screen);
	}
}
