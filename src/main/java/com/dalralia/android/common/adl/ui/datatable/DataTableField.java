/*
 * Form field parsed from a schema <field> element. It adds the table name and a separate
 * FieldAction for the create, read and update screens. isAllowed uses those actions, the hidden
 * flags and the table's list info to decide whether the field appears for a given action.
 */
package com.dalralia.android.common.adl.ui.datatable;

import org.xml.sax.Attributes;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.util.ServiceException;

/**
 * Represents a form field in an application.
 *
 */
public class DataTableField extends FormField {
	private String tableName;
	private FieldAction createAction;
	private FieldAction readAction;
	private FieldAction updateAction;

	public DataTableField(Attributes atts) throws ServiceException {
		super(atts);
		tableName = atts.getValue("table");
		// When the attribute is absent or empty, the field is editable on create and update and
		// read-only on read.
		createAction = parseAction(atts.getValue("oncreate"),FieldAction.UPDATE);
		readAction = parseAction(atts.getValue("onread"), FieldAction.READ_ONLY);
		updateAction = parseAction(atts.getValue("onupdate"), FieldAction.UPDATE);
	}
	
	/**
	 * Matching is case-insensitive. Any other text throws ServiceException, which the schema
	 * parser turns into a SAXException.
	 */
	private FieldAction parseAction(String actionText, FieldAction defaultValue) throws ServiceException {
		if (actionText == null || actionText.equals("")) {
			return defaultValue;
		} else if (actionText.equalsIgnoreCase("update")) {
			return FieldAction.UPDATE;
		} else if (actionText.equalsIgnoreCase("readonly")) {
			return FieldAction.READ_ONLY;
		} else if (actionText.equalsIgnoreCase("hide")) {
			return FieldAction.HIDE;
		} else if (actionText.equalsIgnoreCase("omit")) {
			return FieldAction.OMIT;
		} else if (actionText.equalsIgnoreCase("info")) {
			return FieldAction.INFO;
		} else {
			throw new ServiceException("Unknown field action: " + actionText);
		}
	}
	
	public FieldAction getCreateAction() {
		return createAction;
	}
	
	public FieldAction getReadAction() {
		return readAction;
	}
	
	public FieldAction getUpdateAction() {
		return updateAction;
	}
	
	public boolean isAllowed(TableSchema schema, String action) {
		// Hidden fields are excluded for every action. Unknown actions, and "list" with a null
		// schema, fall through to true.
		if (getType().equals("hidden") || (getHidden() != null && getHidden().equals("1"))) {
			return false;
			
		} else if (action == null) {
			return true;
			
		} else if (action.equals("create")) {
			FieldAction act = getCreateAction();
			
			return act != FieldAction.HIDE && act != FieldAction.OMIT;
			
		} else if (action.equals("update")) {
			FieldAction act = getUpdateAction();
			
			return act != FieldAction.HIDE && act != FieldAction.OMIT;
			
		} else if (action.equals("read")) {
			FieldAction act = getReadAction();
			
			return act != FieldAction.HIDE && act != FieldAction.OMIT;

		} else if (action.equals("list") && schema != null) {
			// A listinfo entry may carry text after a colon; only the trimmed part before it is
			// compared to the field name. Example: the entries "title:Title" and "price" admit the
			// fields title and price.
			for(String info : schema.getListInfo()) {
				int index = info.indexOf(':');
				String testField = null;
				
				if (index >= 0) {
					testField = info.substring(0,index).trim();
				} else {
					testField = info;
				}
				
				if (getName().equals(testField)) {
					return true;
				}
			}
			
			return false;
		}
		
		return true;
	}

}
