/*
 * Resolves a variable name to the current value of the form row with that name, ignoring case, as
 * a STRING expression, or returns null when no row matches.
 */
package com.dalralia.android.common.adl.ui.input;

class FormValueLookup implements VariableResolver
{
	final InputForm form;
	
	FormValueLookup(InputForm form)
	{
		this.form = form;
	}
	
	@Override
	public FormExpr resolve(String name)
	{
		InputValidator row = form.findRowByName(name);
		if (row != null)
		{
			return new FormExpr(FormExprType.STRING, row.getValue());
		}
		else
			return null;
	}
}
