/*
 * Represents a form section: name, label, icon and a hidden value from attributes, plus its fields
 * in insertion order.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Section {

	private String name;
	private String label;
	private String icon;
	private String hidden;
	private List<FormField> fields;

	public Section(Attributes atts) {
		name = atts.getValue("name");
		label = atts.getValue("label");
		icon = atts.getValue("icon");
		// The hidden value comes from the attribute spelled hidden_ with a trailing underscore,
		// not hidden.
		hidden = atts.getValue("hidden_");

		fields = new ArrayList<FormField>();
	}

	public String getName() {
		return name;
	}

	public void addField(FormField field) {
		fields.add(field);
	}

	public String getLabel() {
		return label;
	}

	public List<FormField> getFields() {
		return fields;
	}
}
