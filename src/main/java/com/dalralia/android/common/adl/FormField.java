/*
 * Describes one form input: name, label, type, value, validation limits, list choices, alignment
 * and display flags. Three constructors fill it: from markup attributes with defaults for anything
 * missing or malformed, from explicit arguments, or as a copy of another field. Setters let later
 * code change type, list items, required, maxLength, placeholder, readonly, index and visibility,
 * and isVisible and isReadonly combine the stored flags with the type.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public class FormField {

	private boolean listExternal;
	private String name;
	private String label;
	private String type;
	private String value;
	private boolean required;
	private boolean readonly;
	private String hidden;
	private String disabled;
	private String placeholder;
	private String help;
	private String min;
	private String max;
	private String step;
	private String format;
	private String prefix;
	private String suffix;
	private boolean onSameLine;
	private int minLength;
	private int maxLength;
	private int size;
	private int rows;
	private String[] listItems;
	private String listSource;
	private boolean visible;
	private int index;
	private int align;

	private String accept;
	private String valueType;

	/**
	 * Copies every setting except index, which starts at zero in the copy. listItems goes into a
	 * new array, so changing the copy's slots leaves the source's array alone; this needs
	 * f.listItems to be non-null, which the other constructors ensure unless setListItems was
	 * given null.
	 */
	public FormField(FormField f) {
		name = f.name;
		label = f.label;
		type = f.type;
		value = f.value;
		required = f.required;
		readonly = f.readonly;
		hidden = f.hidden;
		disabled = f.disabled;
		placeholder = f.placeholder;
		help = f.help;
		min = f.min;
		max = f.max;
		step = f.step;
		format = f.format;
		prefix = f.prefix;
		suffix = f.suffix;
		onSameLine = f.onSameLine;
		minLength = f.minLength;
		maxLength = f.maxLength;
		size = f.size;
		rows = f.rows;
		listSource = f.listSource;
		visible = f.visible;
		align = f.align;
		accept = f.accept;
		listExternal = f.listExternal;
		valueType = f.valueType;

		listItems = new String[f.listItems.length];
		for (int i = 0; i < listItems.length; i++) {
			listItems[i] = f.listItems[i];
		}
	}

	/**
	 * Defaults match the attribute constructor: visible, minLength 0, maxLength Integer.MAX_VALUE,
	 * three rows, no list items, left alignment and text value type.
	 */
	public FormField(String name, String label, String type, String value, boolean required) {
		this.name = name;
		this.label = label;
		this.type = type;
		this.value = value;
		this.required = required;
		visible = true;
		minLength = 0;
		maxLength = Integer.MAX_VALUE;
		rows = 3;
		listItems = new String[0];
		// 1 = left, 2 = center, 3 = right
		align = 1;
		valueType = "text";
	}

	public FormField(Attributes atts) {
		name = atts.getValue("name");
		label = atts.getValue("label");
		type = atts.getValue("type");
		value = atts.getValue("value");

		String att = atts.getValue("required");
		// Only the exact string "1" turns the flag on; values like "true" or "yes" leave it false.
		required = (att != null && att.equals("1"));

		att = atts.getValue("readonly");
		readonly = (att != null && att.equals("1"));

		hidden = atts.getValue("hidden");
		disabled = atts.getValue("disabled");
		placeholder = atts.getValue("placeholder");
		accept = atts.getValue("accept");
		visible = true;

		// The hint attribute is used only when placeholder is absent.
		if (placeholder == null)
			placeholder = atts.getValue("hint");
		help = atts.getValue("help");
		min = atts.getValue("min");
		max = atts.getValue("max");
		step = atts.getValue("step");
		format = atts.getValue("format");
		prefix = atts.getValue("prefix");
		suffix = atts.getValue("suffix");
		att = atts.getValue("onsameline");
		onSameLine = (att != null && att.equals("1"));
		minLength = 0;
		att = atts.getValue("minlength");
		// Each numeric attribute keeps its default when missing, empty or unparsable: minLength 0,
		// maxLength Integer.MAX_VALUE, size 0, rows 3.
		if (att != null && !att.equals("")) {
			try {
				minLength = Integer.parseInt(att);
			} catch (NumberFormatException e) {
			}
		}
		maxLength = Integer.MAX_VALUE;
		att = atts.getValue("maxlength");
		if (att != null && !att.equals("")) {
			try {
				maxLength = Integer.parseInt(att);
			} catch (NumberFormatException e) {
			}
		}
		att = atts.getValue("size");
		if (att != null && !att.equals("")) {
			try {
				size = Integer.parseInt(att);
			} catch (NumberFormatException e) {
			}
		}
		att = atts.getValue("rows");
		rows = 3;
		if (att != null && !att.equals("")) {
			try {
				rows = Integer.parseInt(att);
			} catch (NumberFormatException e) {
			}
		}
		att = atts.getValue("listitems");
		if (att != null) {
			// A leading @ names an external source instead: "@cities" sets listSource to "cities"
			// and leaves listItems empty.
			if (att.startsWith("@")) {
				listSource = att.substring(1);
				listItems = new String[0];
			} else {
				// Splits on the pipe and trims each entry, so "a | b|c" yields a, b and c; "a||b"
				// keeps an empty middle entry, trailing empty entries are dropped, and an empty
				// attribute gives one empty entry.
				listItems = att.split("\\|");
				for (int i = 0; i < listItems.length; i++) {
					listItems[i] = listItems[i].trim();
				}
			}
		} else {
			listItems = new String[0];
		}

		att = atts.getValue("align");
		// Unrecognised align text keeps left (1); matching ignores case.
		align = 1;
		if (att != null) {
			if (att.equalsIgnoreCase("left")) {
				align = 1;
			} else if (att.equalsIgnoreCase("center")) {
				align = 2;
			} else if (att.equalsIgnoreCase("right")) {
				align = 3;
			}
		}
		att = atts.getValue("listexternal");
		listExternal = (att != null && att.equals("1"));

		valueType = atts.getValue("valuetype");
		if (valueType == null || valueType.equals(""))
			valueType = "text";
	}

	public int getIndex() {
		return index;
	}

	public boolean isListExternal() {
		return listExternal;
	}

	public String getValueType() {
		return valueType;
	}

	public String getName() {
		return name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setListItems(String[] listItems) {
		this.listItems = listItems;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getLabel() {
		return label;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getValue() {
		return value;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isReadonly() {
		// The field counts as read-only when the flag is set or the type is readonly in any case;
		// a null type falls back to the flag alone.
		return readonly || type != null && type.equalsIgnoreCase("readonly");
	}

	public String getHidden() {
		return hidden;
	}

	public String getDisabled() {
		return disabled;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getHelp() {
		return help;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	public String getStep() {
		return step;
	}

	public int getSize() {
		return size;
	}

	public int getRows() {
		return rows;
	}

	public String[] getListItems() {
		return listItems;
	}

	public String getListSource() {
		return listSource;
	}

	public String getFormat() {
		return format;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public boolean isOnSameLine() {
		return onSameLine;
	}

	public boolean isVisible() {
		// Fields of the six display-only types, compared ignoring case, never count as visible
		// inputs whatever the flag says; type must be non-null here, unlike in isReadonly.
		return visible
				&& !type.equalsIgnoreCase("sectionheader")
				&& !type.equalsIgnoreCase("header1")
				&& !type.equalsIgnoreCase("header2")
				&& !type.equalsIgnoreCase("info")
				&& !type.equalsIgnoreCase("sectionref")
				&& !type.equalsIgnoreCase("image");
	}

	public int getAlign() {
		return align;
	}

	public String getAccept() {
		return accept;
	}
}
