/*
 * One <table> element of a datatable schema: its id, display name, row id and row name keys, list
 * columns, allowed actions, filters, and the fields the parser appends through getFields. The
 * constructor rejects any of the four required attributes when missing or empty. It fills defaults
 * for the optional ones.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

public class TableSchema {
	private String id;
	private String name;
	private String rowId;
	private String rowName;
	private List<String> listInfo;
	private List<String> actions;
	private Map<String,String> filters;
	private List<DataTableField> fields;

	public TableSchema(Attributes atts) throws ServiceException {
        this.id = atts.getValue("id");
        
		if (this.id == null || this.id.equals("")) {
            throw new ServiceException("Table in datatable schema must have a non-empty 'id' attribute.");
		}
        
        this.name = atts.getValue("name");
        
		if (this.name == null || this.name.equals("")) {
            throw new ServiceException("Table '" + id + "' in datatable schema must have a non-empty 'name' attribute.");
		}
        
        this.rowId = atts.getValue("rowid");
        
		if (this.rowId == null || this.rowId.equals("")) {
            throw new ServiceException("Table '" + id + "' in datatable schema must have a non-empty 'rowid' attribute.");
		}
        
        this.rowName = atts.getValue("rowname");
        
		if (this.rowName == null || this.rowName.equals("")) {
            throw new ServiceException("Table '" + id + "' in datatable schema must have a non-empty 'rowname' attribute.");
		}
        
		listInfo = StringUtils.split(atts.getValue("listinfo"),',',true);

		// Without an actions attribute the table allows "all", which hasAction treats as matching
		// any action.
		if (atts.getValue("actions") == null || atts.getValue("actions").equals("")) {
			this.actions = new ArrayList<String>();
			this.actions.add("all");
		} else {
			this.actions = StringUtils.split(atts.getValue("actions"),',',true);
		}
		
		// name is already set here, so parseFilters can name the table in its error message.
		this.filters = parseFilters(atts.getValue("filters"));
		
		fields = new ArrayList<DataTableField>();
	}
	
	private Map<String,String> parseFilters(String filterSpec) throws ServiceException {
		Map<String,String> filters = new LinkedHashMap<String,String>();
		
		// Null or blank text gives an empty map; otherwise the text is split at '|' into items
		// taken in pairs.
		if (filterSpec == null || filterSpec.trim().length() <= 0) {
			// Do nothing; it is an empty set of filters.
		} else {
			List<String> filterVals = StringUtils.split(filterSpec, '|', true);
			
			if (filterVals.size() % 2 != 0) {
				throw new ServiceException("The filters attribute for table '" + name + "' must have an even number of items.");
			} else {
				for(int i = 0; i < filterVals.size() - 1; i += 2) {
					String name = filterVals.get(i);
					String value = filterVals.get(i + 1);
					
					// The map is keyed by the second item of each pair and maps to the first, in
					// input order: the items [a, 1, b, 2] give {1=a, 2=b}. A repeated key keeps
					// its first position but takes the later value.
					filters.put(value, name);
				}
			}
		}
		
		return filters;
	}

	public String getId() {
		return id;
	}
	
	public boolean hasAction(String action) {
		for(String act : actions) {
			// Case-insensitive, and an "all" entry matches anything. Example: the actions [read,
			// update] give true for "READ" and false for "delete".
			if (act.equalsIgnoreCase(action) || act.equalsIgnoreCase("all")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * First field with this name, or null; fieldName must not be null.
	 */
	public DataTableField findField(String fieldName) {
		for( DataTableField field : fields ) {
			if (fieldName.equals(field.getName())) {
				return field;
			}
		}
		
		return null;
	}

	public String getName() {
		return name;
	}
	
	public String getRowId() {
		return rowId;
	}
	
	public String getRowName() {
		return rowName;
	}
	
	public List<String> getListInfo() {
		return listInfo;
	}
	
	public Map<String,String> getFilters() {
		return filters;
	}
	
	public List<DataTableField> getFields() {
		return fields;
	}
	
}
