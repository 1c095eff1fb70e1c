package com.dalralia.android.common.adl.ui.input;

/**
 * Node kinds of a FormExpr tree; the PARSER_ values are parse-time tokens, and evaluate() throws a
 * RuntimeException if one is ever reached.
 */
public enum FormExprType {
	/**
	 * Constant number
	 */
	NUMBER,

	/**
	 * Constant string
	 */
	STRING,

	/**
	 * Variable reference
	 */
	VARIABLE,

	/**
	 * Join the operands as strings and return the string result
	 */
	CONCATENATE,

	/**
	 * Convert percent to a value (divide by 100)
	 */
	PERCENT,

	/**
	 * Evaluates to negative value of its operand
	 */
	UNARY_MINUS,

	/**
	 * Add two numbers
	 */
	ADD,

	/**
	 * Subtract two numbers
	 */
	SUBTRACT,

	/**
	 * Multiply two numbers
	 */
	MULTIPLY,

	/**
	 * Divide two numbers
	 */
	DIVIDE,

	/**
	 * Raise the first operand to the power of the second
	 */
	POWER,

	/**
	 * Equal operator
	 */
	EQUAL,

	/**
	 * Not equal operator
	 */
	NOT_EQUAL,

	/**
	 * Less than operator
	 */
	LESS_THAN,

	/**
	 * Less than or equal operator
	 */
	LESS_EQUAL,

	/**
	 * Greater than operator
	 */
	GREATER_THAN,

	/**
	 * Greater than or equal operator
	 */
	GREATER_EQUAL,

	/**
	 * A function stored in text with operands as children
	 */
	FUNCTION,
	
	/**
	 * An error when parsing or evaluating
	 */
	ERROR,
	
	/**
	 * Parser token for "("
	 */
	PARSER_LEFT_PAREN, 
	
	/**
	 * Parser token for ")"
	 */
	PARSER_RIGHT_PAREN, 
	
	/**
	 * Parser token for ","
	 */
	PARSER_COMMA,
	
	/**
	 * Parser token opening a function call
	 */
	PARSER_OPEN_FUNCTION;
}
