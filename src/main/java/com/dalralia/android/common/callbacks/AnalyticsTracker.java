package com.dalralia.android.common.callbacks;

/**
 * Receives the app's usage events: a start, and each screen shown and left.
 */
public interface AnalyticsTracker {

	/**
	 * A start of the app, not tied to any screen.
	 */
	void track();

	void trackScreen(String title);

	/**
	 * Meant to pair with trackScreen for the same title.
	 */
	void untrackScreen(String title);
}
