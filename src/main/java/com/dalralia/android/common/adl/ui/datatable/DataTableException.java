/*
 * Abort exception carrying a normalized error code and reason. Each public constructor builds a
 * DataTableErrorInfo from its input and copies both values. The message reads "code: reason", e.g.
 * "AccessDenied: Access denied.".
 */
package com.dalralia.android.common.adl.ui.datatable;

import org.json.JSONObject;

import com.dalralia.android.common.util.AbortException;

public class DataTableException extends AbortException {
	private String code;
	private String reason;
	
	private DataTableException(DataTableErrorInfo info) {
		super(info.code + ": " + info.reason);
		code = info.code;
		reason = info.reason;
	}
	
	private DataTableException(DataTableErrorInfo info, Throwable cause) {
		super(info.code + ": " + info.reason, cause);
		code = info.code;
		reason = info.reason;
	}

	public DataTableException(String code, String reason) {
		this(new DataTableErrorInfo(code, reason));
	}
	
	/**
	 * Keeps the cause, so the original exception stays reachable.
	 */
	public DataTableException(Throwable cause) {
		this(new DataTableErrorInfo(cause), cause);
	}	

	public DataTableException(JSONObject errorObj) {
		this(new DataTableErrorInfo(errorObj));
	}

	public String getCode() {
		return code;
	}
	
	public String getReason() {
		return reason;
	}
}
