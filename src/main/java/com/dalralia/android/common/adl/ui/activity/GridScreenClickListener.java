package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

/**
 * Opens the screen of a grid icon.
 */
class GridScreenClickListener implements View.OnClickListener {
	final GridAdlScreenActivity activity;
	final Screen screen;

	GridScreenClickListener(GridAdlScreenActivity activity, Screen screen) {
		this.activity = activity;
		this.screen = screen;
	}

	@Override
	public void onClick(View view) {
		// Opening goes through the application's router, with this grid activity as the starting
		// point.
		AdlApplication.getInstance().getActivityRouter().openScreen(activity, screen);
	}
}
