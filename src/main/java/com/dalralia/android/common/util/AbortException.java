package com.dalralia.android.common.util;

/**
 * Stops a piece of work with a message meant for the user.
 */
public class AbortException extends RuntimeException {

	/**
	 * Unchecked, so it passes through code that does not declare it.
	 */
	public AbortException(String message) {
		super(message);
	}

	public AbortException(String message, Throwable cause) {
		super(message, cause);
	}
}
