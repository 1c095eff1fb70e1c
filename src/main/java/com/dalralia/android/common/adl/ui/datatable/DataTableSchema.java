/*
 * Root of a parsed datatable schema: the required api attribute, the auth list, and the tables
 * DataTableSchemaParser adds through getTables as it reads <table> elements.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

import com.dalralia.android.common.util.ServiceException;

public class DataTableSchema {
	private String version;
	private String name;
	private String api;
	private List<String> auth;

	private List<TableSchema> tables;
	
	public DataTableSchema(Attributes atts) throws ServiceException {
		this.version = atts.getValue("version");
		this.name = atts.getValue("name");
		this.api = atts.getValue("api");

		if (api == null || api.equals("")) {
			throw new ServiceException("Datatable <schema> element must have a non-empty 'api' attribute.");
		}

		this.auth = parseList(atts.getValue("auth"));
		
		tables = new ArrayList<TableSchema>();
	}
	
	/**
	 * Splits on commas, trims each token and drops empty ones; null gives an empty list. Example:
	 * " a, ,b" gives [a, b].
	 */
	private List<String> parseList(String list) {
		List<String> items = new ArrayList<String>();
		
		if (list != null) {
			StringTokenizer st = new StringTokenizer(list, ",");
			
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				
				if (!token.equals("")) {
					items.add(token);
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Returns the first table with this id, or null; id must not be null.
	 */
	public TableSchema findTable(String id) {
		for( TableSchema table : tables ) {
			if (id.equals(table.getId())) {
				return table;
			}
		}
		
		return null;
	}
	
	public String getApi() {
		return api;
	}
	
	public List<String> getAuth() {
		return auth;
	}
	
	public List<TableSchema> getTables() {
		return tables;
	}
}
