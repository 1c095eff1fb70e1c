package com.dalralia.android.common.adl.ui.datatable;

/**
 * One choice of the filter spinner: its label is shown, its value is sent as the list filter.
 */
class FilterItem {
	private String label;
	private String value;

	FilterItem(String label, String value) {
		this.label = label;
		this.value = value;
	}

	String getValue() {
		return value;
	}

	/**
	 * Returns the label, so an adapter that renders items with toString shows it.
	 */
	@Override
	public String toString() {
		return label;
	}
}
