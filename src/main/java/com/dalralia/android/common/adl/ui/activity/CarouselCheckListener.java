package com.dalralia.android.common.adl.ui.activity;

import android.widget.CompoundButton;

/**
 * Filters the carousel by a category when its segment is checked.
 */
class CarouselCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CarouselAdlScreenActivity activity;
	final String filter;

	CarouselCheckListener(CarouselAdlScreenActivity activity, String filter) {
		this.activity = activity;
		this.filter = filter;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only checking applies the filter; the segment that gets unchecked when another is
		// checked changes nothing.
		if (checked) {
			activity.adapter.setFilter(filter);
		}
	}
}
