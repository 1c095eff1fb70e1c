/*
 * Reduces an error to a code and a readable reason, built from explicit strings, a thrown
 * exception or a JSON error object. The string and JSON constructors replace a missing or empty
 * code with "UnknownError". All three fill a missing or empty reason with defaultReason's text for
 * the code.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.io.IOException;

import org.json.JSONObject;

import com.dalralia.android.common.util.HttpStatusException;

class DataTableErrorInfo {
	String code;
	String reason;
	
	public DataTableErrorInfo(String code, String reason) {
		this.code = code;
		this.reason = reason;
		
		if (this.code == null || this.code.equals("")) {
			this.code = "UnknownError";
		}

		if (this.reason == null || this.reason.equals("")) {
			this.reason = defaultReason(this.code);
		}
	}
	
	public DataTableErrorInfo(Throwable th) {
		if (th instanceof HttpStatusException) {
			HttpStatusException ex = (HttpStatusException) th;
			
			// A 401 status becomes "AccessDenied", the code DataTableTask checks before retrying a
			// request.
			if (ex.getStatusCode() == 401) {
				code = "AccessDenied";
				reason = th.getMessage();
			} else {
				code = "HTTPError";
				reason = th.getMessage();
			}
		} else if (th instanceof IOException) {
			code = "IOError";
			reason = th.getMessage();
		} else if (th instanceof DataTableException) {
			code = ((DataTableException) th).getCode();
			reason = ((DataTableException) th).getReason();
		} else {
			code = "InternalError";
			reason = th.getMessage();
		}

		if (reason == null || reason.equals("")) {
			reason = defaultReason(code);
		}
	}

	public DataTableErrorInfo(JSONObject errorObj) {
		// optString's fallback covers only an absent key; a present but empty code is replaced
		// just below. Example: {"code":"SessionTimedOut"} yields the reason "Session timed out.".
		code = errorObj.optString("code", "UnknownError");
		reason = errorObj.optString("reason","");

		if (code == null || code.equals("")) {
			code = "UnknownError";
		}

		if (reason == null || reason.equals("")) {
			reason = defaultReason(code);
		}
	}

	/**
	 * Codes match case-insensitively. An unrecognized non-empty code is echoed: "Quota" gives
	 * "Unknown error (Quota)".
	 */
	private String defaultReason(String code) {
		if (code == null) {
			return "Unknown error";
		} else if (code.equalsIgnoreCase("SessionTimedOut")) {
			return "Session timed out.";
		} else if (code.equalsIgnoreCase("AccessDenied")) {
			return "Access denied.";
		} else if (code.equalsIgnoreCase("IOError")) {
			return "Network error.";
		} else if (code.equalsIgnoreCase("HTTPError")) {
			return "Network error.";
		} else if (code.equalsIgnoreCase("InvalidArgument")) {
			return "Invalid Argument.";
		} else if (code.equalsIgnoreCase("InternalError")) {
			return "Internal error.";
		} else if (code.equalsIgnoreCase("UnknownError")) {
			return "Unknown error.";
		} else if (!code.equalsIgnoreCase("")) {
			return "Unknown error (" + code + ")";
		} else {
			return "Unknown error";
		}
	}
}
