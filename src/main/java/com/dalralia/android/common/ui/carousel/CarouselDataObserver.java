package com.dalralia.android.common.ui.carousel;

import android.database.DataSetObserver;

/**
 * Rebuilds the carousel when its adapter's data changes.
 */
class CarouselDataObserver extends DataSetObserver {
	final Carousel carousel;

	CarouselDataObserver(Carousel carousel) {
		this.carousel = carousel;
	}

	/**
	 * Both a change and an invalidation rebuild every item and reselect the first.
	 */
	@Override
	public void onChanged() {
		carousel.reloadItems();
	}

	@Override
	public void onInvalidated() {
		carousel.reloadItems();
	}
}
