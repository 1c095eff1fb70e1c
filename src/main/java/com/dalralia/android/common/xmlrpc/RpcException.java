/*
 * Turns an XML-RPC fault struct into a checked exception whose message joins the code and string,
 * as in 4: Too many parameters.
 */
package com.dalralia.android.common.xmlrpc;

import java.util.Map;

/**
 * A convenience class for returning XML-RPC faults as exceptions.
 **/
public class RpcException extends Exception {
	private int faultCode;
	private String faultString;
	
	public RpcException(Map<String, RpcValue> fault) {
		// A static helper builds the message because the super call must come before any field is
		// set.
		super(describeFault(fault));
		
		// Map.get returns null for a missing key, so a fault lacking faultCode or faultString
		// fails here.
		faultCode = fault.get("faultCode").getInt();
		faultString = fault.get("faultString").getString();
	}
	
	private static String describeFault(Map<String, RpcValue> fault) {
		return fault.get("faultCode").getInt()
				+ ": " + fault.get("faultString").getString();
	}
}
