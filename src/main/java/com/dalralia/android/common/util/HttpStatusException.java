package com.dalralia.android.common.util;

import java.io.IOException;

/**
 * Thrown when a server answers with a status other than 200.
 */
public class HttpStatusException extends IOException {

	private final int statusCode;
	private final String responseText;

	public HttpStatusException(int statusCode, String responseText) {
		// The message is "HTTP 404 text" with a response text, else "HTTP 404". ErrorMessages
		// shows its own wording for this class.
		super("HTTP " + statusCode + (responseText != null ? " " + responseText : ""));
		this.statusCode = statusCode;
		this.responseText = responseText;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseText() {
		return responseText;
	}
}
