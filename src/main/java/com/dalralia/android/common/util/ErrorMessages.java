package com.dalralia.android.common.util;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns an error into a text to show the user.
 */
public final class ErrorMessages {

	private ErrorMessages() {
	}

	/**
	 * True when the error carries a message of its own.
	 */
	public static boolean hasUserMessage(Throwable error) {
		// A blank message counts as none.
		return error != null && error.getMessage() != null && error.getMessage().trim().length() > 0;
	}

	public static String messageFor(Throwable error) {
		if (error == null) {
			return "Unknown error";
		}
		// Known network errors are tested before the message, so their fixed texts win over
		// whatever the exception says.
		if (error instanceof NoNetworkException || error instanceof UnknownHostException) {
			return "No network connection is available.";
		}
		if (error instanceof SocketTimeoutException) {
			return "The server did not answer in time.";
		}
		if (error instanceof HttpStatusException) {
			return "The server answered with an error (" + ((HttpStatusException) error).getStatusCode() + ").";
		}
		if (hasUserMessage(error)) {
			return error.getMessage();
		}
		// With no message, the cause is tried next. The class's simple name is the last resort.
		return error.getCause() != null ? messageFor(error.getCause()) : error.getClass().getSimpleName();
	}
}
