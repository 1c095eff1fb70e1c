package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows which slide is in front.
 */
class SlideSelectionListener implements AdapterView.OnItemSelectedListener {
	final SlidesActivity activity;

	SlideSelectionListener(SlidesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position of the slide now in front; losing the selection changes nothing.
		activity.showPage(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
