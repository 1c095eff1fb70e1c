package com.dalralia.android.common.adl.ui.input;

/**
 * Supplies expressions for variable names during FormExpr evaluation.
 */
public interface VariableResolver {

	/**
	 * Resolves the named variable to an expression. A null result is
	 * treated as a #NAME? error by the caller.
	 * 
	 * @param variable the name of the variable to look up
	 * @return the expression for the variable, or null if it cannot be resolved
	 */
	public abstract FormExpr resolve(String variable);

}
