/*
 * Receives key-value parameters; AdlDocument, Form and Screen store them in maps.
 */
package com.dalralia.android.common.adl;

public interface ParamSink {

	public void putParam(String key, String value);
}
