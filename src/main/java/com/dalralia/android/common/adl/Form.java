/*
 * Models a form read from markup: its name, method, action and return type, its fields and
 * sections appended in document order, and named parameters set through ParamSink. Section layout
 * defaults to same-page and maxRows to zero when they are absent.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Form implements ParamSink {

	private String name;
	private String method;
	private String action;
	private String returnType;
	private String sectionLayout;
	private List<FormField> fields;
	private List<Section> sections;
	private Map<String, String> params;
	private int maxRows;

	public Form(String name, String method, String action, String returnType) {
		this.name = name;
		this.method = method;
		this.action = action;
		this.returnType = returnType;

		this.sectionLayout = "same-page";

		fields = new ArrayList<FormField>();
		sections = new ArrayList<Section>();
		params = new HashMap<String, String>();
	}

	public Form(Attributes atts) {
		// Delegates to the four-argument constructor first, so the lists and map exist before the
		// optional attributes below are read.
		this(atts.getValue("name"), atts.getValue("method"), atts.getValue("action"), atts.getValue("returntype"));
		sectionLayout = atts.getValue("sectionlayout");
		if (sectionLayout == null)
			sectionLayout = "same-page";
		String att = atts.getValue("maxrows");
		// An empty, missing or non-numeric maxrows, such as "ten", leaves maxRows at zero rather
		// than failing the parse.
		if (att != null && !att.equals("")) {
			try {
				maxRows = Integer.parseInt(att);
			} catch (NumberFormatException e) {
			}
		}
	}

	public String getReturnType() {
		return returnType;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public void addSection(Section s) {
		sections.add(s);
	}

	public void addField(FormField field) {
		fields.add(field);
	}

	@Override
	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public String getMethod() {
		return method;
	}

	public String getAction() {
		return action;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public String getName() {
		return name;
	}

	public List<FormField> getFields() {
		return fields;
	}

	public List<Section> getSections() {
		return sections;
	}
}
