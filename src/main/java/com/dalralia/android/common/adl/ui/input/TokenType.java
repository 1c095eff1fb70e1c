package com.dalralia.android.common.adl.ui.input;

/**
 * Token type definitions.
 *
 */
public enum TokenType {
	/**
	 * Undefined token type before it is parsed.
	 */
	UNDEFINED, 
	
	/**
	 * Variable name.
	 */
	NAME, 
	
	/**
	 * Numeric value.
	 */
	NUMBER, 
	
	/**
	 * String value.
	 */
	STRING, 
	
	/**
	 * Operator.
	 */
	OPERATOR, 
	
	/**
	 * Name of the function.
	 */
	FUNCTION_NAME;
}
