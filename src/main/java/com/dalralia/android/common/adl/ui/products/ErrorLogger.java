package com.dalralia.android.common.adl.ui.products;

import com.dalralia.android.common.util.LogUtil;

/**
 * Logs an error that a screen handled by carrying on.
 */
public final class ErrorLogger {

	private static final String TAG = LogUtil.tagFor(ErrorLogger.class);

	/**
	 * Static helper only; never instantiated.
	 */
	private ErrorLogger() {
	}

	public static void log(Throwable error) {
		// Logged only at verbose level, with the cause, since the screen carried on.
		LogUtil.verboseWithCause(TAG, "Error ignored", error);
	}
}
