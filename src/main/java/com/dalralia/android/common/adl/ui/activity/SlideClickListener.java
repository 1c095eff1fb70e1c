package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Link;

/**
 * Opens the target of the tapped slide.
 */
class SlideClickListener implements AdapterView.OnItemClickListener {
	final SlidesActivity activity;

	SlideClickListener(SlidesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The slide adapter must hold Link items; the tapped one is opened.
		activity.openSlide((Link) parent.getAdapter().getItem(position));
	}
}
