package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

/**
 * Runs the action of the tapped carousel item.
 */
class CarouselItemClickListener implements AdapterView.OnItemClickListener {
	final CarouselAdlScreenActivity activity;

	CarouselItemClickListener(CarouselAdlScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The carousel's adapter must hold Screen items, or this cast fails.
		activity.runAction((Screen) parent.getAdapter().getItem(position));
	}
}
