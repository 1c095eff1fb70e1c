package com.dalralia.android.common.callbacks;

/**
 * Implements every callback with an empty body, for callers that must pass a listener but want all
 * events ignored.
 */
public class NoOpListener implements AnalyticsTracker {

	@Override
	public void onWarning(String message) {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onResult(String result, String result2) {
	}

}
