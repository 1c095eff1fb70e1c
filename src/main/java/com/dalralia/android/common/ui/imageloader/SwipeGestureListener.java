package com.dalralia.android.common.ui.imageloader;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipes in the main direction of the movement.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Raw pixels, and pixels per second for the velocity; neither is scaled for density.
     */
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;

    private final SwipeListener listener;

    public SwipeGestureListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // With no start event, no swipe is reported.
        if (start == null) {
            return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Ties go to horizontal, and the other axis is then ignored.
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) {
                return false;
            }
            return dx > 0 ? listener.onSwipeRight() : listener.onSwipeLeft();
        }
        if (Math.abs(dy) < MIN_DISTANCE || Math.abs(velocityY) < MIN_VELOCITY) {
            return false;
        }
        return dy > 0 ? listener.onSwipeDown() : listener.onSwipeUp();
    }
}
