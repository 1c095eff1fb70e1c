package com.dalralia.android.common.util;

/**
 * Process-wide settings made once when the application starts.
 */
public final class SystemSetup {

	private SystemSetup() {
	}

	/**
	 * Turns off the reuse of HTTP connections, so a request never goes out on a connection that
	 * the server has already closed.
	 */
	public static void setup() {
		// A system property, so it holds for the whole process and every connection opened later.
		System.setProperty("http.keepAlive", "false");
	}
}
