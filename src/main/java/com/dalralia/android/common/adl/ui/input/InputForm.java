/*
 * Holds one InputValidator for each field of a Form: top-level fields first, then each section's
 * fields in order. It applies and collects values by field name, and it re-runs value expressions
 * until they settle, resolving names through FormValueLookup. Validation runs over every row.
 */
package com.dalralia.android.common.adl.ui.input;

import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Section;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputForm
{
	private Form form;
	private List<InputValidator> rows;
	private VariableResolver lookup;
	
	public InputForm(Form form)
	{
		this.form = form;
		this.rows = new ArrayList<InputValidator>();
		// The lookup keeps a reference to this form, so expressions always see the row values as
		// they are during evaluation.
		this.lookup = new FormValueLookup(this);
		
		for (FormField field : this.form.getFields())
		{
			rows.add(new InputValidator(field));
		}
		for (Section section : this.form.getSections())
		{
			for (FormField field : section.getFields())
			{
				rows.add(new InputValidator(field));
			}
		}
	}
	
	public Form getForm()
	{
		return form;
	}
	
	public String getValue(FormField field)
	{
		InputValidator row = findRow(field);
		return (row != null ? row.getValue() : null);
	}
	
	public String getValueByName(String fieldName)
	{
		InputValidator row = findRowByName(fieldName);
		return (row != null ? row.getValue() : null);
	}
	
	/**
	 * Rows without a name are skipped. A name missing from the map keeps the current value, unless
	 * applyDefaults resets it to the field default or to "" when that default is null.
	 */
	public void applyValues(Map<String, String> values, boolean applyDefaults)
	{
		for (InputValidator row : rows)
		{
			String fieldName = row.getAttributes().getName();
			if (fieldName == null || fieldName.equals(""))
				continue;				
			
			String v = values.get(fieldName);
			if (v != null)
			{
				row.setValue(v);
			}
			else if (applyDefaults)
			{
				String defVal = row.getAttributes().getValue();
				if (defVal == null) 
					defVal = "";
				row.setValue(defVal);
			}
		}
	}
	
	public InputValidator findRow(FormField field)
	{
		for (InputValidator row : rows)
		{
			// Compares by reference, so an equal but separate FormField object is not found.
			if (field == row.getAttributes())
				return row;
		}
		return null;
	}
	
	public InputValidator findRowByName(String fieldName)
	{
		for (InputValidator row : rows)
		{
			if (fieldName.equalsIgnoreCase(row.getAttributes().getName()))
				return row;
		}
		return null;
	}
	
	public Map<String, String> getValues()
	{
		// A LinkedHashMap keeps the row order, and unnamed or invisible rows are left out.
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (InputValidator row : rows)
		{
			String fieldName = row.getAttributes().getName();
			if (fieldName == null || fieldName.equals("")
				|| !row.getAttributes().isVisible())
			{
				continue;				
			}
			m.put(fieldName, row.getValue());
		}
		return m;
	}
	
	public List<InputValidator> getRows()
	{
		return rows;
	}

	/**
	 * Runs passes over all rows until a pass changes nothing. For example, if B depends on A, pass
	 * 1 updates B and pass 2 changes nothing, so the method returns true. An eleventh pass throws.
	 */
	public boolean evaluate() 
	{
		boolean hit = false;
		boolean stable = false;
		int iterations = 0;
		while (!stable)
		{
			iterations++;
			if (iterations > 10)
					throw new RuntimeException("Exceeded number of input form evaluation iterations.  There may be a cycle in the input value expressions.");
			
			stable = true;
			for (InputValidator row : rows)
			{
				if (row.evaluate(lookup)) 
				{
					stable = false;
					hit = true;
				}
			}
		}		
		
		return hit;
	}
	
	public boolean validateAll()
	{
		// Every row is validated with no early exit, so each row runs its own validate.
		boolean valid = true;
		for (InputValidator row : rows)
		{
			if (!row.validate())
				valid = false;
		}
		return valid;
	}

	public boolean allFilled() 
	{
		for (InputValidator row : rows)
		{
			if (!row.isValid())
				return false;
		}
		return true;
	}			
}
