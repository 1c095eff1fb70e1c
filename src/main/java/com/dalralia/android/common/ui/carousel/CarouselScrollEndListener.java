package com.dalralia.android.common.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Selects the item the carousel has turned to.
 */
class CarouselScrollEndListener extends AnimatorListenerAdapter {
	final Carousel carousel;
	final float target;
	/**
	 * A cancelled ValueAnimator still calls onAnimationEnd, so this flag is what stops settling.
	 */
	private boolean cancelled;

	CarouselScrollEndListener(Carousel carousel, float target) {
		this.carousel = carousel;
		this.target = target;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!cancelled) {
			carousel.settleAt(target);
		}
	}
}
