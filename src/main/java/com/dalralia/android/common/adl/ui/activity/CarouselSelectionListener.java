package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

/**
 * Keeps the title in step with the selected carousel item.
 */
class CarouselSelectionListener implements AdapterView.OnItemSelectedListener {
	final CarouselAdlScreenActivity activity;

	CarouselSelectionListener(CarouselAdlScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The adapter items must be Screen objects.
		activity.showTitle((Screen) parent.getAdapter().getItem(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// showTitle is given null when nothing is selected.
		activity.showTitle(null);
	}
}
