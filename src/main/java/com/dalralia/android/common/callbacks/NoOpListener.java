/*
 * Implements the analytics tracker callbacks and an extra onResult method with empty bodies, so
 * every call does nothing.
 */
package com.dalralia.android.common.callbacks;

public class NoOpListener implements AnalyticsTracker {

	@Override
	public void untrackScreen(String message) {
	}

	@Override
	public void trackScreen(String message) {
	}

	@Override
	public void track() {
	}

	public void onResult(String result, String result2) {
	}

}
