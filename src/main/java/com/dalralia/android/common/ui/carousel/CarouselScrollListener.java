package com.dalralia.android.common.ui.carousel;

import android.animation.ValueAnimator;

/**
 * Moves the carousel along while it turns to an item.
 */
class CarouselScrollListener implements ValueAnimator.AnimatorUpdateListener {
	final Carousel carousel;

	CarouselScrollListener(Carousel carousel) {
		this.carousel = carousel;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Called each frame with a possibly fractional offset between the start and the target.
		carousel.setScrollOffset((Float) animation.getAnimatedValue());
	}
}
