package com.dalralia.android.common.ui.imageloader;

/**
 * Told of swipes across a screen; each answers whether it handled the swipe.
 */
public interface SwipeListener {

    boolean onSwipeRight();

    boolean onSwipeLeft();

    boolean onSwipeDown();

    boolean onSwipeUp();
}
